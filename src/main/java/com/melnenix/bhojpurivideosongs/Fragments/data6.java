/*
 * Presents a scrolling list of videos whose pages are fetched as JSON in the background and kept
 * in a static list, so a recreated view shows the items already loaded without asking again. The
 * first request starts in onCreateView only when the list is empty and none is running. After
 * that, the endless-scroll listener requests each further page while the static token is not the
 * string "null". Get_json builds the URL from that token, parses the page, and on the UI thread
 * appends the results, notifies the adapter and toggles the spinners and error text. Row taps
 * raise a counter shared through Appconstant: when it reaches four and an interstitial is ready,
 * the ad shows and the tapped video opens after it closes; otherwise PlayVideo starts directly.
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

public class data6 extends Fragment {
    /**
     * Static, so loaded pages outlive this instance; each page is added to its end, and a new view
     * fetches only while it is empty.
     */
    private static ArrayList<Youtube_video_model> MyArray_6 = new ArrayList<>();
    public com.google.android.gms.ads.InterstitialAd Interstitial_admobfire;
    VideoAdapter adapter_video;
    /**
     * Row position remembered on each tap so that onAdClosed can open it later.
     */
    int cur_postion;
    TextView error;
    /**
     * 0 when the server answered with an "error" key, 1 after a normal page. A null response does
     * not change it, so on a new instance it stays 0.
     */
    int error_check;
    JSONArray items;
    ProgressBar progressBar;
    ProgressBar progressBar_bottom;
    RecyclerView recyclerview;
    RelativeLayout top_arrow;
    /**
     * Next-page token, with the literal string "null" meaning there is no token yet or no further
     * page. It is static, so paging continues across instances.
     */
    private static String responseToken = "null";
    private String responseString = "";
    /** Set while the first request runs; a view made again meanwhile waits for it. */
    boolean first_page_loading;
    /**
     * 0 until the first page is handled or onLoadMore runs; onPreExecute shows the centre spinner
     * only while it is 0.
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

        // Each view creates its own interstitial and sets its listener before the first load.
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
        // While a first fetch is running, only its spinner is shown. If the list already has
        // items, nothing is requested and the adapter below shows them.
        if (first_page_loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (MyArray_6.isEmpty()) {
            first_page_loading = true;
            new data6.Get_json().execute();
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
                // The back-to-top arrow is visible only while dy is positive, that is, while
                // scrolling down.
                if (dy > 0) {
                    top_arrow.setVisibility(View.VISIBLE);
                } else {
                    top_arrow.setVisibility(View.GONE);
                }
            }
        });
        progressBar_bottom.setVisibility(View.GONE);
        // The adapter receives the static list; onPostExecute adds to that list and then calls
        // notifyDataSetChanged.
        adapter_video = new VideoAdapter(getContext(), MyArray_6);
        recyclerview.setAdapter(adapter_video);
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(llm) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // With the token at "null", no next page exists, so reaching the end only hides
                // both progress bars.
                if (!responseToken.equalsIgnoreCase("null")) {
                    dialogshow = 1;
                    progressBar.setVisibility(View.GONE);

                    new data6.Get_json().execute();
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
                // Saved so that the ad's close callback plays this row.
                cur_postion = position;
                // Example: the first three taps play at once. On the fourth, a loaded ad resets
                // the counter to 0 and shows; if no ad is ready, the video plays and the counter
                // keeps rising, so each later tap tries the ad again.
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
            // An index outside the list, such as -1 from getChildAdapterPosition, throws here; the
            // catch below swallows it and no activity starts.
            Youtube_video_model video = MyArray_6.get(position);

            Intent intent = new Intent(getContext(), PlayVideo.class);
            intent.putExtra("video_id", video.getVIDEO_ID());
            intent.putExtra("Position", position);
            intent.putExtra("video_name", video.getVIDEO_NAME());
            intent.putExtra("video_thumb", video.getVIDEO_THUMB());
            // Collects only the rows that follow the tapped one. Example: with four items and
            // position 1, countpush goes from 1 to 4 and rows are added when it exceeds 2, which
            // gives indices 2 and 3.
            ArrayList<Youtube_video_model> pushMyArray = new ArrayList<Youtube_video_model>();
            int countpush = 0;
            for (Youtube_video_model song : MyArray_6) {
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
     * Maps touch events on the list to taps and long presses on the row under the finger.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private data6.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final data6.ClickListener clickListener) {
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
            // Each event passes through the detector; it returns true only for the lift that
            // completes a single tap.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never claims the gesture, so the RecyclerView still scrolls.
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

            public void onAdClosed() {
                // The tapped video opens after the ad is dismissed, and the next ad is requested.
                playVideo(cur_postion);
                Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
            }

            public void onAdLeftApplication() {
            }


            public void onAdFailedToLoad(int error) {
            }
        });
        // Starts the first ad load; until it completes, isLoaded is false and taps skip the ad.
        Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
    }

    /**
     * Background page loader; onPostExecute appends the page to the static list. The shared fields
     * are written here and read on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    class Get_json extends AsyncTask<String, String, String> {
        /** Parsed in the background; onPostExecute adds it to the shared list. */
        ArrayList<Youtube_video_model> fetched = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The centre spinner appears only for the first page; later pages show the bottom bar
            // from onLoadMore.
            if (dialogshow == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpHandler sh = new HttpHandler();
            if (!responseToken.equalsIgnoreCase("null")) {
                // A stored token is appended to the URL as a pageToken parameter.
                responseString = sh.makeServiceCall(Appconstant.Data6() + "&pageToken=" + responseToken);
            } else {
                responseString = sh.makeServiceCall(Appconstant.Data6());
            }
            try {
                // On a null response, nothing is parsed and both error_check and the token keep
                // their values.
                if (responseString != null) {
                    JSONObject jsonObj = new JSONObject(responseString);
                    // An "error" key sets the flag to 0 without changing the token.
                    if (jsonObj.has("error")) {
                        error_check = 0;
                    } else {
                        error_check = 1;
                        if (jsonObj.has("nextPageToken")) {
                            // The token advances before item parsing; an item that fails to parse
                            // is skipped and the rest of the page is still read.
                            responseToken = jsonObj.getString("nextPageToken");
                        } else {
                            responseToken = "null";
                        }
                        items = jsonObj.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            try {
                                JSONObject iObject = items.getJSONObject(i);
                                JSONObject snippet = iObject.getJSONObject("snippet");
                                // Each entry needs snippet.resourceId.videoId, title and
                                // thumbnails.high.url; a missing key skips only that entry.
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
                // A body that is not JSON, or one without "items", stops here; entries already
                // parsed stay in fetched.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Later fetches stop using the centre spinner, and views created afterwards no longer
            // wait for the first request.
            dialogshow = 1;
            first_page_loading = false;
            MyArray_6.addAll(fetched);
            progressBar.setVisibility(View.GONE);
            // An error response shows the error view even if earlier pages are on screen.
            if (error_check == 0) {
                error.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar_bottom.setVisibility(View.GONE);
            } else {
                // A successful response that still leaves the list empty shows the error view too.
                if (MyArray_6.isEmpty()) {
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
