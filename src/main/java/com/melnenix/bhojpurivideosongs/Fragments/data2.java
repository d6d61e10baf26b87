/*
 * Lists one paged JSON video feed and opens a player for the tapped item, sometimes after an
 * interstitial ad. onCreateView wires the views and starts Get_json for the first page when the
 * class-wide list is empty. The endless scroll listener starts further Get_json runs while a
 * next-page token exists. Each run fetches off the main thread, saves the next token, then adds
 * its items to the static list and refreshes the adapter. Taps go through RecyclerTouchListener to
 * a ClickListener that counts clicks and either calls playVideo directly or shows the ad, whose
 * close handler calls playVideo.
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

public class data2 extends Fragment {

    /**
     * Static, so fetched videos survive this fragment instance and a rebuilt view shows them
     * without a refetch. The adapter and playVideo both index into this list, so adapter positions
     * and list indexes agree.
     */
    private static ArrayList<Youtube_video_model> MyArray_2 = new ArrayList<>();
    VideoAdapter adapter_video;
    ProgressBar progressBar, progressBar_bottom;
    TextView error;
    JSONArray items;
    /**
     * The literal string "null" means no next page exists. It is static like the list, so paging
     * continues where the previous instance stopped.
     */
    private static String responseToken = "null";
    private String responseString = "";
    /** Set while the first request runs; a view made again meanwhile waits for it. */
    boolean first_page_loading;
    public InterstitialAd Interstitial_admobfire;
    RecyclerView recyclerview;
    RelativeLayout top_arrow;
    /**
     * Written by doInBackground: 0 for a response holding an "error" key, 1 for a parsed page. A
     * null response or a failed outer parse keeps the previous value, which is 0 before the first
     * success.
     */
    int error_check;
    /**
     * Stays 0 until a result arrives, so the centre spinner appears only for the first request.
     * Later pages use the bottom spinner.
     */
    int dialogshow = 0;
    /**
     * Holds the tapped position so that onAdClosed can open that video once the ad closes.
     */
    int cur_postion;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.datafragment, container, false);

        // Each view builds a new ad object; Intertestial_ADMOB_Fire loads it and has to run after
        // the ad unit id is assigned.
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

        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(mLayoutManager2);

        // A running load keeps the centre spinner visible and starts nothing. An empty list with
        // no load running fetches the first page. A list with items is shown as is.
        if (first_page_loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (MyArray_2.isEmpty()) {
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
                // The arrow appears only on downward scrolls (dy > 0) and hides on upward or zero
                // movement.
                if (dy > 0) {
                    top_arrow.setVisibility(View.VISIBLE);
                } else {
                    top_arrow.setVisibility(View.GONE);
                }
            }
        });

        progressBar_bottom.setVisibility(View.GONE);
        // The adapter holds the static list directly, so items added in onPostExecute show after
        // notifyDataSetChanged.
        adapter_video = new VideoAdapter(getContext(), MyArray_2);
        recyclerview.setAdapter(adapter_video);

        EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager2) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Fetches only while a real token is stored; after a page without nextPageToken,
                // scroll-end events just hide both spinners. page and totalItemsCount go unused
                // because the stored token picks the page.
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
        recyclerview.addOnScrollListener(endlessRecyclerViewScrollListener);

        recyclerview.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerview, new ClickListener() {
            @Override
            public void onClick(View view, final int clickitemposition) {
                cur_postion = clickitemposition;

                // The counter sits on Appconstant, so all fragments that use it share one count.
                // Example: taps one to three play directly; the fourth resets the count to 0 and
                // shows the ad if it is loaded. An ad that is not loaded leaves the count at 4 or
                // more, so each later tap retries the ad.
                Appconstant.counter_fire++;
                if (Appconstant.counter_fire >= 4) {
                    if (Interstitial_admobfire.isLoaded()) {
                        Appconstant.counter_fire = 0;
                        // The video is opened later, from onAdClosed, using cur_postion.
                        Interstitial_admobfire.show();
                    }
                    else {
                        playVideo(clickitemposition);
                    }
                } else {
                    playVideo(clickitemposition);
                }

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return view;
    }

    /**
     * One instance fetches one page, adding the pageToken parameter when a token is stored.
     * doInBackground leaves views alone and always returns null; onPostExecute does all view and
     * list changes on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    class Get_json extends AsyncTask<String, String, String> {
        /** Parsed in the background; onPostExecute adds it to the shared list. */
        ArrayList<Youtube_video_model> fetched = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Load-more sets dialogshow to 1 before execute(), so the centre spinner stays hidden
            // for it.
            if (dialogshow == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... arg) {
            HttpHandler sh = new HttpHandler();
            // The stored token picks between the first-page URL and that URL with "&pageToken="
            // and the token appended.
            if(!responseToken.equalsIgnoreCase("null"))
            {
                responseString = sh.makeServiceCall(Appconstant.Data2()+"&pageToken="+responseToken);
            }
            else {
                responseString = sh.makeServiceCall(Appconstant.Data2());
            }

            try {
                // When the response is null, nothing is parsed, no items are added and error_check
                // is left as it was.
                if (responseString != null) {

                    JSONObject jsonObj = new JSONObject(responseString);
                    if (jsonObj.has("error")) {
                        error_check = 0;
                    } else {
                        error_check = 1;
                        // Without nextPageToken the token goes back to "null", which makes
                        // onLoadMore stop fetching.
                        if (jsonObj.has("nextPageToken")) {
                            responseToken = jsonObj.getString("nextPageToken");
                        }
                        else {
                            responseToken = "null";
                        }
                        items = jsonObj.getJSONArray("items");
                        // An item that throws a JSONException is skipped; the rest of the page is
                        // still read.
                        for (int i = 0; i < items.length(); i++) {
                            try {
                                JSONObject singlevideo = items.getJSONObject(i);
                                JSONObject snippet = singlevideo.getJSONObject("snippet");
                                JSONObject resourceId = snippet.getJSONObject("resourceId");
                                String VIDEO_ID = resourceId.getString("videoId");
                                String VIDEO_NAME = snippet.getString("title");
                                JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                                JSONObject high = thumbnails.getJSONObject("high");
                                String VIDEO_THUMB = high.getString("url");
                                Youtube_video_model video = new Youtube_video_model(VIDEO_ID, VIDEO_NAME, VIDEO_THUMB);
                                fetched.add(video);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

            } catch (final JSONException e) {
                e.printStackTrace();
            }

            // Nothing reads this value; onPostExecute works from the fetched list and the fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialogshow = 1;
            first_page_loading = false;
            // The list grows only here, on the main thread, so it never changes under the adapter
            // while it binds.
            MyArray_2.addAll(fetched);
            progressBar.setVisibility(View.GONE);
            // An error response shows the error text but keeps the items already listed. A
            // successful page that leaves the list empty also shows it; the adapter refreshes only
            // when the list has items.
            if (error_check == 0) {
                error.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar_bottom.setVisibility(View.GONE);
            } else {
                if (MyArray_2.isEmpty()) {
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
     * Detects item taps and long presses from raw touches while leaving scrolling to the list.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private ClickListener clicklistener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recycleView, final ClickListener clicklistener) {

            this.clicklistener = clicklistener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recycleView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clicklistener != null) {
                        clicklistener.onLongClick(child, recycleView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            // All events reach the detector so it can follow the whole gesture; a click is
            // reported only when a child lies under the touch.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clicklistener != null && gestureDetector.onTouchEvent(e)) {
                clicklistener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Always false, so the RecyclerView keeps handling the events and scrolling still
            // works.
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
     * Starts PlayVideo with the tapped item's id, name, thumbnail and position, plus all later
     * items as the "MyArray" parcelable list.
     */
    public void playVideo(int clickitemposition) {
        try {
            Youtube_video_model video = MyArray_2.get(clickitemposition);
            Intent intent = new Intent(getContext(), PlayVideo.class);
            intent.putExtra("video_id", video.getVIDEO_ID());
            intent.putExtra("Position", clickitemposition);
            intent.putExtra("video_name", video.getVIDEO_NAME());
            intent.putExtra("video_thumb", video.getVIDEO_THUMB());
            // j numbers items from 1, so j > position + 1 keeps items after the tapped one.
            // Example: four items, tap index 0, and items at indexes 1, 2 and 3 are kept.
            ArrayList<Youtube_video_model> listArray = new ArrayList<Youtube_video_model>();
            int j = 0;
            for (Youtube_video_model singlevideo : MyArray_2) {
                j = j + 1;
                if (j > clickitemposition + 1) {
                    listArray.add(singlevideo);
                }
            }

            Bundle args = new Bundle();
            args.putParcelableArrayList("MyArray", listArray);
            intent.putExtras(args);
            startActivity(intent);


        } catch (Exception e) {
            // Any exception, for example an index outside the list from ArrayList.get, is printed
            // and the tap opens nothing.
            e.printStackTrace();
        }

    }


    // INTERSTITIAL ADMOB

    public void Intertestial_ADMOB_Fire() {
        // The listener must be set before the first loadAd so the close callback exists when the
        // first ad is shown.
        Interstitial_admobfire.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                // Plays the video the ad held back, then loads a new ad, because a shown
                // interstitial cannot be shown a second time.
                playVideo(cur_postion);
                Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

        });
        Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
    }

    // INTERSTITIAL ADMOB END


}
