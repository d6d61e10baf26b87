/*
 * Shows a paged list of videos fetched as JSON, opens PlayVideo for a tapped row, and sometimes
 * shows an interstitial ad first. onCreateView starts a Get_json task when the static list is
 * empty. Each task fetches one page in the background, using the saved page token if there is one,
 * and onPostExecute appends the parsed items and refreshes the adapter. When the endless scroll
 * listener asks for more, another Get_json starts while a next-page token remains. The static list
 * and token outlive the view, so a rebuilt view shows what is already loaded instead of fetching
 * again.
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

public class data9 extends Fragment {
    /**
     * Loaded in onCreateView and loaded again in onAdClosed, so each shown ad is followed by a
     * fresh request for the next one.
     */
    public InterstitialAd Interstitial_admobfire;
    /**
     * Position of the last tapped row; onAdClosed plays it, because show() returns before the user
     * closes the ad.
     */
    int cur_postion;
    ProgressBar progressBar, progressBar_bottom;
    TextView error;
    VideoAdapter adapter_video;
    RecyclerView recyclerview;
    /**
     * Items array of the latest response; written on the background thread and only read inside
     * doInBackground.
     */
    JSONArray items;
    RelativeLayout top_arrow;
    /**
     * Static, so shared by every data9 instance and kept when the view is rebuilt. The text "null"
     * (not a Java null) means no next page is known: either before the first response or after a
     * response without nextPageToken. responseString holds the raw body of the latest request.
     */
    private static String responseToken = "null", responseString = "";
    /** Set while the first request runs; a view made again meanwhile waits for it. */
    boolean first_page_loading;
    /**
     * Static list of every video loaded so far; pages are appended in onPostExecute, and playVideo
     * reads from it by adapter position.
     */
    private static ArrayList<Youtube_video_model> MyArray_9 = new ArrayList<>();
    /**
     * dialogshow stays 0 until a task finishes or a load-more starts, and while it is 0
     * onPreExecute shows the centre spinner. error_check is 1 after a response without an "error"
     * key and 0 after one with it. A null response leaves error_check unchanged, and since it
     * starts at 0, a null first response shows the error view.
     */
    int dialogshow = 0, error_check;

    public data9() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.datafragment, container, false);

        Interstitial_admobfire = new InterstitialAd(getContext());
        // set the ad unit ID
        Interstitial_admobfire.setAdUnitId(Appconstant.Interstitial_admob);
        Intertestial_ADMOB_Fire();

        top_arrow = view.findViewById(R.id.top_arrow);
        progressBar_bottom = view.findViewById(R.id.progressBar_bottom);
        progressBar_bottom.setIndeterminate(true);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        error = view.findViewById(R.id.error);

        recyclerview = view.findViewById(R.id.recyclerview_videolist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(linearLayoutManager);

        // There are three cases. A first fetch still running from an earlier view only shows the
        // spinner. An empty list starts that fetch. A filled list is shown as it is, with no
        // request.
        if (first_page_loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (MyArray_9.isEmpty()) {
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
                // The arrow shows only while scrolling down; an upward scroll or a dy of 0 hides
                // it.
                if (dy > 0) {
                    top_arrow.setVisibility(View.VISIBLE);
                } else {
                    top_arrow.setVisibility(View.GONE);
                }
            }
        });

        progressBar_bottom.setVisibility(View.GONE);
        adapter_video = new VideoAdapter(getContext(), MyArray_9);
        recyclerview.setAdapter(adapter_video);

        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Only fetches while a next-page token exists. Setting dialogshow to 1 keeps
                // onPreExecute from showing the centre spinner, so only the bottom one appears.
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
            public void onClick(View view, int position) {
                cur_postion = position;
                // counter_fire is a static field of Appconstant, not of this fragment. Example:
                // three taps play at once; the fourth shows a loaded ad and resets the count to 0,
                // and onAdClosed then plays the video. If no ad is loaded, the count stays at 4 or
                // more, so every later tap checks again.
                Appconstant.counter_fire = Appconstant.counter_fire + 1;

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

    /**
     * Opens PlayVideo with the tapped item's id, name and thumbnail, plus the items after it. Any
     * exception, such as a position outside the list, is printed and nothing opens.
     */
    public void playVideo(int position) {
        try {
            Youtube_video_model api_model = MyArray_9.get(position);
            Intent intent = new Intent(getContext(), PlayVideo.class);
            intent.putExtra("video_id", api_model.getVIDEO_ID());
            intent.putExtra("Position", position);
            intent.putExtra("video_name", api_model.getVIDEO_NAME());
            intent.putExtra("video_thumb", api_model.getVIDEO_THUMB());
            int pos = 0;
            ArrayList<Youtube_video_model> nextVideos = new ArrayList<>();
            // pos counts from 1, so pos > position + 1 keeps only the indices after position.
            // Example: with five items and position 2, nextVideos holds indices 3 and 4; tapping
            // the last item gives an empty list.
            for (Youtube_video_model song : MyArray_9) {
                pos++;
                if (pos > (position + 1)) {
                    nextVideos.add(song);
                }
            }
            Bundle args = new Bundle();
            args.putParcelableArrayList("MyArray", nextVideos);
            intent.putExtras(args);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new instance is created for each page, since each one runs once. It reads and writes the
     * fragment's fields, and onPostExecute updates the views found in onCreateView.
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
        protected String doInBackground(String... args) {
            HttpHandler sh = new HttpHandler();
            // A saved token requests the following page; the "null" text requests the first page.
            if (!responseToken.equalsIgnoreCase("null")) {
                responseString = sh.makeServiceCall(Appconstant.Data9() + "&pageToken=" + responseToken);
            } else {
                responseString = sh.makeServiceCall(Appconstant.Data9());
            }

            try {
                if (responseString != null) {
                    JSONObject jsonObj = new JSONObject(responseString);
                    // A body with an "error" key sets error_check to 0 and leaves the token and
                    // list unchanged. A body that is not JSON throws here and is caught below,
                    // which also leaves them unchanged.
                    if (jsonObj.has("error")) {
                        error_check = 0;
                    } else {
                        error_check = 1;
                        // Without nextPageToken the token goes back to "null", which stops
                        // onLoadMore from fetching further.
                        if (jsonObj.has("nextPageToken")) {
                            responseToken = jsonObj.getString("nextPageToken");
                        } else {
                            responseToken = "null";
                        }

                        items = jsonObj.getJSONArray("items");

                        // Each item needs snippet.resourceId.videoId, a title and
                        // thumbnails.high.url. A missing key throws JSONException, which skips that
                        // item only; the rest of the page is still read.
                        for (int i = 0; i < items.length(); i++) {
                            try {
                                JSONObject obj = items.getJSONObject(i);
                                JSONObject snippet = obj.getJSONObject("snippet");
                                JSONObject resourceId = snippet.getJSONObject("resourceId");
                                String VIDEO_ID = resourceId.getString("videoId");
                                String VIDEO_NAME = snippet.getString("title");

                                JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                                JSONObject high = thumbnails.getJSONObject("high");
                                String VIDEO_THUMB = high.getString("url");

                                Youtube_video_model APIModel = new Youtube_video_model(VIDEO_ID, VIDEO_NAME, VIDEO_THUMB);
                                // This runs on the background thread; onPostExecute appends the
                                // page to the static list and notifies the adapter.
                                fetched.add(APIModel);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            // The result is unused; onPostExecute reads fetched and error_check instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // With dialogshow at 1, later tasks never show the centre spinner. Clearing
            // first_page_loading lets a rebuilt view start or skip its own fetch normally.
            dialogshow = 1;
            first_page_loading = false;
            MyArray_9.addAll(fetched);
            progressBar.setVisibility(View.GONE);
            // An error response shows the error view even when earlier pages are already in the
            // list. An empty list after a good response also shows it.
            if (error_check == 0) {
                error.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar_bottom.setVisibility(View.GONE);
            } else if (MyArray_9.isEmpty()) {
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

    /**
     * The listener is attached before the first loadAd. Only onAdClosed acts: it plays the saved
     * row and requests the next ad.
     */
    public void Intertestial_ADMOB_Fire() {
        Interstitial_admobfire.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdOpened() {
            }

            public void onAdClosed() {
                playVideo(cur_postion);
                Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
            }

            public void onAdLeftApplication() {
            }

            public void onAdFailedToLoad(int errorCode) {
            }
        });

        Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Turns raw touches on the list into ClickListener calls by passing events through a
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
                    // Returning true makes gestureDetector.onTouchEvent report true for the event
                    // that ends a single tap, which is when onInterceptTouchEvent fires onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press is matched to the row under it and sent to onLongClick, which
                    // this fragment leaves empty.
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
            // The && stops at a null child, so touches over empty space never reach the detector.
            // onClick fires only when the detector reports a tap over a row.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never claims the gesture, so scrolling and the rows still get every
            // touch.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
