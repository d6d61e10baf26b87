/*
 * Lists videos fetched page by page from a JSON service, and starts a player screen for a tapped
 * row, at times only after an interstitial ad closes. The item list and page token are static, so
 * they survive both view and fragment recreation. onCreateView requests the first page only when
 * the list is empty and no first load is in progress. Get_json downloads and parses one page off
 * the main thread and records the next token, then adds the items and refreshes the adapter.
 * Scrolling near the bottom repeats this while a token is held, and taps go through
 * RecyclerTouchListener to playVideo, directly or from the ad callback.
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

public class data23 extends Fragment {

    /**
     * Being static, it keeps earlier pages across new views, so no request is repeated. The
     * adapter holds this same list object, so addAll in Get_json plus notifyDataSetChanged
     * refreshes the rows.
     */
    private  static ArrayList<Youtube_video_model> MyArray_23 = new ArrayList<Youtube_video_model>();
    ProgressBar progressBar, progressBar_bottom;
    /**
     * Becomes visible on a response carrying "error", or when a successful page leaves the whole
     * list empty.
     */
    TextView error;

    RecyclerView recyclerview;

    /**
     * Items of the most recent page, used only inside doInBackground.
     */
    JSONArray items;
    /**
     * Holds 1 after a response lacking "error" and 0 after one containing it. It starts at 0, and
     * a null response leaves it as it was.
     */
    int error_check;

    /**
     * A new ad object is built on each onCreateView, and its listener opens the pending video once
     * the ad closes.
     */
    public InterstitialAd Interstitial_admobfire;

    VideoAdapter adapter_video;
    /**
     * Row of the latest tap, remembered so onAdClosed can open that video after the ad.
     */
    int cur_postion;
    RelativeLayout top_arrow;

    // "null" means there is no further page to load
    private static String responseToken = "null";
    /**
     * Body of the latest request; when makeServiceCall gives null, nothing is parsed.
     */
    private String responseString = "";
    /** Set while the first request runs; a view made again meanwhile waits for it. */
    boolean first_page_loading;
    /**
     * Stays 0 until the first Get_json completes, after which onPreExecute leaves the centre
     * spinner hidden and later pages use only the bottom bar.
     */
    int dialogshow = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.datafragment, container, false);

