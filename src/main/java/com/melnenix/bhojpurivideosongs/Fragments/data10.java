/*
 * Lists videos fetched page by page as JSON, opens a player when a row is tapped, and after enough
 * taps shows an interstitial ad before playing. onCreateView attaches the adapter to the static
 * MyArray_10, starts Get_json when that list is empty, and adds an endless scroll listener that
 * requests the next page while the static responseToken differs from "null". Get_json reads one
 * page in the background and, in onPostExecute, appends it and refreshes the adapter or reveals
 * the error text. RecyclerTouchListener turns taps into ClickListener.onClick, which plays the
 * video or shows the ad, and the ad's onAdClosed then plays it.
 */
package com.melnenix.bhojpurivideosongs.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.melnenix.bhojpurivideosongs.Appconstant;
import com.melnenix.bhojpurivideosongs.EndlessRecyclerViewScrollListener;
import com.melnenix.bhojpurivideosongs.HttpHandler;
import com.melnenix.bhojpurivideosongs.PlayVideo;
import com.melnenix.bhojpurivideosongs.R;
import com.melnenix.bhojpurivideosongs.VideoAdapter;
import com.melnenix.bhojpurivideosongs.Youtube_video_model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class data10 extends Fragment {
    /**
     * Static list shared by all instances of this fragment. It survives view recreation and is
     * appended to in the loader's onPostExecute, on the main thread.
     */
    private static ArrayList<Youtube_video_model> MyArray_10 = new ArrayList<>();
    RecyclerView recyclerview;
    RelativeLayout top_arrow;
    ProgressBar progressBar;
    ProgressBar progressBar_bottom;
    TextView error;
    /**
     * Last tapped position; onAdClosed reads it to play that row once the interstitial is closed.
     */
    int cur_postion;
    public InterstitialAd Interstitial_admobfire;

    VideoAdapter adapter_video;
    /**
     * Holds the next page token, or the string "null" when there is none, both at start and after
     * a page without nextPageToken. It is static, so every instance pages the same sequence as the
     * shared list.
     */
    private static String responseToken = "null";
    private String responseString = "";
    /** Set while the first request runs; a view made again meanwhile waits for it. */
    boolean first_page_loading;
    JSONArray items;
    /**
     * Stays 0, its default, until a response without an "error" key sets it to 1. A null or
     * unparsable body does not touch it, so such a failure on the very first request shows the
     * error view.
     */
    int error_check;
    /**
     * While 0, before the first result or load-more of this instance, onPreExecute shows the
     * centred bar; at 1 only the bottom bar marks page loads.
     */
    int dialogshow = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.datafragment, container, false);
        Context context = getContext();
        assert context != null;
        Interstitial_admobfire = new InterstitialAd(context);
        Interstitial_admobfire.setAdUnitId(Appconstant.Interstitial_admob);
        Intertestial_ADMOB_Fire();

        top_arrow = layout.findViewById(R.id.top_arrow);
        progressBar_bottom = layout.findViewById(R.id.progressBar_bottom);
        progressBar_bottom.setIndeterminate(true);
        progressBar = layout.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        error = layout.findViewById(R.id.error);
        recyclerview = layout.findViewById(R.id.recyclerview_videolist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(linearLayoutManager);

        // The first request starts only while the static list is empty; a view over a filled list
        // reuses those items and the stored token.
        if (first_page_loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (MyArray_10.isEmpty()) {
            first_page_loading = true;
            new Get_json().execute();
            progressBar_bottom.setVisibility(View.GONE);
        }
        top_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerview.smoothScrollToPosition(0);
            }
        });

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy is a scroll toward later rows and reveals the back-to-top arrow;
                // any other scroll hides it.
                if (dy > 0) {
                    top_arrow.setVisibility(View.VISIBLE);
                } else {
                    top_arrow.setVisibility(View.GONE);
                }
            }
        });
        progressBar_bottom.setVisibility(View.GONE);
        // Rows come straight from the static list, which is why appending to it and calling
        // notifyDataSetChanged is enough to show a new page.
        adapter_video = new VideoAdapter(getContext(), MyArray_10);
        recyclerview.setAdapter(adapter_video);

        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // No token means the last page is already loaded, so reaching the end just hides
                // both bars.
                if (!responseToken.equalsIgnoreCase("null")) {
                    // Setting this first keeps onPreExecute from showing the centred bar; the
                    // bottom bar stands in for it.
                    dialogshow = 1;
                    progressBar.setVisibility(View.GONE);
                    new Get_json().execute();
                    progressBar_bottom.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    progressBar_bottom.setVisibility(View.GONE);
                }
            }
        };
        recyclerview.addOnScrollListener(scrollListener);
        recyclerview.addOnItemTouchListener(new data10.RecyclerTouchListener(getContext(), recyclerview, new data10.ClickListener() {
            @Override
            public void onClick(View view, final int cur_postion) {
                data10.this.cur_postion = cur_postion;
                // Appconstant holds the counter. Example, starting at 0: the first three taps play
                // right away; at the fourth, a loaded ad resets it to 0 and is shown, and the
                // video starts from onAdClosed; with no ad loaded the video plays and the count
                // grows, so the next tap tries the ad again.
                Appconstant.counter_fire++;
                if (Appconstant.counter_fire >= 4) {
                    if (data10.this.Interstitial_admobfire.isLoaded()) {
                        Appconstant.counter_fire = 0;
                        data10.this.Interstitial_admobfire.show();
                    } else {
                        playVideo(cur_postion);
                    }
                } else {
                    playVideo(cur_postion);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return layout;
    }

    public interface ClickListener {
        void onClick(View view, int position);
        void onLongClick(View view, int position);
    }

    /**
     * Feeds each touch to a GestureDetector and, when that reports a tap, calls onClick with the
     * adapter position of the row under the finger; long presses arrive through onLongPress.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private data10.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final data10.ClickListener clickListener) {

            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // This true is what gestureDetector.onTouchEvent passes back for a tap's up
                    // event, letting onInterceptTouchEvent report the click.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // The touch is not intercepted, so scrolling and the rows' own handling go on as
            // usual.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

    }

    /**
     * Opens PlayVideo for one row with its id, title, thumbnail and position, and adds the rows
     * that follow it as a parcelable list. An out-of-range position, -1 included, makes get throw;
     * the exception is printed and no activity starts.
     */
    public void playVideo(int position) {

        try {
            Youtube_video_model obj = MyArray_10.get(position);

            Intent intent = new Intent(getContext(), PlayVideo.class);
            intent.putExtra("video_id", obj.getVIDEO_ID());
            intent.putExtra("Position", position);
            intent.putExtra("video_name", obj.getVIDEO_NAME());
            intent.putExtra("video_thumb", obj.getVIDEO_THUMB());

            ArrayList<Youtube_video_model> mVideoYoutube = new ArrayList<>();
            int i;
            i = 0;
            // i is the 1-based index, so only rows past position are copied. Example: with four
            // rows and position 2, i goes 1 to 4 and only i 4, index 3, is copied; tapping the
            // last row sends an empty list.
            for (Youtube_video_model song : MyArray_10) {
                i = i + 1;
                if (i > position + 1) {
                    mVideoYoutube.add(song);
                }
            }
            Bundle mbundle = new Bundle();
            mbundle.putParcelableArrayList("MyArray", mVideoYoutube);
            intent.putExtras(mbundle);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onAdClosed is the only callback with a body: it plays the row stored at the last tap and
     * requests a fresh ad for the next qualifying tap. The call after the listener starts the
     * first ad load.
     */
    public void Intertestial_ADMOB_Fire() {
        Interstitial_admobfire.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                playVideo(cur_postion);
                data10.this.Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
            }
        });
        Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
    }

    /**
     * Being an inner class it writes straight to the fragment's views and fields; each run fetches
     * a single page chosen by responseToken.
     */
    @SuppressLint("StaticFieldLeak")
    class Get_json extends AsyncTask<String, String, String> {
        /** Parsed in the background; onPostExecute adds it to the shared list. */
        ArrayList<Youtube_video_model> fetched = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialogshow == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            HttpHandler sh = new HttpHandler();
            // With a token, pageToken is appended to Appconstant.Data10(); without one, the plain
            // URL fetches the first page.
            if (!responseToken.equalsIgnoreCase("null")) {
                responseString = sh.makeServiceCall(Appconstant.Data10() + "&pageToken=" + responseToken);
            } else {
                responseString = sh.makeServiceCall(Appconstant.Data10());
            }

            try {
                // For a null body nothing is parsed and the token and error_check keep their
                // values.
                if (responseString != null) {
                    JSONObject jsonObjMain = new JSONObject(responseString);
                    // An "error" key sets error_check to 0 and leaves the token as it was, so a
                    // later request asks for that page again.
                    if (jsonObjMain.has("error")) {
                        error_check = 0;
                    } else {
                        error_check = 1;

                        // The token is advanced before the items are parsed. An item that throws a
                        // JSONException is skipped, and the rest of that page is still read.
                        if (jsonObjMain.has("nextPageToken")) {
                            responseToken = jsonObjMain.getString("nextPageToken");
                        } else {
                            responseToken = "null";
                        }
                        // If "items" is absent this throws to the outer catch; the token has
                        // already advanced and no rows are added.
                        items = jsonObjMain.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            try {
                                JSONObject item = items.getJSONObject(i);
                                JSONObject snippet = item.getJSONObject("snippet");
                                JSONObject resourceId = snippet.getJSONObject("resourceId");
                                String videoId = resourceId.getString("videoId");
                                String videoTitile = snippet.getString("title");
                                JSONObject thumb = snippet.getJSONObject("thumbnails");
                                JSONObject thumb_high = thumb.getJSONObject("high");
                                String videothumb = thumb_high.getString("url");
                                Youtube_video_model obj = new Youtube_video_model(videoId, videoTitile, videothumb);
                                // These items are collected on the background thread and added to
                                // the static list in onPostExecute, where the adapter is refreshed.
                                fetched.add(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialogshow = 1;
            first_page_loading = false;
            // fetched is empty after an error response, a null body or a failure before the items
            // loop, making this add nothing.
            MyArray_10.addAll(fetched);
            progressBar.setVisibility(View.GONE);
            // For an error response the error text shows even when earlier rows are on screen.
            // Otherwise it shows only if the whole list is still empty, such as a first page whose
            // items all failed to parse, and hides as soon as any row exists.
            if (error_check == 0) {
                error.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar_bottom.setVisibility(View.GONE);
            } else {
                if (MyArray_10.isEmpty()) {
                    error.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    progressBar_bottom.setVisibility(View.GONE);
                } else {
                    error.setVisibility(View.GONE);
                    adapter_video.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    progressBar_bottom.setVisibility(View.GONE);
                }
            }
        }
    }
}
