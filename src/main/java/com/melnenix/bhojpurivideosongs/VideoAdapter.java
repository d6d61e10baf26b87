/*
 * Binds each Youtube_video_model to a row inflated from video_item and sets only its title; id and
 * thumbnail are not shown. It holds the caller's list by reference, so getItemCount follows that
 * list's size as it grows.
 */
package com.melnenix.bhojpurivideosongs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** Shows the title of each video of a list. It reads the list it is given, so appended items show after notifyDataSetChanged. */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Youtube_video_model> videos;

    public VideoAdapter(Context context, ArrayList<Youtube_video_model> videos) {
        this.context = context;
        this.videos = videos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row gets its layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.title.setText(videos.get(position).getVIDEO_NAME());
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding does no lookup.
            title = itemView.findViewById(R.id.row_title);
        }
    }
}
