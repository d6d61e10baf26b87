/*
 * Reads the chosen video's id and title and the list of videos after it from the starting intent,
 * plays the video by loading its embed URL in a JavaScript-enabled WebView, and lists the
 * following videos below it. A tap on a row goes through data1's touch listener back into play, so
 * the same WebView and title view are reused.
 */
package com.melnenix.bhojpurivideosongs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnenix.bhojpurivideosongs.Fragments.data1;

import java.util.ArrayList;

/** Plays the chosen video and lists the videos passed after it; tapping one of them plays it here. */
public class PlayVideo extends Activity {

    WebView webView;
    TextView videoTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        videoTitle = findViewById(R.id.video_title);

        Intent intent = getIntent();
        play(intent.getStringExtra("video_id"), intent.getStringExtra("video_name"));

        final ArrayList<Youtube_video_model> nextVideos = intent.getParcelableArrayListExtra("MyArray");
        RecyclerView recyclerview = findViewById(R.id.next_videos);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(new VideoAdapter(this, nextVideos));
        recyclerview.addOnItemTouchListener(new data1.RecyclerTouchListener(this, recyclerview, new data1.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The adapter shows nextVideos in order, so the tapped adapter position is also
                // the index in this list.
                Youtube_video_model video = nextVideos.get(position);
                play(video.getVIDEO_ID(), video.getVIDEO_NAME());
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Sets the title first, then replaces whatever the WebView shows with the new video's embed
     * page.
     */
    private void play(String videoId, String videoName) {
        videoTitle.setText(videoName);
        webView.loadUrl("https://www.youtube.com/embed/" + videoId);
    }
}
