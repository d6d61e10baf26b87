/*
 * Lists the videos of one playlist, fetched a page at a time from the URL given by
 * Appconstant.Data14(). The first request runs from onCreateView only while the static MyArray_14
 * is empty. Later pages are requested by the endless scroll listener while responseToken carries a
 * page token, and each Get_json appends its page in onPostExecute before notifying the adapter.
 * That list and token are static, so every data14 instance and every recreated view shares them.
 * Taps on rows go through RecyclerTouchListener to playVideo, unless Appconstant.counter_fire has
 * reached 4 and an interstitial is loaded, in which case the ad shows first and onAdClosed opens
 * the video.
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

public class data14 extends Fragment {
    // RecyclerView
    RecyclerView recyclerview;
    VideoAdapter adapter_video;

    // JSON
    JSONArray items;
    /**
     * Kept in a static field, so loaded rows outlast the view. A recreated view binds them to a
     * new adapter and skips the first-page request.
     */
    private static ArrayList<Youtube_video_model> MyArray_14 = new ArrayList<>();
    /**
     * Holds "null" as text when there is no token: at start and after the last page. onLoadMore
     * requests another page only while it holds anything else.
     */
    private static String responseToken="null";
    /**
     * Body of the latest response; a null body skips parsing and leaves error_check unchanged.
     */
    private String responseString = "";
    /** Set while the first request runs; a view made again meanwhile waits for it. */
    boolean first_page_loading;

    // Progressbar
    ProgressBar progressBar,progressBar_bottom;

    /**
     * Zero only until the first page arrives or a load-more starts; onPreExecute shows the main
     * progressBar only while it is zero.
     */
    int dialogshow=0;
    TextView error;

    RelativeLayout top_arrow;

    /**
     * A response with an "error" key sets 0; any other parsed response sets 1. Its starting value
     * is 0 and a null or non-JSON body does not touch it, so a failed first fetch shows the error
     * text.
     */
    int error_check;
    /**
     * Position of the last tapped row, read by onAdClosed to open the video the ad delayed.
     */
    int cur_postion;

    // Create the InterstitialAd object
    public InterstitialAd Interstitial_admobfire;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.datafragment,container,false);


        // Create the InterstitialAd object
        Interstitial_admobfire = new InterstitialAd(getContext());
        // Set the adUnitId
        Interstitial_admobfire.setAdUnitId(Appconstant.Interstitial_admob);
        //loads an interstitial ad.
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

        // If the first request started by an earlier view is still running, only the spinner is
        // shown. If the list is empty, the first request starts. A list that already has rows is
        // shown without any request.
        if (first_page_loading){
            progressBar.setVisibility(View.VISIBLE);
        } else if (MyArray_14.isEmpty()){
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
        // Recyclerview
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A downward scroll (dy > 0) reveals the back-to-top arrow; an upward or zero step
                // hides it.
                if (dy > 0) {
                    top_arrow.setVisibility(View.VISIBLE);
                }
                else {
                    top_arrow.setVisibility(View.GONE);
                }
            }
        });

        // Hide the bottom progressbar until more data is requested
        progressBar_bottom.setVisibility(View.GONE);

        // The adapter holds the static list directly, so rows appended in onPostExecute appear
        // after notifyDataSetChanged.
        adapter_video = new VideoAdapter(getContext(),MyArray_14);
        recyclerview.setAdapter(adapter_video);

        // adadpter scrollListner
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A real token means more pages exist. Setting dialogshow to 1 before execute()
                // matters because onPreExecute runs within that call; it then keeps the main
                // spinner hidden and only the bottom bar shows.
                if (!responseToken.equalsIgnoreCase("null")){
                    dialogshow =1;
                    progressBar.setVisibility(View.GONE);
                    // call json to adding real time in video data set
                    new Get_json().execute();
                    progressBar_bottom.setVisibility(View.VISIBLE);
                }
                else {
                    // The "null" value means the last page has arrived, so nothing is fetched and
                    // both bars are hidden.
                    progressBar.setVisibility(View.GONE);
                    progressBar_bottom.setVisibility(View.GONE);
                }
            }
        };
        recyclerview.addOnScrollListener(scrollListener);

        // adadpter Clicklistner
        recyclerview.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerview, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Recorded first, so that onAdClosed can open this row if the tap ends up showing
                // the ad.
                cur_postion=position;
                Appconstant.counter_fire++;
                // Example: taps one to three leave the counter at 1, 2 and 3 and open the video
                // directly. The fourth shows a loaded ad and resets the counter to 0. With no ad
                // ready, the counter stays at 4 or more and every later tap checks again.
                if (Appconstant.counter_fire>=4) {
                    if (Interstitial_admobfire.isLoaded()) {
                        Appconstant.counter_fire=0;
                        Interstitial_admobfire.show();
                    }else {
                        playVideo(position);
                    }
                }
                else playVideo(position);
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        return view;
    }

    /**
     * Fetches one page on a worker thread; the post step appends it to the static list. Views are
     * touched only in the pre and post steps.
     */
    @SuppressLint("StaticFieldLeak")
    class Get_json extends AsyncTask<String, String, String> {
        /** Parsed in the background; onPostExecute adds it to the shared list. */
        ArrayList<Youtube_video_model> fetched = new ArrayList<>();
        // Before starting background thread Show Progress Bar Dialog
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Load-more requests have already set dialogshow to 1, so only the first request shows
            // the main spinner.
            if (dialogshow==0)
                progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... argu) {

            // The request adds the token as a pageToken parameter when one exists; without one the
            // base URL returns the first page.
            HttpHandler httpHandler = new HttpHandler();
            // Making a request to url and getting response
            if (!responseToken.equalsIgnoreCase("null"))
                responseString = httpHandler.makeServiceCall(Appconstant.Data14()+"&pageToken="+responseToken);
            else responseString = httpHandler.makeServiceCall(Appconstant.Data14());
            try {
                if (responseString != null) {
                    // Invalid JSON throws here and lands in the outer catch, so error_check and
                    // responseToken keep their previous values.
                    JSONObject jsonObject = new JSONObject(responseString);
                    // A response carrying an "error" key is treated as failed: items are skipped
                    // and onPostExecute shows the error text.
                    if (jsonObject.has("error")) {
                        error_check = 0;
                    } else {
                        error_check = 1;
                        // When nextPageToken is absent, the token is reset to "null" and the
                        // scroll listener asks for no more pages.
                        if (jsonObject.has("nextPageToken"))
                            responseToken = jsonObject.getString("nextPageToken");
                        else
                            responseToken = "null";

                        // Getting JSON Array node
                        items = jsonObject.getJSONArray("items");

                        // looping through all items
                        for (int i = 0; i < items.length(); i++) {
                            // Each item needs snippet.resourceId.videoId, snippet.title and
                            // snippet.thumbnails.high.url. A missing key skips that item through
                            // JSONException, and the rest of the page is still read.
                            try {
                                JSONObject snippet = items.getJSONObject(i).getJSONObject("snippet");
                                // Video Id
                                JSONObject resourceId = snippet.getJSONObject("resourceId");
                                String video_id = resourceId.getString("videoId");
                                // Video name
                                String video_title = snippet.getString("title");
                                // Video thumb
                                JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                                String video_thumb = thumbnails.getJSONObject("high").getString("url");

                                Youtube_video_model item_youtube_video_model = new Youtube_video_model(video_id,video_title,video_thumb);
                                // adding video model to ArrayList
                                fetched.add(item_youtube_video_model);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Nothing reads this value; onPostExecute works from fetched and error_check.
            return null;
        }

        // After completing background task Dismiss progress_bar dialog
        protected void onPostExecute(String result) {
            // Every later request now keeps the main spinner hidden.
            dialogshow=1;
            first_page_loading = false;
            // Only this main-thread step modifies the shared list; the background step fills
            // fetched instead.
            MyArray_14.addAll(fetched);
            progressBar.setVisibility(View.GONE);
            // The error text appears for an error response, and also when a valid response leaves
            // the list empty. Otherwise it is hidden and the adapter is told that rows were added.
            if (error_check==0) {
                error.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar_bottom.setVisibility(View.GONE);
            }
            else if (MyArray_14.isEmpty()){
                error.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar_bottom.setVisibility(View.GONE);
            }
            else {
                error.setVisibility(View.GONE);
                adapter_video.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                progressBar_bottom.setVisibility(View.GONE);
            }
        }
    }

    // Opens the player with the chosen video and the videos that follow it
    public void playVideo(int position)
    {
        try {
            // An index outside the list, such as -1 when the row has no adapter position, throws
            // here; the catch just logs it and no player opens.
            Youtube_video_model video_model = MyArray_14.get(position);
            Intent intent = new Intent(getContext(), PlayVideo.class);
            intent.putExtra("video_id", video_model.getVIDEO_ID());
            intent.putExtra("Position", position);
            intent.putExtra("video_name", video_model.getVIDEO_NAME());
            intent.putExtra("video_thumb", video_model.getVIDEO_THUMB());
            int indexpos = 0;
            ArrayList<Youtube_video_model> nextVideos = new ArrayList<Youtube_video_model>();
            // Because indexpos counts from 1, only items after the chosen one pass the test.
            // Example: position 1 in a list of 4 adds the items at indexes 2 and 3, whose indexpos
            // values 3 and 4 are greater than 2.
            for (Youtube_video_model song : MyArray_14) {
                indexpos++;
                if (indexpos > position + 1)
                    nextVideos.add(song);
            }
            Bundle objBundle = new Bundle();
            // The videos after the chosen one travel to PlayVideo as "MyArray"; this call requires
            // Youtube_video_model to be Parcelable.
            objBundle.putParcelableArrayList("MyArray", nextVideos);
            intent.putExtras(objBundle);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is set before loadAd is called, so the callbacks of this first load already go
     * to it.
     */
    public void Intertestial_ADMOB_Fire() {
        Interstitial_admobfire.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            // Opens the video the tap held back, then requests a new ad so that one can be ready
            // for the next turn.
            public void onAdClosed() {
                playVideo(cur_postion);
                Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
            }

            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }
        });
        Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
    }

    public interface ClickListener {
        void onClick(View view, int position);
        void onLongClick(View view, int position);
    }

    /**
     * Maps touches on the list to row clicks and long presses with a GestureDetector and lets
     * every touch pass on.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private data14.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final data14.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returns true only at the finger-up of a tap, which makes
                    // gestureDetector.onTouchEvent report true there, and onClick fires at that
                    // point.
                    return true;
                }
                @Override
                public void onLongPress(MotionEvent e) {
                    // The row under the press, or null when the press lands outside any row.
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
            // false keeps the RecyclerView in charge of all events, so scrolling still works.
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
