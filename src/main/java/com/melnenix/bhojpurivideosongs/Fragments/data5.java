/*
 * Shows a paged list of videos in a RecyclerView, fetching JSON pages on a background task and
 * appending them to a static list that outlives the view, so a recreated view reuses the items
 * already loaded. onCreateView starts the first fetch only when that list is empty and no fetch is
 * running. The endless-scroll listener asks for the next page while the static page token is not
 * the string "null". Get_json sends the request with that token, parses each entry, and then on
 * the UI thread appends the entries, refreshes the adapter and sets the progress and error views.
 * Taps pass through RecyclerTouchListener to a tap counter kept in Appconstant: once it reaches
 * four and an interstitial is loaded, the ad shows first and the video opens when it closes;
 * otherwise PlayVideo opens at once.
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

public class data5 extends Fragment {
    /**
     * Static, so the items outlive the fragment's view and instance; every page is appended here,
     * and onCreateView fetches only while it is empty.
     */
    private static ArrayList<Youtube_video_model> MyArray_5 = new ArrayList<>();
    public com.google.android.gms.ads.InterstitialAd Interstitial_admobfire;
    VideoAdapter adapter_video;
    /**
     * Position of the last tapped row; the ad's close callback opens this row.
     */
    int cur_postion;
    TextView error;
    /**
     * Written by the background task: 0 when the response carried an "error" key, 1 when it
     * parsed. A null response leaves the previous value, which on a new instance is 0.
     */
    int error_check;
    JSONArray items;
    ProgressBar progressBar;
    ProgressBar progressBar_bottom;
    RecyclerView recyclerview;
    RelativeLayout top_arrow;
    /**
     * Token for the next page, or the literal string "null" before the first page and after the
     * last one. It is static, so paging resumes where it stopped across instances.
     */
    private static String responseToken = "null";
    private String responseString = "";
    /** Set while the first request runs; a view made again meanwhile waits for it. */
    boolean first_page_loading;
    /**
     * Stays 0 until a page returns or onLoadMore runs; while it is 0, onPreExecute shows the
     * centre progress bar.
     */
    int dialogshow = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.datafragment, container, false);

        // A new interstitial is made for each view, and its listener is set before the first load
        // so the close callback is in place.
        Interstitial_admobfire = new com.google.android.gms.ads.InterstitialAd(getContext());
        Interstitial_admobfire.setAdUnitId(Appconstant.Interstitial_admob);
        Intertestial_ADMOB_Fire();

        top_arrow = view.findViewById(R.id.top_arrow);
        progressBar_bottom = view.findViewById(R.id.progressBar_bottom);
        progressBar_bottom.setIndeterminate(true);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        error = view.findViewById(R.id.error);
        recyclerview = view.findViewById(R.id.recyclerview_videolist);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(llm);
        // A fetch already running will fill the list, so only the spinner is shown. When the list
        // is already non-empty, no request is made and the adapter set below shows the kept items.
        if (first_page_loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (MyArray_5.isEmpty()) {
            first_page_loading = true;
            new data5.Get_json().execute();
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
                // The arrow shows only while scrolling down; scrolling up or a dy of zero hides
                // it.
                if (dy > 0) {
                    top_arrow.setVisibility(View.VISIBLE);
                } else {
                    top_arrow.setVisibility(View.GONE);
                }
            }
        });
        progressBar_bottom.setVisibility(View.GONE);
        // The adapter is given the static list itself; onPostExecute adds to that list and then
        // calls notifyDataSetChanged.
        adapter_video = new VideoAdapter(getContext(), MyArray_5);
        recyclerview.setAdapter(adapter_video);
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(llm) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The string "null" marks that no further page exists, so scrolling to the end
                // then only hides both bars.
                if (!responseToken.equalsIgnoreCase("null")) {
                    dialogshow = 1;
                    progressBar.setVisibility(View.GONE);

                    new data5.Get_json().execute();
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
                // Kept so that onAdClosed opens the same row after the interstitial.
                cur_postion = position;
                // The counter is shared through Appconstant. Example: taps one to three open the
                // video at once. On the fourth tap, if an ad is loaded the counter resets and the
                // ad shows; if not, the video opens and the counter keeps rising, so the next tap
                // checks again.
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
            // A position outside the list, such as -1 from getChildAdapterPosition, throws here
            // and is caught below, so nothing is started.
            Youtube_video_model video = MyArray_5.get(position);

            Intent intent = new Intent(getContext(), PlayVideo.class);
            intent.putExtra("video_id", video.getVIDEO_ID());
            intent.putExtra("Position", position);
            intent.putExtra("video_name", video.getVIDEO_NAME());
            intent.putExtra("video_thumb", video.getVIDEO_THUMB());
            // Only the rows after the tapped one are passed on. Example: with five items and
            // position 2, countpush runs from 1 to 5 and adds a row when it is above 3, which
            // gives indices 3 and 4.
            ArrayList<Youtube_video_model> pushMyArray = new ArrayList<Youtube_video_model>();
            int countpush = 0;
            for (Youtube_video_model song : MyArray_5) {
                countpush++;
                if (countpush > (position + 1)) {
                    pushMyArray.add(song);
                }

            }
            Bundle args = new Bundle();
            args.putParcelableArrayList("MyArray", pushMyArray);
            intent.putExtras(args);
            startActivity(intent);


        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    public static interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Turns raw touches on the list into row taps and long presses by way of a GestureDetector.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private data5.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final data5.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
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
            // Every event is fed to the detector, which returns true only for the lift that ends a
            // single tap.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false leaves the gesture with the RecyclerView, so scrolling keeps
            // working.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    public void Intertestial_ADMOB_Fire() {
        Interstitial_admobfire.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdLoaded() {
            }

            public void onAdOpened() {
            }

            // The video whose tap brought up the ad opens once the ad closes, and the next ad
            // starts loading.
            public void onAdClosed() {
                playVideo(cur_postion);
                Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
            }

            public void onAdLeftApplication() {
            }


            public void onAdFailedToLoad(int error) {
            }
        });
        // First load; isLoaded stays false until it finishes, so taps before then skip the ad.
        Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
    }

    /**
     * Loads one page on a background thread; onPostExecute appends it to the static list. The
     * fields it writes (responseToken, error_check, items) are read from the UI thread without
     * synchronization.
     */
    @SuppressLint("StaticFieldLeak")
    class Get_json extends AsyncTask<String, String, String> {
        /** Parsed in the background; onPostExecute adds it to the shared list. */
        ArrayList<Youtube_video_model> fetched = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first page uses the centre spinner; later pages rely on the bottom bar that
            // onLoadMore shows.
            if (dialogshow == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpHandler sh = new HttpHandler();
            // When a next-page token exists, it is appended to the URL as a pageToken parameter.
            if (!responseToken.equalsIgnoreCase("null")) {
                responseString = sh.makeServiceCall(Appconstant.Data5() + "&pageToken=" + responseToken);
            } else {
                responseString = sh.makeServiceCall(Appconstant.Data5());
            }
            try {
                // A null response leaves error_check and the token unchanged, and the task returns
                // with nothing fetched.
                if (responseString != null) {
                    JSONObject jsonObj = new JSONObject(responseString);
                    // An "error" key sets the flag to 0 and leaves the token as it was.
                    if (jsonObj.has("error")) {
                        error_check = 0;
                    } else {
                        error_check = 1;
                        if (jsonObj.has("nextPageToken")) {
                            // The token is saved before items are parsed; an entry that throws a
                            // JSONException is skipped and the rest of the page is still read.
                            responseToken = jsonObj.getString("nextPageToken");
                        } else {
                            responseToken = "null";
                        }
                        items = jsonObj.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            try {
                                JSONObject iObject = items.getJSONObject(i);
                                JSONObject snippet = iObject.getJSONObject("snippet");
                                // Expects playlist-item entries: snippet.resourceId.videoId, title
                                // and thumbnails.high.url. Any missing key skips that entry only.
                                JSONObject resourceId = snippet.getJSONObject("resourceId");
                                String id = resourceId.getString("videoId");
                                String name = snippet.getString("title");
                                JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                                JSONObject high = thumbnails.getJSONObject("high");
                                String url = high.getString("url");
                                Youtube_video_model m = new Youtube_video_model(id, name, url);
                                fetched.add(m);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (final JSONException e) {
                // A malformed body or a missing "items" array ends parsing here; entries already
                // added to fetched are kept.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // From here on the centre spinner is no longer used, and a view created later does not
            // wait on this request.
            dialogshow = 1;
            first_page_loading = false;
            MyArray_5.addAll(fetched);
            progressBar.setVisibility(View.GONE);
            // An error response shows the error view even when earlier pages are already listed.
            if (error_check == 0) {
                error.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar_bottom.setVisibility(View.GONE);
            } else {
                // A successful response that leaves the list empty also shows the error view.
                if (MyArray_5.isEmpty()) {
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
