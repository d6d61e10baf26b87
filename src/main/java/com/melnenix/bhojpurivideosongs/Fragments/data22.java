/*
 * Shows a scrolling list of videos read page by page from a JSON service, and opens a player
 * screen for the tapped row, sometimes after an interstitial ad. The video list and the page token
 * are static, so they outlive both the view and the fragment instance. onCreateView starts the
 * first Get_json only when that list is empty and no first load is running. Get_json fetches one
 * page on a background thread and stores the next page token, then appends the parsed items and
 * refreshes the adapter; scrolling near the end starts another Get_json while a token remains.
 * Taps reach playVideo through RecyclerTouchListener, either at once or from the ad's close
 * callback.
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

public class data22 extends Fragment {

    /**
     * Because the list is static, a recreated view shows items loaded earlier without a new
     * request. The adapter is bound to this same list object, so Get_json's addAll followed by
     * notifyDataSetChanged is what updates the screen.
     */
    private  static ArrayList<Youtube_video_model> MyArray_22 = new ArrayList<Youtube_video_model>();
    ProgressBar progressBar, progressBar_bottom;
    /**
     * Made visible when the service answers with an "error" object, or when a successful page
     * still leaves the whole list empty.
     */
    TextView error;

    RecyclerView recyclerview;

    /**
     * Item array of the last page read; it is written and read only on the background thread.
     */
    JSONArray items;
    /**
     * Set to 1 after a response without an "error" key and 0 after one with it; it starts at 0,
     * and a null response leaves the earlier value in place.
     */
    int error_check;

    /**
     * Created again on every onCreateView; its listener opens the deferred video when the ad is
     * closed.
     */
    public InterstitialAd Interstitial_admobfire;

    VideoAdapter adapter_video;
    /**
     * Row index of the last tap, kept so onAdClosed can open the same video after the ad.
     */
    int cur_postion;
    RelativeLayout top_arrow;

    // "null" means there is no further page to load
    private static String responseToken = "null";
    /**
     * Raw body of the last request; when makeServiceCall returns null, parsing is skipped
     * entirely.
     */
    private String responseString = "";
    /** Set while the first request runs; a view made again meanwhile waits for it. */
    boolean first_page_loading;
    /**
     * Stays 0 until the first Get_json finishes, so onPreExecute shows the centre spinner only for
     * the first page; later pages show only the bottom bar.
     */
    int dialogshow = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.datafragment, container, false);

