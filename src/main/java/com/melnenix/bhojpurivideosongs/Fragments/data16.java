/*
 * Shows a paged list of videos in a RecyclerView by fetching JSON pages with Get_json and
 * appending them to a static list that the VideoAdapter reads. When the view is made and the list
 * is empty, the first page is requested. Further pages come from the endless scroll listener while
 * the static responseToken is not the string "null". Get_json parses each page off the main thread
 * into its own list and merges it in onPostExecute, where the spinners, the error text and the
 * adapter are also updated. Tapping a row opens PlayVideo, either directly or after an
 * interstitial closes once the shared tap counter reaches four.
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

public class data16 extends Fragment {
    VideoAdapter adapter_video;
    ProgressBar progressBar, progressBar_bottom;
    RecyclerView recyclerview;
    TextView error;
    /**
     * Shared by every instance of this fragment. "null" marks that there is no next page. It is
     * the starting value, so the first request carries no pageToken. It is also restored whenever
     * a response lacks nextPageToken, which makes onLoadMore stop.
     */
    private static String responseToken = "null";
    private String responseString = "";
    /** Set while the first request runs; a view made again meanwhile waits for it. */
    boolean first_page_loading;
    JSONArray items;
    /**
     * Becomes 0 when the response has an "error" key and 1 otherwise. A null or unparsable
     * response does not touch it, so a first request that fails this way keeps the default 0 and
     * the error text is shown.
     */
    int error_check;
    /**
     * dialogshow 0 lets onPreExecute show the centre spinner. It turns to 1 after the first result
     * or when paging begins, so later pages show only the bottom bar. cur_postion remembers the
     * tapped row for onAdClosed.
     */
    int dialogshow = 0, cur_postion;
    RelativeLayout top_arrow;


    /**
     * Static, so loaded rows survive a new view or a new fragment instance. A fetch starts only
     * when it is empty.
     */
    private static ArrayList<Youtube_video_model> MyArray_16 = new ArrayList<>();
    public InterstitialAd Interstitial_admobfire;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.datafragment, container, false);
        ////////////// intertestial admob////////

        Interstitial_admobfire = new InterstitialAd(getContext());
        // set the ad unit ID
        Interstitial_admobfire.setAdUnitId(Appconstant.Interstitial_admob);
        Intertestial_ADMOB_Fire();

        ///////end inter add

        top_arrow = view.findViewById(R.id.top_arrow);
        progressBar_bottom = view.findViewById(R.id.progressBar_bottom);
        progressBar_bottom.setIndeterminate(true);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        error = view.findViewById(R.id.error);

        recyclerview = view.findViewById(R.id.recyclerview_videolist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(linearLayoutManager);

        // A running first request will fill the list, so only the spinner is shown. A list that
        // already has rows is reused with no request.
        if (first_page_loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (MyArray_16.isEmpty()) {
            first_page_loading = true;
            new Get_json().execute();
            progressBar_bottom.setVisibility(View.GONE);
        }

        top_arrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                recyclerview.smoothScrollToPosition(0);
            }
        });

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    // scrolling down the list
                    top_arrow.setVisibility(View.VISIBLE);

                } else {
                    // scrolling up or not moving
                    top_arrow.setVisibility(View.GONE);
                }

            }
        });

        progressBar_bottom.setVisibility(View.GONE);
        // The adapter shares this list, so onPostExecute only has to addAll and then call
        // notifyDataSetChanged.
        adapter_video = new VideoAdapter(getContext(), MyArray_16);
        recyclerview.setAdapter(adapter_video);

        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Requests another page only while the last response had a nextPageToken. Setting
                // dialogshow to 1 suppresses the centre spinner, and the bottom bar shows progress
                // instead.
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

        recyclerview.addOnItemTouchListener(new data16.RecyclerTouchListener(getContext(), recyclerview, new data16.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Kept so onAdClosed can open the right video after an ad.
                cur_postion = position;
                // Appconstant.counter_fire is also counted by data15. Taps one to three play
                // straight away. From the fourth tap on, a loaded ad resets the counter to 0 and
                // is shown. Without a loaded ad the video plays and the counter keeps growing, so
                // each next tap checks for the ad again.
                Appconstant.counter_fire++;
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


    public void playVideo(int position) {
        try {
            // A position outside the list, such as -1 from getChildAdapterPosition, throws here.
            // The catch logs it and nothing opens.
            Youtube_video_model video = MyArray_16.get(position);
            Intent intent = new Intent(getContext(), PlayVideo.class);
            intent.putExtra("video_id", video.getVIDEO_ID());
            intent.putExtra("Position", position);
            intent.putExtra("video_name", video.getVIDEO_NAME());
            intent.putExtra("video_thumb", video.getVIDEO_THUMB());

            // Only the rows after the tapped one are passed. Because counter is 1-based, counter >
            // position + 1 selects indices above position. For example, tapping index 0 in a
            // three-row list passes indices 1 and 2.
            ArrayList<Youtube_video_model> newArray = new ArrayList<>();
            int counter = 0;
            for (Youtube_video_model song : MyArray_16) {
                counter++;
                if (counter > position + 1) {
                    newArray.add(song);
                }
            }
            Bundle args = new Bundle();
            args.putParcelableArrayList("MyArray", newArray);
            intent.putExtras(args);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one page. It reads the static responseToken for the request, stores the next token,
     * and keeps parsed rows in fetched.
     */
    @SuppressLint("StaticFieldLeak")
    class Get_json extends AsyncTask<String, String, String> {
        /** Parsed in the background; onPostExecute adds it to the shared list. */
        ArrayList<Youtube_video_model> fetched = new ArrayList<>();

        protected void onPreExecute() {
            super.onPreExecute();
            if (dialogshow == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        protected String doInBackground(String... args) {

            HttpHandler sh = new HttpHandler();
            // When there is a token, the request is the same URL with "&pageToken=" and the token
            // appended.
            if (!responseToken.equalsIgnoreCase("null")) {
                responseString = sh.makeServiceCall(Appconstant.Data16() + "&pageToken=" + responseToken);
            } else {
                responseString = sh.makeServiceCall(Appconstant.Data16());
            }

            try {
                // With a null response, nothing is parsed and the token and error_check keep their
                // values. onPostExecute then receives an empty fetched list.
                if (responseString != null) {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.has("error")) {
                        error_check = 0;
                    } else {

                        error_check = 1;
                        if (jsonObject.has("nextPageToken")) {
                            responseToken = jsonObject.getString("nextPageToken");
                        } else {
                            responseToken = "null";
                        }

                        // If items is missing, this throws to the outer catch, after responseToken
                        // and error_check have already changed.
                        items = jsonObject.getJSONArray("items");
                        //looping through All posts
                        for (int i = 0; i < items.length(); i++) {
                            try {
                                JSONObject item_data = items.getJSONObject(i);
                                // Every item must have snippet.resourceId.videoId, snippet.title
                                // and snippet.thumbnails.high.url. A missing key skips this item,
                                // but the rest of the page is still read.
                                JSONObject snippet = item_data.getJSONObject("snippet");
                                JSONObject resourceId = snippet.getJSONObject("resourceId");

                                String VIDEO_ID = resourceId.getString("videoId");
                                String VIDEO_NAME = snippet.getString("title");

                                JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                                JSONObject high = thumbnails.getJSONObject("high");
                                String VIDEO_THUMB = high.getString("url");

                                Youtube_video_model video_model = new Youtube_video_model(VIDEO_ID, VIDEO_NAME, VIDEO_THUMB);
                                // doInBackground runs on a worker thread, so the row waits in
                                // fetched and is added to the shared list in onPostExecute.
                                fetched.add(video_model);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(String strFromDoInBg) {
            // Main-thread step, the only place where the shared list and the views are modified.
            dialogshow = 1;
            first_page_loading = false;
            // fetched is empty after an API error or a failed request, so nothing is added then.
            MyArray_16.addAll(fetched);
            progressBar.setVisibility(View.GONE);
            // The error text appears when error_check is 0 or when the list is still empty after a
            // good response. Otherwise it is hidden and the adapter is told to redraw.
            if (error_check == 0) {
                error.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar_bottom.setVisibility(View.GONE);
            } else {
                if (MyArray_16.isEmpty()) {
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

    //////////////////////////////intertestial admob///////////////////////////////

    public void Intertestial_ADMOB_Fire() {
        // Only onAdClosed does anything. It plays the video tapped before the ad and then requests
        // a new ad for a later tap.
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
                // Load the Interstitial ad.
                Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());

            }
        });
        // Load ads into Interstitial Ads
        Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
    }


    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Converts touches on rows into ClickListener calls by running every intercepted event through
     * a GestureDetector.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private data16.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final data16.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // The true result makes gestureDetector.onTouchEvent return true on the
                    // finger-up of a single tap, which triggers onClick.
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

            // A click is reported only for a tap that lands on a row.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }

            // Never takes over the gesture, so the RecyclerView still scrolls and the rows still
            // get touches.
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
