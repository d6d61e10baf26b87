/*
 * Lists videos from the JSON feed at Appconstant.Data18(), page by page, and starts PlayVideo when
 * a row is tapped, sometimes after an interstitial ad. The rows and the next-page token are
 * static, so any instance of this fragment shares them. A new view fetches only when the list is
 * empty and no first request is running. The scroll listener asks for more pages until the token
 * reads "null". Get_json downloads and parses in the background, then adds the rows and updates
 * the views on the main thread. Every fourth or later tap tries the ad, and the ad's close
 * callback plays the saved row.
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

public class data18 extends Fragment {

        ProgressBar progressBar,progressBar_bottom;
        JSONArray items;
        /**
         * 0 means the last response carried an "error" key, 1 means it did not. With no response
         * at all, it keeps its earlier value.
         */
        int error_check;
        TextView error;
        /**
         * 0 until a request has finished or a later page is requested; onPreExecute checks it
         * before showing the centred spinner.
         */
        int dialogshow;
        RecyclerView recyclerview;
        /**
         * Static, so rows survive recreation of the fragment; the adapter shows this same list,
         * and appends appear after notifyDataSetChanged.
         */
        private static ArrayList<Youtube_video_model> MyArray_18 = new ArrayList<>();
        VideoAdapter adapter_video;
        /**
         * The text "null" in responseToken marks that there is no further page. Both fields are
         * static and shared by all instances.
         */
        private static String responseToken = "null", responseString = "";
        /** Set while the first request runs; a view made again meanwhile waits for it. */
        boolean first_page_loading;
        RelativeLayout top_arrow;
        /**
         * Saved on each tap so the row can still be played after the ad closes.
         */
        int cur_postion;
        public InterstitialAd Interstitial_admobfire;

        public data18() {
            dialogshow = 0;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater layoutInflater,
                                 @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
            View rootView = layoutInflater.inflate(R.layout.datafragment, viewGroup, false);
            Interstitial_admobfire = new InterstitialAd(getContext());
            Interstitial_admobfire.setAdUnitId(Appconstant.Interstitial_admob);
            Intertestial_ADMOB_Fire();
            top_arrow = rootView.findViewById(R.id.top_arrow);
            progressBar_bottom = rootView.findViewById(R.id.progressBar_bottom);
            progressBar_bottom.setIndeterminate(true);
            progressBar = rootView.findViewById(R.id.progressBar);
            progressBar.setIndeterminate(true);
            error = rootView.findViewById(R.id.error);
            recyclerview = rootView.findViewById(R.id.recyclerview_videolist);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerview.setLayoutManager(linearLayoutManager);

            // If a first request is still running, only the spinner is shown. An empty, idle list
            // starts one. Otherwise the cached rows are shown with no fetch.
            if (first_page_loading) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (MyArray_18.isEmpty()) {
                first_page_loading = true;
                new Get_json().execute();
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
                    // dy > 0 is a downward scroll, which shows the jump-to-top arrow; anything
                    // else hides it.
                    if (dy > 0) {
                        top_arrow.setVisibility(View.VISIBLE);

                    } else {
                        top_arrow.setVisibility(View.GONE);
                    }
                }

            });
            progressBar_bottom.setVisibility(View.GONE);
            // The adapter is built over the static list so rows appended by any request become
            // visible.
            adapter_video = new VideoAdapter(getContext(), MyArray_18);
            recyclerview.setAdapter(adapter_video);

            EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    // The token "null" means no page remains, so only the spinners are hidden.
                    // Otherwise the bottom spinner is used, and dialogshow = 1 keeps the centred
                    // one off.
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

            recyclerview.addOnItemTouchListener(new data18.RecyclerTouchListener(getContext(), recyclerview, new data18.ClickListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onClick(View view, final int cur_position) {
                    cur_postion = cur_position;
                    // Appconstant.counter_fire is shared. Below 4, the video plays at once. At 4
                    // or more with a loaded ad, the counter resets and the ad shows, and playback
                    // waits for onAdClosed. Without a loaded ad it plays and the counter keeps
                    // rising.
                    Appconstant.counter_fire++;
                    if (Appconstant.counter_fire >= 4) {
                        if (Interstitial_admobfire.isLoaded()) {
                            Appconstant.counter_fire = 0;
                            Interstitial_admobfire.show();
                        } else {
                            playVideo(cur_position);
                        }
                    } else {
                        playVideo(cur_position);
                    }
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            return rootView;
        }

        /**
         * Builds the PlayVideo intent from the tapped row and packs the rows after it under
         * "MyArray". Exceptions, such as a position of -1 or past the end, are printed and nothing
         * starts.
         */
        public void playVideo(int cur_postion) {
            try {
                Youtube_video_model get_data = MyArray_18.get(cur_postion);
                Intent i_play = new Intent(getContext(), PlayVideo.class);
                i_play.putExtra("video_id", get_data.getVIDEO_ID());
                i_play.putExtra("Position", cur_postion);
                i_play.putExtra("video_name", get_data.getVIDEO_NAME());
                i_play.putExtra("video_thumb", get_data.getVIDEO_THUMB());
                ArrayList<Youtube_video_model> nextVideos = new ArrayList<>();
                int counter = 0;
                for (Youtube_video_model allget_data : MyArray_18) {
                    counter++;
                    // For position 0 in a list of 4, counter values 2 to 4 pass, so indexes 1 to 3
                    // are sent as the next videos.
                    if (counter > (cur_postion + 1))
                        nextVideos.add(allget_data);
                }

                Bundle args = new Bundle();
                args.putParcelableArrayList("MyArray", nextVideos);
                i_play.putExtras(args);

                startActivity(i_play);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Must run after the ad object and its unit id are set. It attaches the listener, then
         * starts the first ad load.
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
                    // Plays the row tapped before the ad, then loads a new ad for the next round.
                    playVideo(cur_postion);
                    // Code to be executed when when the interstitial ad is closed.
                    Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
                }
            });
            Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
        }

        @SuppressLint("StaticFieldLeak")
        class Get_json extends AsyncTask<String, String, String> {
            /** Parsed in the background; onPostExecute adds it to the shared list. */
            ArrayList<Youtube_video_model> fetched = new ArrayList<>();
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The centred spinner is shown only before the first completed request.
                if (dialogshow == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                HttpHandler sh = new HttpHandler();

                // The base URL plus the stored token asks for the next page; without a token the
                // first page is requested.
                if (!responseToken.equalsIgnoreCase("null")) {
                    responseString = sh.makeServiceCall(Appconstant.Data18() + "&pageToken=" + responseToken);
                } else
                    responseString = sh.makeServiceCall(Appconstant.Data18());
                try {
                    // A null body adds nothing and changes neither the token nor error_check.
                    if (responseString != null) {
                        JSONObject playlist = new JSONObject(responseString);
                        // An error response keeps the old token, so the next scroll asks for the
                        // same page again.
                        if (playlist.has("error")) {
                            error_check = 0;
                        } else {
                            error_check = 1;
                            if (playlist.has("nextPageToken")) {
                                // The token advances before parsing; a row that fails to parse is
                                // skipped and the rest of the page is still read.
                                responseToken = playlist.getString("nextPageToken");
                            } else
                                responseToken = "null";
                            // A missing "items" array jumps to the outer catch, leaving no rows
                            // for this page.
                            items = playlist.getJSONArray("items");
                            for (int i = 0; i < items.length(); i++) {
                                try {
                                    JSONObject obj = items.getJSONObject(i);
                                    JSONObject snippet = obj.getJSONObject("snippet");
                                    JSONObject resourceId = snippet.getJSONObject("resourceId");
                                    String vID = resourceId.getString("videoId");
                                    String _title = snippet.getString("title");
                                    JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                                    JSONObject high = thumbnails.getJSONObject("high");
                                    String url = high.getString("url");

                                    Youtube_video_model video = new Youtube_video_model(vID, _title, url);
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

            @Override
            protected void onPostExecute(String result) {
                // On the main thread; the shared list is only added to here, before the adapter is
                // notified.
                dialogshow = 1;
                first_page_loading = false;
                MyArray_18.addAll(fetched);
                progressBar.setVisibility(View.GONE);
                if (error_check == 0) {
                    error.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    progressBar_bottom.setVisibility(View.GONE);
                } else {
                    // No error was reported but the list is still empty, so the error text is
                    // shown.
                    if (MyArray_18.isEmpty()) {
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
         * Converts touches into row taps and long presses. A tap counts when onSingleTapUp returns
         * true for the up event. Long presses are reported through onLongPress.
         */
        public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
            private GestureDetector gestureDetector;
            private ClickListener clickListener;

            public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final data18.ClickListener clickListener) {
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
                // onClick runs only for a detected tap over a row. Returning false lets the
                // RecyclerView handle scrolling and the touches as usual.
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

        /**
         * Callback through which the touch listener passes the touched row view and its adapter
         * position to the fragment.
         */
        public interface ClickListener {
            void onClick(View view, int position);

            void onLongClick(View view, int position);
        }

    }