//main Ad***************************************************
        Interstitial_admobfire = new InterstitialAd(getContext());
        Interstitial_admobfire.setAdUnitId(Appconstant.Interstitial_admob);
        // This comes after setAdUnitId because Intertestial_ADMOB_Fire starts loading an ad
        // straight away.
        Intertestial_ADMOB_Fire();

        top_arrow = rootView.findViewById(R.id.top_arrow);

        progressBar_bottom = rootView.findViewById(R.id.progressBar_bottom);
        progressBar_bottom.setIndeterminate(true);

        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);

        error = rootView.findViewById(R.id.error);
        recyclerview = rootView.findViewById(R.id.recyclerview_videolist);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(layoutManager);

        // There are three cases. A first load still running from an earlier view only shows the
        // spinner, and an empty list with nothing running starts page one. A filled list is shown
        // as it is, with no request.
        if (first_page_loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (MyArray_22.isEmpty()) {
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

        // Shows the jump-to-top arrow while the list scrolls down (dy > 0), and hides it on any
        // upward or zero movement.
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
        adapter_video = new VideoAdapter(getContext(), MyArray_22);
        recyclerview.setAdapter(adapter_video);

        // The helper calls onLoadMore near the end of the list. Any token other than "null" means
        // the last page named a next one, so another Get_json runs; otherwise both bars are just
        // hidden.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                if (!responseToken.equalsIgnoreCase("null")) {
                    // Set before execute so that onPreExecute skips the centre spinner for this
                    // later page.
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
        recyclerview.addOnItemTouchListener(new data22.RecyclerTouchListener(getContext(), recyclerview, new data22.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                cur_postion = position;

                // counter_fire is held in Appconstant, so taps here and in data23 count together.
                // For example, at 3 a tap makes it 4: if the ad is loaded, the count resets to 0
                // and the ad shows, with playVideo running later from onAdClosed. If the ad is not
                // loaded, the count stays at 4 or more and the video opens now, so the next tap
                // tries the ad again.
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


        return rootView;
    }

    /**
     * Reads the fragment's fields and the static list directly. Parsing happens on the background
     * thread; appending, and telling the adapter, in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    class Get_json extends AsyncTask<String, String, String> {
        /** Parsed in the background; onPostExecute adds it to the shared list. */
        ArrayList<Youtube_video_model> fetched = new ArrayList<>();
        /**
         * Runs on the main thread before the request; only the first page shows the centre
         * spinner.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialogshow == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Always returns null; the outcome reaches onPostExecute through fetched, error_check and
         * the static responseToken.
         */
        @Override
        protected String doInBackground(String... params) {
            {
                HttpHandler sh = new HttpHandler();

                // The literal string "null" means no token is held, so the base address is used;
                // any other value is sent as pageToken to ask for the page after the last one
                // read.
                if (!responseToken.equalsIgnoreCase("null")) {
                    responseString = sh.makeServiceCall(Appconstant.Data22() + "&pageToken=" + responseToken);
                } else {
                    responseString = sh.makeServiceCall(Appconstant.Data22());
                }

                try {
                    // A null body skips all parsing, so fetched stays empty while error_check and
                    // responseToken keep their earlier values.
                    if (responseString != null) {
                        JSONObject jsonObj = new JSONObject(responseString);
                        if (jsonObj.has("error")) {
                            error_check = 0;
                        } else {
                            error_check = 1;

                            // The token is stored before the items are read, so a page whose
                            // "items" fail to parse still moves on. A page without nextPageToken
                            // sets "null", which stops onLoadMore from asking again.
                            if (jsonObj.has("nextPageToken")) {
                                responseToken = jsonObj.getString("nextPageToken");
                            } else {
                                responseToken = "null";
                            }

                            // A missing "items" array throws to the outer catch and leaves fetched
                            // empty, although error_check is already 1.
                            items = jsonObj.getJSONArray("items");

                            // Every item must have snippet.resourceId.videoId, title and
                            // thumbnails.high.url. A missing key throws, which skips that item, but
                            // the rest of the page is still read.
                            for (int j = 0; j < items.length(); j++) {
                                try {
                                    JSONObject jSonData = items.getJSONObject(j);

                                    JSONObject snippet = jSonData.getJSONObject("snippet");

                                    JSONObject jSonresourceId = snippet.getJSONObject("resourceId");
                                    String videoid = jSonresourceId.getString("videoId");
                                    String videoname = snippet.getString("title");

                                    JSONObject jSonThumbnails = snippet.getJSONObject("thumbnails");
                                    JSONObject jSonHigh = jSonThumbnails.getJSONObject("high");
                                    String videothumb = jSonHigh.getString("url");

                                    Youtube_video_model video = new Youtube_video_model(videoid, videoname, videothumb);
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
        }

        /**
         * Runs on the main thread, which is the only place the shared list is changed while the
         * adapter reads it.
         */
        @Override
        protected void onPostExecute(String result) {
            // Clearing first_page_loading lets a later onCreateView decide again from the size of
            // the list.
            dialogshow = 1;
            first_page_loading = false;
            MyArray_22.addAll(fetched);
            progressBar.setVisibility(View.GONE);
            // An error response shows the error text even when earlier pages are already in the
            // list.
            if (error_check == 0) {
                error.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar_bottom.setVisibility(View.GONE);
            } else {
                // This checks the whole list, not just this page, so a page that adds nothing to a
                // filled list keeps the error hidden.
                if (MyArray_22.isEmpty()) {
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
     * Opens PlayVideo with the tapped item and, under "MyArray", every later item in list order.
     * For example, with 6 items and position 2, count runs from 1 to 6 and only 4, 5 and 6 pass
     * count > 3, which gives indices 3 to 5. Any exception, such as a position outside the list,
     * is printed and no screen opens.
     */
    public void playVideo(int position) {
        try {
            Youtube_video_model videoModel = MyArray_22.get(position);
            Intent intent = new Intent(getContext(), PlayVideo.class);
            intent.putExtra("video_id", videoModel.getVIDEO_ID());
            intent.putExtra("Position", position);
            intent.putExtra("video_name", videoModel.getVIDEO_NAME());
            intent.putExtra("video_thumb", videoModel.getVIDEO_THUMB());
            ArrayList< Youtube_video_model> relatedList = new ArrayList<Youtube_video_model>();
            int count = 0;
            for (Youtube_video_model video : MyArray_22) {
                count++;
                if (count > position + 1)
                    relatedList.add(video);
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("MyArray", relatedList);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //admob fire
    public void Intertestial_ADMOB_Fire() {
        // Only onAdClosed acts. It opens the video the tap deferred and requests a fresh ad, so a
        // later counted tap can show one.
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
                Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
            }
        });
        // Starts the first load; isLoaded stays false until the ad arrives, so taps made before
        // then open videos directly.
        Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());

    }

    //Main for Recycler click and longclick
    public interface ClickListener {
        /**
         * For taps, position comes from getChildAdapterPosition; for long presses it comes from
         * getChildPosition.
         */
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Turns touches on rows into ClickListener calls without consuming them, so the list still
     * scrolls normally.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private data22.ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recycleView, data22.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report true on the
                    // finger-up event of a tap, and that is the event that fires onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Finds the row under the press point; a press between rows finds no child and
                    // is ignored.
                    View child = recycleView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recycleView.getChildPosition(child));
                    }
                }
            });

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            // Because && stops early, the detector only sees events that land over a row. The
            // click fires on the event for which the detector reports a completed tap.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Never intercepts, so scrolling and the rows' own touch handling carry on as usual.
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
