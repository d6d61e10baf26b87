/*
 * Shows a scrolling list of videos fetched page by page from the URL given by Appconstant.Data24,
 * and opens a tapped video in PlayVideo. onCreateView starts the first Get_json request only when
 * the static list is empty and no first request is running. Each later page is requested by the
 * endless-scroll listener with the saved page token. Get_json parses off the main thread and
 * appends to the static list that the adapter shows, so loaded rows outlive the view. Once the tap
 * counter in Appconstant reaches four, a tap shows a loaded interstitial instead, and the video
 * opens when that ad closes.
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

public class data24 extends Fragment {

    ProgressBar progressBar,progressBar_bottom;
    RecyclerView recyclerview;
    VideoAdapter adapter_video;
    /**
     * doInBackground sets error_check to 1 for a response without an "error" key and to 0 for one
     * with it. It starts at 0, so a first request whose response is null shows the error text.
     * cur_postion keeps the last tapped row for onAdClosed.
     */
    int error_check,cur_postion;
    TextView error;
    RelativeLayout top_arrow;
    public InterstitialAd Interstitial_admobfire;

    JSONArray items;
    /**
     * The text "null" means no further page. The field is static, so every data24 instance shares
     * it along with the static list below.
     */
    private static String responseToken = "null";
    private String responseString = "";
    /** Set while the first request runs; a view made again meanwhile waits for it. */
    boolean first_page_loading;
    /**
     * While this is 0, onPreExecute shows the centre progress bar. onLoadMore and onPostExecute
     * set it to 1, so later pages show only the bottom bar.
     */
    int dialogshow = 0;

    /**
     * Handed as is to VideoAdapter and appended to only in onPostExecute. Because it is static, a
     * recreated view shows the rows already loaded without a new request.
     */
    private static ArrayList<Youtube_video_model> MyArray_24 = new ArrayList<>();
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.datafragment, container, false);

        /////------------- Interstitial intialization -----------------
        Interstitial_admobfire = new InterstitialAd(getContext());
        Interstitial_admobfire.setAdUnitId(Appconstant.Interstitial_admob);
        Intertestial_ADMOB_Fire();

        ////////----------Intialize layout--------
        top_arrow = view.findViewById(R.id.top_arrow);
        progressBar_bottom = view.findViewById(R.id.progressBar_bottom);
        progressBar_bottom.setIndeterminate(true);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        error = view.findViewById(R.id.error);

        ////------recyclerview------
        recyclerview = view.findViewById(R.id.recyclerview_videolist);
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(mLinearLayoutManager);

        // There are three cases. If a first request is still running, only the centre bar shows.
        // If the list is empty and nothing is running, a request starts. If the list is already
        // filled, it is shown as it stands.
        if (first_page_loading){
            progressBar.setVisibility(View.VISIBLE);
        } else if (MyArray_24.isEmpty()){
            first_page_loading = true;
            // onPostExecute is posted to the main thread, so it cannot run before this method
            // returns. adapter_video, assigned further down, therefore exists by the time the
            // result arrives.
            new Get_json().execute();
            progressBar_bottom.setVisibility(View.GONE);
        }


        ///////----------- Arrow onclick to reach top---------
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
                // The arrow shows only while the list moves down (dy > 0) and hides on any upward
                // or zero move.
                if (dy > 0)
                {
                    top_arrow.setVisibility(View.VISIBLE);
                }
                else {
                    top_arrow.setVisibility(View.GONE);
                }
            }
        });




        // The bottom bar stays hidden until onLoadMore requests a further page.
        progressBar_bottom.setVisibility(View.GONE);
        ///---------set Adpater---------
        adapter_video = new VideoAdapter(getContext(),MyArray_24);
        recyclerview.setAdapter(adapter_video);


        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // A page is requested only while a token is saved. After the last page the token
                // is "null", so reaching the end just hides both bars. dialogshow is set before
                // execute so that onPreExecute keeps the centre bar hidden.
                if (!responseToken.equalsIgnoreCase("null")) {
                    dialogshow = 1;
                    progressBar.setVisibility(View.GONE);
                    new data24.Get_json().execute();
                    progressBar_bottom.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    progressBar_bottom.setVisibility(View.GONE);
                }
            }
        };
        recyclerview.addOnScrollListener(scrollListener);


       recyclerview.addOnItemTouchListener(new data24.RecyclerTouchListener(getContext(), recyclerview,new data24.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                cur_postion = position;
                Appconstant.counter_fire++;
                // Example: the counter is 3 and this tap makes it 4. If an ad is loaded, the
                // counter resets to 0 and the ad shows instead of the video. If no ad is ready,
                // the video opens and the counter stays at 4 or more, so the next tap tries again.
                if (Appconstant.counter_fire>=4)
                {
                    if (Interstitial_admobfire.isLoaded()) {
                        Appconstant.counter_fire=0;
                        Interstitial_admobfire.show();
                    }
                    else{
                        playVideo(position);
                    }
                }
                else{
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
     * Sends the row's id, name, thumbnail and position to PlayVideo, plus every video after it in
     * the list. Example: for position 2 in five items, inx runs 1 to 5 and only 4 and 5 pass inx >
     * 3, so the items at indices 3 and 4 are sent. Any exception, such as a position out of range,
     * is printed and nothing starts.
     */
    public void playVideo(int position){
        try {
            Youtube_video_model video = MyArray_24.get(position);
            Intent intent = new Intent(getContext(), PlayVideo.class);
            intent.putExtra("video_id", video.getVIDEO_ID());
            intent.putExtra("Position", position);
            intent.putExtra("video_name", video.getVIDEO_NAME());
            intent.putExtra("video_thumb", video.getVIDEO_THUMB());
            ArrayList<Youtube_video_model> nextVideos = new ArrayList<>();
            int inx = 0;
            for (Youtube_video_model song : MyArray_24) {
                inx++;
                if (inx > position + 1) {
                    nextVideos.add(song);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("MyArray", nextVideos);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Fetches one page, using the saved token when there is one. doInBackground parses it and
     * onPostExecute applies it on the main thread. The null result passed on is not read.
     */
    @SuppressLint("StaticFieldLeak")
    class Get_json extends AsyncTask<String, String, String> {
        /** Parsed in the background; onPostExecute adds it to the shared list. */
        ArrayList<Youtube_video_model> fetched = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(dialogshow == 0)  {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            if (!responseToken.equalsIgnoreCase("null")) {
                responseString = sh.makeServiceCall(Appconstant.Data24() + "&pageToken=" + responseToken);
            } else {
                responseString = sh.makeServiceCall(Appconstant.Data24());
            }

            try {
                // A null response leaves error_check and the token unchanged and adds no items.
                if (responseString != null){
                    JSONObject jsonObj = new JSONObject(responseString);

                    // An "error" response keeps the old token, which a later onLoadMore sends
                    // again.
                    if (jsonObj.has("error")){
                        error_check = 0;
                    }
                    else{
                        error_check = 1;

                        // Without nextPageToken this page is the last, and the "null" sentinel
                        // stops onLoadMore from asking for more.
                        if (jsonObj.has("nextPageToken")) {
                            responseToken = jsonObj.getString("nextPageToken");
                        } else {
                            responseToken = "null";
                        }
                        // Getting JSON Array node
                        items = jsonObj.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            // Each item must hold snippet.resourceId.videoId, title and
                            // thumbnails.high.url; one missing key throws and skips that item,
                            // while the rest of the page is still read.
                            try {
                                JSONObject c = items.getJSONObject(i).getJSONObject("snippet");

                                JSONObject resourceId = c.getJSONObject("resourceId");
                                String viedio_id = resourceId.getString("videoId");
                                String viedio_name = c.getString("title");
                                JSONObject thumbnails = c.getJSONObject("thumbnails");
                                JSONObject high = thumbnails.getJSONObject("high");
                                String video_thumb = high.getString("url");
                                Youtube_video_model youtube_video_model = new Youtube_video_model(viedio_id, viedio_name, video_thumb);
                                fetched.add(youtube_video_model);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            catch (JSONException e) {
                // A response that is not JSON or has no items array ends here. Items parsed before
                // the throw stay in fetched, and error_check may already be 1.
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            // This runs on the main thread, so the shared list changes only here and the adapter
            // sees it at notifyDataSetChanged.
            dialogshow = 1;
            first_page_loading = false;
            MyArray_24.addAll(fetched);
            progressBar.setVisibility(View.GONE);
            // On an error response the error text shows, but rows already loaded stay in the list.
            // Without an error, the text shows only if the list is still empty.
            if (error_check == 0){
                error.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar_bottom.setVisibility(View.GONE);
            }
            else {
                if (MyArray_24.isEmpty()){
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
    }

    /**
     * Turns touches on the list into row taps and long presses for a ClickListener. Because
     * onSingleTapUp returns true, gestureDetector.onTouchEvent reports true for a finished tap,
     * and that is when onClick fires. Returning false lets the list keep scrolling and its rows
     * keep getting touches.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private data24.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final data24.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses arrive through this detector callback, not through
                    // onInterceptTouchEvent. The row is found from the event coordinates.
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
            // Short-circuit evaluation means the detector only sees events that land on a row
            // while a listener is set.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }


    /**
     * The listener is registered before the first loadAd. onAdClosed opens the row saved in
     * cur_postion and loads a fresh ad for the next time the counter reaches four.
     */
    public void Intertestial_ADMOB_Fire(){
        Interstitial_admobfire.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                playVideo(cur_postion);
                Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
            }
            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded()
            {

            }
        });

        Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
    }
}