//main Ad***************************************************
        Interstitial_admobfire = new InterstitialAd(getContext());
        Interstitial_admobfire.setAdUnitId(Appconstant.Interstitial_admob);
        // Called after setAdUnitId, because it begins loading an ad immediately.
        Intertestial_ADMOB_Fire();

        top_arrow = rootView.findViewById(R.id.top_arrow);

        progressBar_bottom = rootView.findViewById(R.id.progressBar_bottom);
        progressBar_bottom.setIndeterminate(true);

        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);

        error = rootView.findViewById(R.id.error);
        recyclerview = rootView.findViewById(R.id.recyclerview_videolist);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(layoutManager);

        // A first load still running from an earlier view just shows the spinner. An empty list
        // with no load running fetches page one, and a non-empty list is displayed without any
        // request.
        if (first_page_loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (MyArray_23.isEmpty()) {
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

        // The top arrow appears while scrolling down (dy > 0) and hides on upward or zero
        // movement.
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    top_arrow.setVisibility(View.VISIBLE);
                } else {
                    top_arrow.setVisibility(View.GONE);
                }
            }
        });


        progressBar_bottom.setVisibility(View.GONE);
        adapter_video = new VideoAdapter(getContext(), MyArray_23);
        recyclerview.setAdapter(adapter_video);

        // onLoadMore fires near the list end. A token other than "null" means a next page exists,
        // so a new Get_json starts with the bottom bar visible; otherwise both bars are hidden.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                if (!responseToken.equalsIgnoreCase("null")) {
                    // Set before execute, so onPreExecute will not show the centre spinner for
                    // this page.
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
        recyclerview.addOnItemTouchListener(new data23.RecyclerTouchListener(getContext(), recyclerview, new data23.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                cur_postion = position;

                // The tap counter is shared through Appconstant with data22. For example, a tap at
                // 3 makes it 4: with the ad loaded, the counter returns to 0 and the ad shows,
                // while the video opens later in onAdClosed. Without a loaded ad, the count stays
                // at 4 or above and the video opens now, so the next tap checks again.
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


        return rootView;
    }

    /**
     * Works on the fragment's fields and the static list. Parsing happens off the main thread;
     * appending and the adapter refresh happen in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    class Get_json extends AsyncTask<String, String, String> {
        /** Parsed in the background; onPostExecute adds it to the shared list. */
        ArrayList<Youtube_video_model> fetched = new ArrayList<>();
        /**
         * Runs on the main thread ahead of the request; the centre spinner appears only for the
         * first page.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialogshow == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Always returns null; results pass to onPostExecute through fetched, error_check and the
         * static responseToken.
         */
        @Override
        protected String doInBackground(String... params) {
            {
                HttpHandler sh = new HttpHandler();

                // While responseToken is the string "null", the base address is requested; any
                // other value is appended as pageToken to get the following page.
                if (!responseToken.equalsIgnoreCase("null")) {
                    responseString = sh.makeServiceCall(Appconstant.Data23() + "&pageToken=" + responseToken);
                } else {
                    responseString = sh.makeServiceCall(Appconstant.Data23());
                }

                try {
                    // On a null body nothing is parsed, fetched stays empty, and error_check and
                    // responseToken are left unchanged.
                    if (responseString != null) {
                        JSONObject jsonObj = new JSONObject(responseString);
                        if (jsonObj.has("error")) {
                            error_check = 0;
                        } else {
                            error_check = 1;

                            // The token is saved before the items are parsed, so a page with a
                            // broken "items" array still advances. If nextPageToken is absent,
                            // "null" is stored and onLoadMore stops requesting.
                            if (jsonObj.has("nextPageToken")) {
                                responseToken = jsonObj.getString("nextPageToken");
                            } else {
                                responseToken = "null";
                            }

                            // Without an "items" array this throws to the outer catch, leaving
                            // fetched empty even though error_check is 1.
                            items = jsonObj.getJSONArray("items");

                            // Each item needs snippet.resourceId.videoId, title and
                            // thumbnails.high.url. A missing one throws and skips that item,
                            // keeping the rest of the page.
                            for (int j = 0; j < items.length(); j++) {
                                try {
                                    JSONObject jSonData = items.getJSONObject(j);

                                    JSONObject snippet = jSonData.getJSONObject("snippet");

                                    JSONObject jSonresourceId = snippet.getJSONObject("resourceId");
                                    String videoid = jSonresourceId.getString("videoId");
                                    String videoname = snippet.getString("title");

                                    JSONObject jSonThumbnails = snippet.getJSONObject("thumbnails");
                                    JSONObject jSonHigh = jSonThumbnails.getJSONObject("high");
                                    String videothumb = jSonHigh.getString("url");

                                    Youtube_video_model video = new Youtube_video_model(videoid, videoname, videothumb);
                                    fetched.add(video);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        /**
         * Runs on the main thread, the only place the shared list is modified while the adapter
         * uses it.
         */
        @Override
        protected void onPostExecute(String result) {
            // Resetting first_page_loading lets the next onCreateView choose again based on the
            // list size.
            dialogshow = 1;
            first_page_loading = false;
            MyArray_23.addAll(fetched);
            progressBar.setVisibility(View.GONE);
            // An error response reveals the error text even if rows from earlier pages are still
            // shown.
            if (error_check == 0) {
                error.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar_bottom.setVisibility(View.GONE);
            } else {
                // This tests the whole list rather than this page, so an empty later page leaves
                // existing rows visible and the error hidden.
                if (MyArray_23.isEmpty()) {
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


    /**
     * Starts PlayVideo with the tapped item and, under "MyArray", all items after it. For example,
     * with 5 items and position 1, count goes from 1 to 5 and only 3, 4 and 5 exceed 2, giving
     * indices 2 to 4. Any exception, such as a position outside the list, is printed and nothing
     * opens.
     */
    public void playVideo(int position) {
        try {
            Youtube_video_model videoModel = MyArray_23.get(position);
            Intent intent = new Intent(getContext(), PlayVideo.class);
            intent.putExtra("video_id", videoModel.getVIDEO_ID());
            intent.putExtra("Position", position);
            intent.putExtra("video_name", videoModel.getVIDEO_NAME());
            intent.putExtra("video_thumb", videoModel.getVIDEO_THUMB());
            ArrayList< Youtube_video_model> relatedList = new ArrayList<Youtube_video_model>();
            int count = 0;
            for (Youtube_video_model video : MyArray_23) {
                count++;
                if (count > position + 1)
                    relatedList.add(video);
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("MyArray", relatedList);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //admob fire
    public void Intertestial_ADMOB_Fire() {
        // Only onAdClosed does work. It opens the deferred video and loads a new ad for a future
        // counted tap.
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
                Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
            }
        });
        // Begins the first ad load; until it completes isLoaded is false, so taps open videos
        // straight away.
        Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());

    }

    //Main for Recycler click and longclick
    public interface ClickListener {
        /**
         * Tap positions come from getChildAdapterPosition, and long-press positions come from
         * getChildPosition.
         */
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Converts row touches into ClickListener calls without consuming them, so list scrolling
     * still works.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recycleView, data23.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent return true on a tap's
                    // finger-up event, which is what triggers onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Finds the row under the press point; a press that hits no row is ignored.
                    View child = recycleView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recycleView.getChildPosition(child));
                    }
                }
            });

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            // With &&, the detector receives only events that fall over a row. onClick runs on the
            // event the detector reports as a finished tap.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never intercepts, so scrolling and the rows' own touch handling
            // continue.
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
