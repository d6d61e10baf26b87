/*
 * Shows a scrolling list of videos read page by page from a JSON service and opens a player screen
 * for a tapped one, sometimes after an interstitial ad. onCreateView wires the views and starts
 * the first Get_json only when the class-wide list is empty; later pages start from the
 * endless-scroll listener while a next-page token remains. Get_json parses off the main thread,
 * then appends to the shared list and refreshes the adapter. The static list and token outlive
 * each view and instance, so a recreated view shows what was already fetched.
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

@SuppressWarnings("all")
public class data20 extends Fragment {

    /**
     * Static, so all instances of this fragment share one list, which the adapter also holds;
     * nothing here clears it, so it only grows.
     */
    private static ArrayList<Youtube_video_model> MyArray_20 = new ArrayList<>();
    VideoAdapter adapter_video;
    JSONArray items;
    RecyclerView recyclerview;
    /**
     * Static cursor for the next page; the string "null", compared ignoring case, means no further
     * page, both before the first reply and after one without nextPageToken.
     */
    private static String responseToken = "null";
    /**
     * Written on the background thread; when it is null nothing is parsed and error_check keeps
     * its old value.
     */
    private String responseString = "";
    /** Set while the first request runs; a view made again meanwhile waits for it. */
    boolean first_page_loading;
    TextView error;
    /**
     * Stays 0 until a reply without an "error" key arrives; a null or unparsable body leaves it
     * unchanged, so a failed first call shows the error text but a failure after a success does
     * not.
     */
    int error_check;
    ProgressBar progressBar, progressBar_bottom;
    public InterstitialAd Interstitial_admobfire;
    /**
     * Saved so onAdClosed can play the tapped item after the ad.
     */
    int cur_postion;
    RelativeLayout top_arrow;
    /**
     * 0 until this instance's first request finishes or onLoadMore asks for a page; while it is 0,
     * onPreExecute shows the centre progress bar.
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

        // Its unit id is set before Intertestial_ADMOB_Fire, which starts loading at once.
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
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(mLayoutManager);
        // A request begun for an earlier view of this instance is still running, so only the
        // spinner is shown and no second request is sent.
        if (first_page_loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (MyArray_20.isEmpty()) {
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
                if (dy > 0) {
                    top_arrow.setVisibility(View.VISIBLE);
                } else {
                    top_arrow.setVisibility(View.GONE);
                }
            }
        });

        progressBar_bottom.setVisibility(View.GONE);

        // The adapter is given the shared list itself, so videos appended in onPostExecute show
        // up after notifyDataSetChanged.
        adapter_video = new VideoAdapter(getContext(), MyArray_20);
        recyclerview.setAdapter(adapter_video);

        EndlessRecyclerViewScrollListener endless_scroll = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // dialogshow is set before execute because onPreExecute runs inside that call;
                // with it at 1, only the bottom spinner shows.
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

        recyclerview.addOnScrollListener(endless_scroll);

        recyclerview.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerview, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                cur_postion = position;
                // counter_fire lives in Appconstant, so taps here and in data21 add up: taps one
                // to three play at once, and the fourth shows the ad if one is loaded and resets
                // the count, leaving playback to onAdClosed. Without a loaded ad the count is
                // kept, so each later tap plays directly.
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
     * As an inner class, the task reads the fragment's fields at each step, so it updates the
     * widgets and adapter of the latest onCreateView.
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
            if (!responseToken.equalsIgnoreCase("null")) {
                responseString = sh.makeServiceCall(Appconstant.Data20() + "&pageToken=" + responseToken);
            } else {
                responseString = sh.makeServiceCall(Appconstant.Data20());
            }

            try {
                if (responseString != null) {
                    JSONObject jsonObj = new JSONObject(responseString);
                    if (jsonObj.has("error")) {
                        error_check = 0;
                    } else {
                        error_check = 1;
                        // Without nextPageToken the "null" marker returns, which stops onLoadMore
                        // from requesting more.
                        if (jsonObj.has("nextPageToken")) {
                            responseToken = jsonObj.getString("nextPageToken");
                        } else {
                            responseToken = "null";
                        }
                        items = jsonObj.getJSONArray("items");
                        // Items are appended to the existing list, never replacing it. An item
                        // that throws a JSONException is skipped, and the rest are kept.
                        for (int i = 0; i < items.length(); i++) {
                            try {
                                JSONObject c = items.getJSONObject(i);
                                JSONObject snippet = c.getJSONObject("snippet");
                                String video_id = snippet.getJSONObject("resourceId").getString("videoId");
                                String video_name = snippet.getString("title");
                                String video_thumb = snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url");
                                Youtube_video_model model = new Youtube_video_model(video_id, video_name, video_thumb);
                                fetched.add(model);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialogshow = 1;
            first_page_loading = false;
            MyArray_20.addAll(fetched);
            progressBar.setVisibility(View.GONE);
            // A 0 means an error reply, or a failure with no earlier success; fetched is then
            // empty, so the adapter is not notified.
            if (error_check == 0) {
                error.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar_bottom.setVisibility(View.GONE);
            } else {
                // A successful but empty first page still shows the error text.
                if (MyArray_20.isEmpty()) {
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

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }


    /**
     * Turns touches on the list into item taps and long presses through a GestureDetector, without
     * consuming any event.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent return true on a quick
                    // tap's finger-up, which is when onClick fires.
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
                // getChildAdapterPosition can return RecyclerView.NO_POSITION, -1, for a view
                // being removed; playVideo then only logs the failure.
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false leaves scrolling and item views untouched, so onTouchEvent below is
            // never called.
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
     * Starts PlayVideo with the tapped video's id, name, thumbnail and position, plus the videos
     * after it. With five videos and position 1, check_position runs 1 to 5 and only 3, 4 and 5
     * pass, so indices 2 to 4 are sent.
     */
    public void playVideo(int position) {
        try {
            Youtube_video_model my_array_video = MyArray_20.get(position);
            Intent intent = new Intent(getContext(), PlayVideo.class);
            intent.putExtra("video_id", my_array_video.getVIDEO_ID());
            intent.putExtra("Position", position);
            intent.putExtra("video_name", my_array_video.getVIDEO_NAME());
            intent.putExtra("video_thumb", my_array_video.getVIDEO_THUMB());
            int check_position = 0;
            // Pass on only the videos that come after the selected one.
            ArrayList<Youtube_video_model> next_get_Song = new ArrayList<Youtube_video_model>();
            for (Youtube_video_model videoModel : MyArray_20) {
                check_position++;
                if (check_position > position + 1) {
                    next_get_Song.add(videoModel);
                }
            }
            Bundle bundle_data = new Bundle();
            // putParcelableArrayList requires Youtube_video_model to be Parcelable.
            bundle_data.putParcelableArrayList("MyArray", next_get_Song);
            intent.putExtras(bundle_data);
            startActivity(intent);
        } catch (Exception e) {
            // A position outside the list ends here: the error is logged and no screen opens.
            e.printStackTrace();
        }

    }

    /**
     * Attaches the listener that plays the remembered video when an ad closes, then requests the
     * first ad; a failed load is ignored, so taps play directly.
     */
    public void Intertestial_ADMOB_Fire() {
        Interstitial_admobfire.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                playVideo(cur_postion);
                // The next ad is requested as soon as one closes, so one may be ready when the
                // counter next reaches four.
                Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
        // Load ads into Interstitial Ads
        Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
    }
}
