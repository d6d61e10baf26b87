/*
 * Shows a scrolling list of videos read page by page from a JSON feed at Appconstant.Data4(), and
 * opens PlayVideo for a tapped row. onCreateView sets up the list and starts the first Get_json
 * task only when the list is empty. Reaching the end of the list runs another Get_json with the
 * saved page token; each task parses items in the background and appends them to the static
 * MyArray_4 in onPostExecute. RecyclerTouchListener turns taps into clicks, which are counted in
 * Appconstant.counter_fire. When that count reaches four and an ad is loaded, an interstitial
 * shows first, and its close handler plays the video.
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

public class data4 extends Fragment {

    /**
     * Static, so the rows outlive this fragment instance and its views. The same list object is
     * handed to VideoAdapter, and rows are added only in Get_json.onPostExecute on the main
     * thread.
     */
    private static ArrayList<Youtube_video_model> MyArray_4 = new ArrayList<>();
    RecyclerView recyclerview;
    RelativeLayout top_arrow;
    /**
     * The items array of the latest parsed page, written from the background thread.
     */
    JSONArray items;
    ProgressBar progressBar, progressBar_bottom;
    TextView error;

    public InterstitialAd Interstitial_admobfire;
    /**
     * The last tapped row, kept so onAdClosed knows which video to open once the interstitial
     * closes.
     */
    int cur_postion;

    /**
     * 0 means the last response held an "error" key, and 1 means it did not. The field starts at 0
     * and is not touched when the response is null or unparsable, so onPostExecute then reads the
     * earlier value.
     */
    int error_check;
    /**
     * Static token for the next page. The literal string "null" means no token is known, so the
     * first request has no pageToken and onLoadMore fetches nothing once the last page is read.
     */
    private static String responseToken = "null";
    private String responseString = "";
    /** Set while the first request runs; a view made again meanwhile waits for it. */
    boolean first_page_loading;

    VideoAdapter adapter_video;
    /**
     * 0 until the first Get_json completes or a load-more begins; onPreExecute shows the
     * full-screen progressBar only while it is 0.
     */
    int dialogshow = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.datafragment, container, false);

        // Each view gets its own interstitial. The listener is attached before the first loadAd so
        // onAdClosed is ready when the ad first appears.
        Interstitial_admobfire = new InterstitialAd(getContext());
        Interstitial_admobfire.setAdUnitId(Appconstant.Interstitial_admob);
        Intertestial_ADMOB_Fire();

        top_arrow = view.findViewById(R.id.top_arrow);
        progressBar_bottom = view.findViewById(R.id.progressBar_bottom);
        progressBar_bottom.setIndeterminate(true);

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        error = view.findViewById(R.id.error);

        recyclerview = view.findViewById(R.id.recyclerview_videolist);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(manager);
        // A running first request only shows the spinner; an empty list starts that request; rows
        // left by an earlier instance are shown without any request.
        if (first_page_loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (MyArray_4.isEmpty()) {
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
                // The arrow is shown while scrolling down (dy > 0) and hidden on any upward or
                // zero scroll.
                if (dy > 0) {
                    top_arrow.setVisibility(View.VISIBLE);
                } else {
                    top_arrow.setVisibility(View.GONE);
                }
            }
        });

        // Each new view starts with the bottom spinner hidden; onLoadMore is what shows it.
        progressBar_bottom.setVisibility(View.GONE);
        // The adapter holds the static list itself, so notifyDataSetChanged after addAll shows a
        // new page.
        adapter_video = new VideoAdapter(getContext(), MyArray_4);
        recyclerview.setAdapter(adapter_video);

        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                if (!responseToken.equalsIgnoreCase("null")) {
                    // With dialogshow = 1, onPreExecute skips the full-screen spinner, and the
                    // bottom spinner shows this page is loading.
                    dialogshow = 1;
                    progressBar.setVisibility(View.GONE);
                    new Get_json().execute();
                    progressBar_bottom.setVisibility(View.VISIBLE);

                } else {
                    // A "null" token means there are no more pages, so no task runs and both
                    // spinners are hidden.
                    progressBar.setVisibility(View.GONE);
                    progressBar_bottom.setVisibility(View.GONE);
                }
            }
        };
        recyclerview.addOnScrollListener(scrollListener);

        recyclerview.addOnItemTouchListener(new data4.RecyclerTouchListener(getContext(), recyclerview, new data4.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                cur_postion = position;

                // counter_fire lives in Appconstant and is also counted by data3. Example: taps 1
                // to 3 play straight away; tap 4 with an ad loaded sets it back to 0 and shows the
                // ad, and onAdClosed plays cur_postion. Without a loaded ad, the count stays at 4
                // or more and the next tap checks again.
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

    /**
     * Passes the tapped video's id, name, thumbnail and position, plus only the rows that follow
     * it. number starts at 1, so number > position + 1 keeps indices above position: for position
     * 0 in a list of three, indices 1 and 2 are sent. Any exception, for example a bad position,
     * is printed and nothing is started.
     */
    public void playVideo(int position) {
        try {
            Youtube_video_model item = MyArray_4.get(position);
            Intent intent = new Intent(getContext(), PlayVideo.class);
            intent.putExtra("video_id", item.getVIDEO_ID());
            intent.putExtra("Position", position);
            intent.putExtra("video_name", item.getVIDEO_NAME());
            intent.putExtra("video_thumb", item.getVIDEO_THUMB());
            ArrayList<Youtube_video_model> SendArray = new ArrayList<>();
            int number = 0;
            for (Youtube_video_model song : MyArray_4) {
                number++;
                if (number > position + 1) {
                    SendArray.add(song);
                }
            }
            Bundle args = new Bundle();
            args.putParcelableArrayList("MyArray", SendArray);
            intent.putExtras(args);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a listener whose onAdClosed plays the remembered row and loads a fresh ad, then loads
     * the first ad; every other callback is empty.
     */
    public void Intertestial_ADMOB_Fire() {
        Interstitial_admobfire.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdFailedToLoad(int i) {
            }

            public void onAdOpened() {
            }

            public void onAdLeftApplication() {
            }

            public void onAdClosed() {
                playVideo(cur_postion);
                Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
            }

        });
        Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
    }

    /**
     * Converts touches on the list into ClickListener calls by feeding each event to a
     * GestureDetector.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private data4.ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final data4.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true here makes gestureDetector.onTouchEvent report true on the up
                    // event of a single tap, which triggers the click in onInterceptTouchEvent.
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
            // The detector sees an event only when it is over a child and a listener exists; the
            // click carries that child's adapter position.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false lets the RecyclerView keep handling the touch, so scrolling still
            // works, and the empty onTouchEvent is never reached through an intercept.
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
     * Callbacks raised by RecyclerTouchListener; only onClick does anything in this fragment.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Non-static inner task that uses the fragment's fields directly. Each request needs a new
     * instance, because an AsyncTask can execute only once.
     */
    @SuppressLint("StaticFieldLeak")
    class Get_json extends AsyncTask<String, String, String> {
        /** Parsed in the background; onPostExecute adds it to the shared list. */
        ArrayList<Youtube_video_model> fetched = new ArrayList<>();

        // Before starting background thread Show Progress Bar Dialog
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only a view's first request (dialogshow 0) shows the full-screen spinner.
            if (dialogshow == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... args) {

            HttpHandler sh = new HttpHandler();
            // When a token is saved, it is added as pageToken so the next page after the last one
            // read is fetched.
            if (!responseToken.equalsIgnoreCase("null")) {
                // Making a request url
                responseString = sh.makeServiceCall(Appconstant.Data4() + "&pageToken=" + responseToken);
            } else {
                // Making a request url
                responseString = sh.makeServiceCall(Appconstant.Data4());
            }
            try {
                // For a null response, error_check, the token and the list stay as they were, and
                // nothing is added.
                if (responseString != null) {
                    JSONObject jsonObj = new JSONObject(responseString);

                    // A response carrying an "error" key counts as a failure, and none of its
                    // items or token are read.
                    if (jsonObj.has("error")) {
                        error_check = 0;

                    } else {
                        error_check = 1;
                        if (jsonObj.has("nextPageToken")) {
                            // The token is saved before the items are parsed, so the next load
                            // moves on to the following page.
                            responseToken = jsonObj.getString("nextPageToken");
                        } else {
                            responseToken = "null";
                        }
                        // If "items" is missing, this throws into the outer catch: fetched stays
                        // empty, while error_check is already 1 and the token already updated.
                        items = jsonObj.getJSONArray("items");

                        // looping through all items
                        for (int i = 0; i < items.length(); i++) {
                            // Each item must contain snippet.resourceId.videoId, snippet.title and
                            // snippet.thumbnails.high.url. If one is missing, that item is skipped
                            // and the rest of the page is still read.
                            try {
                                JSONObject c = items.getJSONObject(i);
                                JSONObject snippet = c.getJSONObject("snippet");
                                JSONObject resourceId = snippet.getJSONObject("resourceId");

                                String LINK_ID = resourceId.getString("videoId");
                                String LINK_NAME = snippet.getString("title");
                                JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                                JSONObject high = thumbnails.getJSONObject("high");
                                String LINK_THUMB = high.getString("url");


                                //passing values in model
                                Youtube_video_model model = new Youtube_video_model(LINK_ID, LINK_NAME, LINK_THUMB);

                                //passing model in array
                                fetched.add(model);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The return value is not used; results pass through fetched and the fragment fields.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the shared list and adapter change only here. Clearing
            // first_page_loading lets a later view decide afresh whether to start the first load.
            dialogshow = 1;
            first_page_loading = false;
            MyArray_4.addAll(fetched);
            progressBar.setVisibility(View.GONE);
            //Check Error
            if (error_check == 0) {
                // On an error response the error text is shown, but earlier rows stay in the list.
                error.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar_bottom.setVisibility(View.GONE);
            } else {
                // A successful response that still leaves the list empty also shows the error
                // text, for example when no item on the first page could be read.
                if (MyArray_4.isEmpty()) {
                    error.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    progressBar_bottom.setVisibility(View.GONE);
                } else {
                    error.setVisibility(View.GONE);
                    // notifyDataSetChanged rebinds the whole list, earlier pages included.
                    adapter_video.notifyDataSetChanged();

                    progressBar.setVisibility(View.GONE);
                    progressBar_bottom.setVisibility(View.GONE);
                }
            }
        }
    }
}
