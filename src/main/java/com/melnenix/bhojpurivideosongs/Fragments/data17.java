/*
 * Shows a paged list of videos read from the JSON feed at Appconstant.Data17() and opens PlayVideo
 * when a row is tapped. On some taps an interstitial ad is shown first. onCreateView builds the
 * views and starts the first Get_json only when the static list is empty and no first load is
 * running. Each later page is fetched by the endless-scroll listener while the static
 * responseToken is not the string "null". Get_json stores the next token and parses rows in the
 * background, then onPostExecute appends the rows and sets the spinners and error text. Taps pass
 * through RecyclerTouchListener and ClickListener, which count them in Appconstant.counter_fire;
 * when an ad is shown, onAdClosed plays the row saved in cur_postion.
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

public class data17 extends Fragment {

            /**
             * progressBar is the centred spinner used for the first page; progressBar_bottom is
             * shown under the list while a later page loads.
             */
            ProgressBar progressBar,progressBar_bottom;
            JSONArray items;
            /**
             * Set to 0 when the response has an "error" key and to 1 otherwise. A null response
             * leaves it unchanged, so on a new fragment (default 0) the error text is shown.
             */
            int error_check;
            TextView error;
            /**
             * Stays 0 until a request completes or a later page is asked for. onPreExecute shows
             * the centred spinner only while it is 0.
             */
            int dialogshow;
            RecyclerView recyclerview;
            /**
             * Static, so rows outlive this fragment and its views, and a recreated view shows them
             * without fetching again. The adapter wraps this same list, so appends become visible
             * through notifyDataSetChanged.
             */
            private static ArrayList<Youtube_video_model> MyArray_17 = new ArrayList<>();
            VideoAdapter adapter_video;
            /**
             * responseToken holds the next page token, with the literal text "null" meaning no
             * further page. Being static, paging resumes where any earlier instance stopped.
             * responseString keeps the last raw body, or null.
             */
            private static String responseToken = "null", responseString = "";
            /** Set while the first request runs; a view made again meanwhile waits for it. */
            boolean first_page_loading;
            RelativeLayout top_arrow;
            /**
             * Position of the last tapped row, kept so onAdClosed can play it once the ad is
             * dismissed.
             */
            int cur_postion;
            public InterstitialAd Interstitial_admobfire;

            public data17() {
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
                // A fresh interstitial is created and starts loading on every view creation,
                // before any tap can need it.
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

                // There are three cases. If a first load is still running, only the spinner is
                // shown and that task fills the list. If the list is empty and idle, a load
                // starts. If the list already has rows, nothing is fetched and the adapter below
                // shows them.
                if (first_page_loading) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (MyArray_17.isEmpty()) {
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
                        // The arrow shows only while the list moves down (dy > 0) and hides on any
                        // upward or zero scroll.
                        if (dy > 0) {
                            top_arrow.setVisibility(View.VISIBLE);

                        } else {
                            top_arrow.setVisibility(View.GONE);
                        }
                    }

                });
                // The bottom spinner stays hidden here because the first page uses the centred
                // one.
                progressBar_bottom.setVisibility(View.GONE);
                adapter_video = new VideoAdapter(getContext(), MyArray_17);
                recyclerview.setAdapter(adapter_video);

                /**
                 * Here is the Logic of for get load more value in recyclerview listener, which is automatically call, when scrolling at last.
                 */
                EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                        // With the token "null" the last page has been read, so no request is
                        // made. Otherwise dialogshow = 1 keeps onPreExecute from showing the
                        // centred spinner, and the bottom spinner is shown instead.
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

                recyclerview.addOnItemTouchListener(new data17.RecyclerTouchListener(getContext(), recyclerview, new data17.ClickListener() {
                    @SuppressLint("RestrictedApi")
                    @Override
                    public void onClick(View view, final int cur_position) {
                        cur_postion = cur_position;
                        // The counter lives in Appconstant, so taps in other screens that use it
                        // also count. Taps 1 to 3 play at once. Tap 4 shows the ad if it is loaded
                        // and resets the counter to 0, and playback then happens in onAdClosed. If
                        // the ad is not loaded, the counter keeps rising, so every later tap tries
                        // the ad again.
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
             * Sends the tapped row's id, name, thumbnail and position to PlayVideo, along with
             * every row after it. Any exception, such as a position outside the list, is printed
             * and no activity starts.
             */
            public void playVideo(int cur_postion) {
                try {
                    Youtube_video_model get_data = MyArray_17.get(cur_postion);
                    Intent i_play = new Intent(getContext(), PlayVideo.class);
                    i_play.putExtra("video_id", get_data.getVIDEO_ID());
                    i_play.putExtra("Position", cur_postion);
                    i_play.putExtra("video_name", get_data.getVIDEO_NAME());
                    i_play.putExtra("video_thumb", get_data.getVIDEO_THUMB());
                    ArrayList<Youtube_video_model> nextVideos = new ArrayList<>();
                    int counter = 0;
                    for (Youtube_video_model allget_data : MyArray_17) {
                        counter++;
                        // counter is 1-based, so this skips the tapped row and all rows before it.
                        // For position 2 in a 6-row list, rows at indexes 3, 4 and 5 are passed
                        // on.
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
             * Installs the ad listener and requests the first ad. It needs Interstitial_admobfire
             * to be built and given its unit id first, as onCreateView does.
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
                        // After the ad closes, the saved row plays and the next ad is requested,
                        // so a later fourth tap can show one.
                        playVideo(cur_postion);
                        // Code to be executed when when the interstitial ad is closed.
                        Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
                    }
                });
                Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
            }

            /**
             * An AsyncTask runs once, so each page request makes a new instance. As an inner class
             * it reads and writes the fragment's views and fields.
             */
            @SuppressLint("StaticFieldLeak")
            class Get_json extends AsyncTask<String, String, String> {
                /** Parsed in the background; onPostExecute adds it to the shared list. */
                ArrayList<Youtube_video_model> fetched = new ArrayList<>();
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Only requests made before any page has completed show the centred spinner.
                    if (dialogshow == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                protected String doInBackground(String... strings) {
                    HttpHandler sh = new HttpHandler();

                    // Once a token is known, it is appended to the base URL to ask for the
                    // following page; otherwise the first page is fetched.
                    if (!responseToken.equalsIgnoreCase("null")) {
                        responseString = sh.makeServiceCall(Appconstant.Data17() + "&pageToken=" + responseToken);
                    } else
                        responseString = sh.makeServiceCall(Appconstant.Data17());
                    try {
                        // A null body adds no rows and leaves both error_check and responseToken
                        // as they were.
                        if (responseString != null) {
                            JSONObject playlist = new JSONObject(responseString);
                            // A body with "error" yields no rows and keeps the old token, so
                            // onLoadMore may retry the same page.
                            if (playlist.has("error")) {
                                error_check = 0;
                            } else {
                                error_check = 1;
                                if (playlist.has("nextPageToken")) {
                                    // The token is updated before the items are parsed. If a field
                                    // is missing, the JSONException skips that item only, and the
                                    // rest of the page is still read.
                                    responseToken = playlist.getString("nextPageToken");
                                } else
                                    responseToken = "null";
                                // If "items" is missing, the outer catch ends parsing with no
                                // rows, while error_check stays 1 and the token has already moved
                                // on.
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
                                        // Rows are collected on the background thread and appended
                                        // in onPostExecute, where the adapter, which holds the
                                        // same list, is told.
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
                    // This runs on the main thread, so the shared list and views are changed here
                    // rather than in doInBackground.
                    dialogshow = 1;
                    first_page_loading = false;
                    MyArray_17.addAll(fetched);
                    progressBar.setVisibility(View.GONE);
                    if (error_check == 0) {
                        error.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        progressBar_bottom.setVisibility(View.GONE);
                    } else {
                        // When there is no error flag but still no rows at all, the error text is
                        // shown as well.
                        if (MyArray_17.isEmpty()) {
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
             * Turns raw touches on rows into click and long-click callbacks. onSingleTapUp returns
             * true, so the detector reports true on the up event of a tap, which fires onClick.
             * onLongPress reports the row under the finger.
             */
            public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
                private GestureDetector gestureDetector;
                private ClickListener clickListener;

                public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final data17.ClickListener clickListener) {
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
                    // The click fires only when the detector reports a tap over a row.
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1), which
                    // playVideo then catches. Returning false leaves scrolling and row touches to
                    // the RecyclerView.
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
             * Callback that RecyclerTouchListener uses to pass the touched row view and its
             * position to the fragment.
             */
            public interface ClickListener {
                void onClick(View view, int position);

                void onLongClick(View view, int position);
            }

        }
