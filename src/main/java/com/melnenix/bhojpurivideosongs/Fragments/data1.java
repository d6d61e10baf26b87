/*
 * Shows a list of videos loaded page by page from a JSON service and opens a player for a tapped
 * item, sometimes after an interstitial ad. onCreateView binds the list to the static MyArray_1
 * and starts Get_json only when that list is empty; the endless scroll listener starts another
 * Get_json while the static responseToken is not the string "null". Get_json parses a page off the
 * main thread, and onPostExecute appends it and refreshes the adapter or shows the error view.
 * Taps reach ClickListener.onClick through RecyclerTouchListener, which calls playVideo directly
 * or shows the ad, whose onAdClosed plays the stored position.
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

public class data1 extends Fragment {
    /**
     * This list is static and shared by every instance of this fragment. The adapter reads it
     * directly, and pages are appended to it on the main thread, in onPostExecute.
     */
    private static ArrayList<Youtube_video_model> MyArray_1 = new ArrayList<>();
    RecyclerView recyclerview;
    RelativeLayout top_arrow;
    ProgressBar progressBar;
    ProgressBar progressBar_bottom;
    TextView error;
    /**
     * Tapped adapter position, kept so that onAdClosed can play the video the user picked once the
     * ad is dismissed.
     */
    int cur_postion;
    public InterstitialAd Interstitial_admobfire;

    VideoAdapter adapter_video;
    /**
     * The literal string "null" means no further page: it is the start value and is set again when
     * a response has no nextPageToken. Being static, it is shared by all instances, like the list
     * it pages.
     */
    private static String responseToken = "null";
    private String responseString = "";
    /** Set while the first request runs; a view made again meanwhile waits for it. */
    boolean first_page_loading;
    JSONArray items;
    /**
     * 1 after a response without an "error" key, 0 after one with it. A null or unparsable
     * response leaves it unchanged, so a failing first request keeps the default 0 and the error
     * view is shown.
     */
    int error_check;
    /**
     * 0 only until this instance's first result or first load-more; while 0, onPreExecute shows
     * the centred progress bar, afterwards paging shows only the bottom one.
     */
    int dialogshow = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.datafragment, container, false);
        Context context = getContext();
        assert context != null;
        Interstitial_admobfire = new InterstitialAd(context);
        Interstitial_admobfire.setAdUnitId(Appconstant.Interstitial_admob);
        Intertestial_ADMOB_Fire();

        top_arrow = layout.findViewById(R.id.top_arrow);
        progressBar_bottom = layout.findViewById(R.id.progressBar_bottom);
        progressBar_bottom.setIndeterminate(true);
        progressBar = layout.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        error = layout.findViewById(R.id.error);
        recyclerview = layout.findViewById(R.id.recyclerview_videolist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(linearLayoutManager);

        // The first page is fetched only while the shared list is empty. On later views the cached
        // items are reused, and paging continues from the stored token, static like the list.
        if (first_page_loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (MyArray_1.isEmpty()) {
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
                // dy is positive while scrolling toward later items, so the jump-to-top arrow
                // shows then; an upward or zero scroll hides it.
                if (dy > 0) {
                    top_arrow.setVisibility(View.VISIBLE);
                } else {
                    top_arrow.setVisibility(View.GONE);
                }
            }
        });
        progressBar_bottom.setVisibility(View.GONE);
        // The adapter reads the static list itself, so onPostExecute only has to append and call
        // notifyDataSetChanged for new rows to appear.
        adapter_video = new VideoAdapter(getContext(), MyArray_1);
        recyclerview.setAdapter(adapter_video);

        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Once a page came back without nextPageToken the token is "null" and reaching the
                // end starts no request; only the bars are hidden.
                if (!responseToken.equalsIgnoreCase("null")) {
                    // Set before execute so onPreExecute leaves the centred bar hidden and only
                    // the bottom bar marks the page load.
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
            public void onClick(View view, final int cur_postion) {
                data1.this.cur_postion = cur_postion;
                // The counter lives in Appconstant. Example, counting from 0: taps one to three
                // play at once; on the fourth, a loaded ad resets it to 0 and is shown, and
                // onAdClosed plays the video; with no ad loaded the video plays and the count
                // keeps rising, so a later tap shows the ad once one is loaded.
                Appconstant.counter_fire++;
                if (Appconstant.counter_fire >= 4) {
                    if (data1.this.Interstitial_admobfire.isLoaded()) {
                        Appconstant.counter_fire = 0;
                        data1.this.Interstitial_admobfire.show();
                    } else {
                        playVideo(cur_postion);
                    }
                } else {
                    playVideo(cur_postion);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return layout;
    }

    public interface ClickListener {
        void onClick(View view, int position);
        void onLongClick(View view, int position);
    }

    /**
     * Turns raw touches into item taps and long presses. Every event is fed to the gesture
     * detector; when it reports a single tap, onClick gets the adapter position of the child under
     * the finger.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {

            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent return true for a tap's up
                    // event, which is what lets onInterceptTouchEvent call onClick.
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
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false leaves the gesture with the list, so it still scrolls and flings
            // normally around taps.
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
     * Starts PlayVideo for the item at position, passing its id, name and thumbnail plus a list of
     * the items after it. A position outside the list, such as -1 for a row without an adapter
     * position, throws from get, is caught and printed, and nothing starts.
     */
    public void playVideo(int position) {

        try {
            Youtube_video_model obj = MyArray_1.get(position);

            Intent intent = new Intent(getContext(), PlayVideo.class);
            intent.putExtra("video_id", obj.getVIDEO_ID());
            intent.putExtra("Position", position);
            intent.putExtra("video_name", obj.getVIDEO_NAME());
            intent.putExtra("video_thumb", obj.getVIDEO_THUMB());

            ArrayList<Youtube_video_model> mVideoYoutube = new ArrayList<>();
            int i;
            i = 0;
            // i counts items from 1, so an item is copied when its index is above position.
            // Example: five items and position 1 give i from 1 to 5, copying i 3, 4 and 5, which
            // are indexes 2, 3 and 4; the last item sends an empty list.
            for (Youtube_video_model song : MyArray_1) {
                i = i + 1;
                if (i > position + 1) {
                    mVideoYoutube.add(song);
                }
            }
            Bundle mbundle = new Bundle();
            mbundle.putParcelableArrayList("MyArray", mVideoYoutube);
            intent.putExtras(mbundle);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only onAdClosed acts: it plays the position stored by the last tap and loads the next ad, so
     * a later qualifying tap can show one again. The final loadAd fetches the first ad for this
     * view.
     */
    public void Intertestial_ADMOB_Fire() {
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
                data1.this.Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
            }
        });
        Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
    }

    /**
     * Inner, not static, so it can update this fragment's views and fields. Each instance runs one
     * request for the page named by responseToken.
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
        protected String doInBackground(String... arg0) {
            HttpHandler sh = new HttpHandler();
            // With a stored token the base URL from Appconstant.Data1() gets a pageToken
            // parameter; with "null" the first page is asked for.
            if (!responseToken.equalsIgnoreCase("null")) {
                responseString = sh.makeServiceCall(Appconstant.Data1() + "&pageToken=" + responseToken);
            } else {
                responseString = sh.makeServiceCall(Appconstant.Data1());
            }

            try {
                // A null response skips parsing, leaving the token and error_check as they were.
                if (responseString != null) {
                    JSONObject jsonObjMain = new JSONObject(responseString);
                    // A response with an "error" key adds no items and keeps the old token, so a
                    // later request repeats the same page.
                    if (jsonObjMain.has("error")) {
                        error_check = 0;
                    } else {
                        error_check = 1;

                        if (jsonObjMain.has("nextPageToken")) {
                            // The token is updated before the items are parsed. An item that fails
                            // to parse is skipped, and the rest of the page is still read.
                            responseToken = jsonObjMain.getString("nextPageToken");
                        } else {
                            responseToken = "null";
                        }
                        // A missing "items" array throws to the outer catch after the token has
                        // already moved on, so that page adds nothing.
                        items = jsonObjMain.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            try {
                                JSONObject item = items.getJSONObject(i);
                                JSONObject snippet = item.getJSONObject("snippet");
                                JSONObject resourceId = snippet.getJSONObject("resourceId");
                                String videoId = resourceId.getString("videoId");
                                String videoTitile = snippet.getString("title");
                                JSONObject thumb = snippet.getJSONObject("thumbnails");
                                JSONObject thumb_high = thumb.getJSONObject("high");
                                String videothumb = thumb_high.getString("url");
                                Youtube_video_model obj = new Youtube_video_model(videoId, videoTitile, videothumb);
                                // Items are collected here and appended to the static list only in
                                // onPostExecute, on the main thread, where the adapter is told.
                                fetched.add(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialogshow = 1;
            first_page_loading = false;
            // After an error response, a null body or a failure before the items loop, fetched is
            // empty and this adds nothing.
            MyArray_1.addAll(fetched);
            progressBar.setVisibility(View.GONE);
            // Error key: the error view shows even if earlier pages are listed. Otherwise the
            // error view shows only while the whole list is still empty, for example a first page
            // with no parsable items, and is hidden once any item exists.
            if (error_check == 0) {
                error.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar_bottom.setVisibility(View.GONE);
            } else {
                if (MyArray_1.isEmpty()) {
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
