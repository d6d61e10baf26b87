/*
 * Shows one video playlist as a scrolling list, loaded page by page from the URL that
 * Appconstant.Data13() returns. onCreateView starts the first Get_json request only when the
 * static list is empty. The endless scroll listener starts another request whenever responseToken
 * holds a real page token, and each onPostExecute appends its page to that list and refreshes the
 * adapter. The list and the token are static, so they outlive the fragment's views and are shared
 * by every data13 instance. A tap on a row reaches playVideo through RecyclerTouchListener, except
 * that once Appconstant.counter_fire reaches 4 a loaded interstitial is shown first and the video
 * opens when it closes.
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

public class data13 extends Fragment {
    // RecyclerView
    RecyclerView recyclerview;
    VideoAdapter adapter_video;

    // JSON
    JSONArray items;
    /**
     * Static, so rows already fetched survive the view being destroyed and created again;
     * onCreateView then hands them straight to a new adapter instead of fetching the first page
     * again.
     */
    private static ArrayList<Youtube_video_model> MyArray_13 = new ArrayList<>();
    /**
     * The string "null" stands for "no token", both before the first response and after a response
     * without nextPageToken. onLoadMore requests more only while this holds something else, so the
     * same value also marks that the last page has arrived.
     */
    private static String responseToken="null";
    /**
     * Raw body of the latest request; when the handler gives null, nothing is parsed and
     * error_check keeps its old value.
     */
    private String responseString = "";
    /** Set while the first request runs; a view made again meanwhile waits for it. */
    boolean first_page_loading;

    // Progressbar
    ProgressBar progressBar,progressBar_bottom;

    /**
     * Stays 0 until the first page finishes or a load-more begins. While it is 0, onPreExecute
     * shows the main progressBar; after that, only the bottom bar is used.
     */
    int dialogshow=0;
    TextView error;

    RelativeLayout top_arrow;

    /**
     * Set to 1 by a response without an "error" key and to 0 by one with it. It starts at 0 and is
     * left alone when the body is null or not JSON, so a first request that gets no usable body
     * ends with the error text shown.
     */
    int error_check;
    /**
     * Row index of the latest tap, kept so onAdClosed can open that video once the interstitial is
     * dismissed.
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

        // Three cases: a first request still running from an earlier view only shows the spinner
        // again; an empty list starts the first request; a non-empty list is shown as it is, with
        // no request at all.
        if (first_page_loading){
            progressBar.setVisibility(View.VISIBLE);
        } else if (MyArray_13.isEmpty()){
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
                // Scrolling down (dy > 0) shows the arrow that jumps back to the top; scrolling
                // up, or a step of zero, hides it.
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

        adapter_video = new VideoAdapter(getContext(),MyArray_13);
        recyclerview.setAdapter(adapter_video);

        // adapding scroller
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Any token other than the "null" value means another page exists. dialogshow is
                // set before execute() because onPreExecute runs inside that call on this thread,
                // and with the value 1 it leaves the main spinner hidden while the bottom bar
                // shows.
                if (!responseToken.equalsIgnoreCase("null")){
                    dialogshow =1;
                    progressBar.setVisibility(View.GONE);
                    // call json to adding real time in video data set
                    new Get_json().execute();
                    progressBar_bottom.setVisibility(View.VISIBLE);
                }
                else {
                    // No token is left, so the last page is already loaded; no request is made and
                    // both spinners stay hidden.
                    progressBar.setVisibility(View.GONE);
                    progressBar_bottom.setVisibility(View.GONE);
                }
            }
        };
        recyclerview.addOnScrollListener(scrollListener);
        // END Recyclerview

        // adadpter Clicklistner
        recyclerview.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerview, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Saved before the ad check, because when the ad path is taken the video is opened
                // later, from onAdClosed.
                cur_postion=position;
                Appconstant.counter_fire++;
                // Example: on taps one to three the counter reads 1, 2 and 3 and the video opens
                // directly. On the fourth tap a loaded ad is shown and the counter goes back to 0.
                // If no ad is ready, the counter stays at 4 or more, so each later tap tries the
                // ad again.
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
     * Runs the request off the main thread; onPostExecute appends the results to the static list.
     * UI changes happen only in onPreExecute and onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    class Get_json extends AsyncTask<String, String, String> {
        /** Parsed in the background; onPostExecute adds it to the shared list. */
        ArrayList<Youtube_video_model> fetched = new ArrayList<>();
        // Before starting background thread Show Progress Bar Dialog
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first request shows the main spinner; load-more requests have already set
            // dialogshow to 1.
            if (dialogshow==0)
                progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... argu) {

            // With a real token the next page is requested by adding it as a pageToken parameter;
            // otherwise the plain URL fetches the first page.
            HttpHandler httpHandler = new HttpHandler();
            // Making a request to url and getting response
            if (!responseToken.equalsIgnoreCase("null"))
                responseString = httpHandler.makeServiceCall(Appconstant.Data13()+"&pageToken="+responseToken);
            else responseString = httpHandler.makeServiceCall(Appconstant.Data13());
            try {
                if (responseString != null) {
                    // A body that is not valid JSON throws here and is logged by the outer catch,
                    // leaving error_check and responseToken as they were.
                    JSONObject jsonObject = new JSONObject(responseString);
                    // A top-level "error" key marks a failed request: no items are read and
                    // onPostExecute shows the error text.
                    if (jsonObject.has("error")) {
                        error_check = 0;
                    } else {
                        error_check = 1;
                        // Without nextPageToken the token goes back to "null", so the scroll
                        // listener stops requesting pages after this one.
                        if (jsonObject.has("nextPageToken"))
                            responseToken = jsonObject.getString("nextPageToken");
                        else
                            responseToken = "null";

                        // Getting JSON Array node
                        items = jsonObject.getJSONArray("items");

                        // looping through all items
                        for (int i = 0; i < items.length(); i++) {
                            // Each item must contain snippet.resourceId.videoId, snippet.title and
                            // snippet.thumbnails.high.url. If any is missing, the JSONException
                            // skips that item, and the rest of the page is still read.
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
            // The return value is unused; onPostExecute reads fetched and error_check instead.
            return null;
        }

        // After completing background task Dismiss progress_bar dialog
        protected void onPostExecute(String result) {
            // From now on onPreExecute leaves the main spinner hidden for every later request.
            dialogshow=1;
            first_page_loading = false;
            // The shared list is changed only here, on the main thread, and never from
            // doInBackground.
            MyArray_13.addAll(fetched);
            progressBar.setVisibility(View.GONE);
            // An error response shows the error text. A valid response that still leaves the whole
            // list empty does the same. Otherwise the error text is hidden and the adapter redraws
            // with the appended rows.
            if (error_check==0) {
                error.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar_bottom.setVisibility(View.GONE);
            }
            else if (MyArray_13.isEmpty()){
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
            // A position outside the list, such as -1 for a row without an adapter position,
            // throws here and is only logged by the catch, so nothing opens.
            Youtube_video_model video_model = MyArray_13.get(position);
            Intent intent = new Intent(getContext(), PlayVideo.class);
            intent.putExtra("video_id", video_model.getVIDEO_ID());
            intent.putExtra("Position", position);
            intent.putExtra("video_name", video_model.getVIDEO_NAME());
            intent.putExtra("video_thumb", video_model.getVIDEO_THUMB());
            int indexpos = 0;
            ArrayList<Youtube_video_model> nextVideos = new ArrayList<Youtube_video_model>();
            // indexpos counts from 1, so the test keeps only the items after the chosen one.
            // Example: position 2 in a list of 5 gives indexpos 4 and 5 for indexes 3 and 4, and
            // only those two are added.
            for (Youtube_video_model song : MyArray_13) {
                indexpos++;
                if (indexpos > position + 1)
                    nextVideos.add(song);
            }
            Bundle objBundle = new Bundle();
            // PlayVideo receives the videos that follow the chosen one under the key "MyArray";
            // putParcelableArrayList needs Youtube_video_model to be Parcelable.
            objBundle.putParcelableArrayList("MyArray", nextVideos);
            intent.putExtras(objBundle);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is attached before the first loadAd, so callbacks for this load already reach
     * it.
     */
    public void Intertestial_ADMOB_Fire() {
        Interstitial_admobfire.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            // The tapped video was held back in onClick and opens now; a new ad then starts
            // loading so that one can be ready for the next turn.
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
     * Turns raw touches on the list into row clicks and long presses through a GestureDetector,
     * without consuming the touches.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private data13.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final data13.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // True only for the finger-up of a single tap, so gestureDetector.onTouchEvent
                    // in onInterceptTouchEvent returns true, and onClick fires, just at that
                    // moment.
                    return true;
                }
                @Override
                public void onLongPress(MotionEvent e) {
                    // The row under the press point, or null when the press falls outside any row.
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
            // Returning false leaves every event to the RecyclerView, so scrolling and the rows'
            // own touch handling keep working.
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
