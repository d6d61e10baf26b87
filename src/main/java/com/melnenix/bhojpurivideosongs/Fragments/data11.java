/*
 * Shows a scrolling list of videos fetched page by page as JSON from Appconstant.Data11() and
 * opens PlayVideo for a tapped row. onCreateView wires the views and starts the first fetch when
 * the shared static list is empty; later pages are requested by the endless scroll listener.
 * Get_json parses each page in the background and appends it on the main thread. The static list
 * and static page token are shared by every instance of this fragment, so a rebuilt view reuses
 * pages already loaded. Taps pass through RecyclerTouchListener, and a tap can show an
 * interstitial whose close handler then plays the video.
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class data11 extends Fragment {
    /**
     * Static, so it outlives the fragment and its views. The adapter is built on this same list,
     * so appending to it and calling notifyDataSetChanged is enough to show new rows.
     */
    private static ArrayList<Youtube_video_model> MyArray_11 = new ArrayList<>();
    JSONArray items;
    RecyclerView recyclerview;
    ProgressBar progressBar, progressBar_bottom;
    VideoAdapter adapter_video;
    TextView error;
    /**
     * error_check becomes 1 after a response without an "error" key and 0 after one with it. A
     * null or unparseable response leaves the previous value, which is 0 before any success.
     * cur_postion keeps the tapped position for the ad close handler.
     */
    int error_check, cur_postion;
    public InterstitialAd Interstitial_admobfire;
    /**
     * Stays 0 until the first response arrives or a further page is requested; while it is 0,
     * onPreExecute shows the centered progress bar.
     */
    int dialogshow = 0;
    /**
     * The string "null", compared ignoring case, means no next page. The first request is sent
     * without a page token, and after the last page the token returns to "null", so onLoadMore
     * stops fetching.
     */
    private static String responseToken = "null";
    private String responseString = "";
    /** Set while the first request runs; a view made again meanwhile waits for it. */
    boolean first_page_loading;
    RelativeLayout top_arrow;

    public data11() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.datafragment, container, false);

        // requireNonNull throws NullPointerException if the fragment has no context here.
        Interstitial_admobfire = new InterstitialAd(Objects.requireNonNull(getContext()));
        Interstitial_admobfire.setAdUnitId(Appconstant.Interstitial_admob);
        // Sets the ad listener and starts the first ad load; it relies on the ad unit id set on
        // the line above.
        Intertestial_ADMOB_Fire();

        top_arrow = view.findViewById(R.id.top_arrow);
        progressBar_bottom = view.findViewById(R.id.progressBar_bottom);
        progressBar_bottom.setIndeterminate(true);

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        error = view.findViewById(R.id.error);

        recyclerview = view.findViewById(R.id.recyclerview_videolist);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(mLayoutManager);
        // If a request started by this instance is still running, only its spinner is shown.
        // Otherwise a fetch starts only when no instance has loaded any page yet.
        if (first_page_loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (MyArray_11.isEmpty()) {
            first_page_loading = true;
            // execute runs before adapter_video is assigned below. onPostExecute is posted to the
            // main thread, so it cannot run until this method has returned and the adapter exists.
            new Get_json().execute();
            progressBar_bottom.setVisibility(View.GONE);
        }

        top_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerview.smoothScrollToPosition(0);
            }
        });

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dy means the list moved toward later rows. The arrow shows then and
                // hides on any upward or zero scroll.
                if (dy > 0) {
                    top_arrow.setVisibility(View.VISIBLE);
                } else {
                    top_arrow.setVisibility(View.GONE);
                }
            }
        });

        progressBar_bottom.setVisibility(View.GONE);

        //set data and list adapter
        adapter_video = new VideoAdapter(getContext(), MyArray_11);
        recyclerview.setAdapter(adapter_video);

        // adding on scroll listener to recyclerview
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Called by the endless scroll listener for more rows. A pending token fetches the
                // next page with the bottom spinner, and setting dialogshow to 1 keeps the
                // centered spinner hidden.
                if (!responseToken.equalsIgnoreCase("null")) {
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

        recyclerview.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerview, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                cur_postion = position;
                Appconstant.counter_fire++;
                // Appconstant.counter_fire is static and also raised by data12. For example, taps
                // 1 to 3 play directly. On tap 4 with the ad loaded, the counter resets to 0, the
                // ad shows, and the video plays from onAdClosed. If the ad is not ready the
                // counter keeps rising, so the next tap with a loaded ad shows it.
                if (Appconstant.counter_fire >= 4) {
                    if (Interstitial_admobfire.isLoaded()) {
                        Appconstant.counter_fire = 0;
                        Interstitial_admobfire.show();
                    } else {
                        playVideo(position);
                    }
                } else {
                    playVideo(position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return view;
    }

    @SuppressLint("StaticFieldLeak")
    class Get_json extends AsyncTask<String, String, String> {
        /** Parsed in the background; onPostExecute adds it to the shared list. */
        ArrayList<Youtube_video_model> fetched = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first request shows the centered spinner; later pages use the bottom one.
            if (dialogshow == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            // Once a token is stored, it goes in as an extra query parameter joined with "&".
            if (!responseToken.equalsIgnoreCase("null")) {
                responseString = sh.makeServiceCall(Appconstant.Data11() + "&pageToken=" + responseToken);
            } else {
                responseString = sh.makeServiceCall(Appconstant.Data11());
            }

            try {
                if (responseString != null) {
                    JSONObject jsonObj = new JSONObject(responseString);
                    // A top-level "error" key marks the whole response as failed: no items are
                    // read and the stored token is left as it was.
                    if (jsonObj.has("error")) {
                        error_check = 0;
                    } else {
                        error_check = 1;
                        // A missing nextPageToken marks the last page.
                        if (jsonObj.has("nextPageToken")) {
                            responseToken = jsonObj.getString("nextPageToken");
                        } else {
                            responseToken = "null";
                        }
                        items = jsonObj.getJSONArray("items");

                        // Items are collected on this background thread and appended to the static
                        // list in onPostExecute, where the adapter is told. Any missing key throws
                        // JSONException, which skips that item only.
                        for (int i = 0; i < items.length(); i++) {
                            try {
                                JSONObject c = items.getJSONObject(i);
                                JSONObject snippetObject = c.getJSONObject("snippet");
                                JSONObject resourceIdObject = snippetObject.getJSONObject("resourceId");

                                String video_id = resourceIdObject.getString("videoId");

                                String video_name = snippetObject.getString("title");
                                JSONObject thumbnails = snippetObject.getJSONObject("thumbnails");
                                JSONObject hight = thumbnails.getJSONObject("high");
                                String video_thumb = hight.getString("url");

                                Youtube_video_model item = new Youtube_video_model(video_id, video_name, video_thumb);

                                fetched.add(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The result is unused; onPostExecute reads fetched and error_check instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialogshow = 1;
            // Cleared here, so a view created afterwards fetches again only if the list is still
            // empty.
            first_page_loading = false;
            MyArray_11.addAll(fetched);
            progressBar.setVisibility(View.GONE);
            // error_check 0 shows the error text even when earlier pages are already listed. An
            // empty list after a good response shows it too. Only the last branch refreshes the
            // adapter.
            if (error_check == 0) {
                error.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar_bottom.setVisibility(View.GONE);
            } else if (MyArray_11.isEmpty()) {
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

    public void playVideo(int position) {
        try {
            Youtube_video_model m = MyArray_11.get(position);
            Intent intent = new Intent(getContext(), PlayVideo.class);
            intent.putExtra("video_id", m.getVIDEO_ID());
            intent.putExtra("Position", position);
            intent.putExtra("video_name", m.getVIDEO_NAME());
            intent.putExtra("video_thumb", m.getVIDEO_THUMB());


            // Collects the rows after the tapped one. For example, with five items and position 2,
            // count_add runs from 1 to 5 and items are added while count_add > 3, which gives
            // indices 3 and 4.
            ArrayList<Youtube_video_model> next_list = new ArrayList<>();
            int count_add = 0;
            for (Youtube_video_model data : MyArray_11) {
                count_add++;
                if (count_add > position + 1) {
                    next_list.add(data);
                }
            }

            Bundle args = new Bundle();
            // The catch below absorbs an out-of-range position.
            args.putParcelableArrayList("MyArray", next_list);
            intent.putExtras(args);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Intertestial_ADMOB_Fire() {
        Interstitial_admobfire.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                // Plays the row saved in cur_postion once the ad is dismissed, then loads a fresh
                // ad for the next time the counter reaches 4.
                playVideo(cur_postion);
                Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
            }
        });
        Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Turns raw touches on the list into item taps and long presses by passing them through a
     * GestureDetector.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {

            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report the finger-up of a
                    // tap, which triggers onClick in onInterceptTouchEvent.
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
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The position comes from the adapter, so it indexes the static list that backs it.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never claims the gesture, so the list still scrolls and child views
            // still receive their touches.
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
