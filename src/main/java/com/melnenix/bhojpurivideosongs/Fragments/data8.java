/*
 * Lists videos page by page from a JSON feed and opens a player for the row the user taps,
 * sometimes showing an interstitial ad first. The static MyArray_8 and responseToken keep the
 * loaded rows and the next-page token across views, so onCreateView fetches page one only when the
 * list is empty and no first request is running. Get_json downloads and parses one page in the
 * background and appends it on the main thread. Scrolling near the end asks for the next page
 * while a token exists. A tap either opens the player through playVideo or shows the ad, and
 * onAdClosed then opens the remembered row.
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

public class data8 extends Fragment {

    RecyclerView recyclerview;
    RelativeLayout top_arrow;
    TextView error;
    ProgressBar progressBar_bottom, progressBar;
    /**
     * Static list shared by every instance of this fragment; a rebuilt view attaches a new adapter
     * to the same rows rather than reloading them.
     */
    private static ArrayList<Youtube_video_model> MyArray_8 = new ArrayList<>();
    VideoAdapter adapter_video;


    /**
     * responseToken uses the string "null" to mean no next page, which is also its starting value,
     * so the first request omits pageToken. responseString holds the latest raw reply.
     */
    private static String responseToken = "null", responseString = "";
    /** Set while the first request runs; a view made again meanwhile waits for it. */
    boolean first_page_loading;
    JSONArray items;

    public InterstitialAd Interstitial_admobfire;


    /**
     * error_check becomes 0 when a reply carries an "error" key and 1 otherwise. cur_postion keeps
     * the tapped row until the ad closes. dialogshow is 0 only before the first page finishes,
     * which is when the centre spinner is used.
     */
    int error_check, cur_postion, dialogshow = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.datafragment, container, false);


        //Interstial AdMob....
        assert getContext() != null;
        // Each view builds its own interstitial; Intertestial_ADMOB_Fire then sets the listener
        // and requests the first ad.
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
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(layoutManager);

        // A running first request just shows the spinner again; an empty list with nothing running
        // starts it; a filled list needs no request.
        if (first_page_loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (MyArray_8.isEmpty()) {
            first_page_loading = true;
            // onPostExecute is posted to the main thread and cannot run before this method
            // finishes, so adapter_video is already set when it does.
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
                // A positive dy means the list moved down, which shows the arrow; any other delta
                // hides it.
                if (dy > 0) {
                    top_arrow.setVisibility(View.VISIBLE);
                } else {
                    top_arrow.setVisibility(View.GONE);
                }

            }
        });

        progressBar_bottom.setVisibility(View.GONE);
        // The adapter holds the shared list, so rows appended by Get_json appear after
        // notifyDataSetChanged.
        adapter_video = new VideoAdapter(getContext(), MyArray_8);
        recyclerview.setAdapter(adapter_video);


        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // Only a stored token triggers another page. Setting dialogshow to 1 first keeps
                // the centre bar hidden, so the bottom bar alone marks the load. Without a token
                // both bars are hidden.
                if (!(responseToken.equalsIgnoreCase("null"))) {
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
            public void onClick(View view, final int position) {
                cur_postion = position;
                // Example of the tap count: the first three taps open the player directly; on the
                // fourth, if an ad is ready, the count returns to 0 and the ad is shown, with
                // playback left to onAdClosed. With no ad ready the count keeps rising and every
                // tap plays until one loads.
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

            public void onLongClick(View view, int position) {
            }
        }));

        return view;

    }


    /**
     * Builds the PlayVideo intent from the tapped row and adds the rows that follow it as a
     * parcelable list. A bad index throws inside the try and is printed, so no activity starts.
     */
    public void playVideo(int position) {

        try {
            Youtube_video_model model = MyArray_8.get(position);
            Intent intent = new Intent(getContext(), PlayVideo.class);
            intent.putExtra("video_id", model.getVIDEO_ID());
            intent.putExtra("Position", position);
            intent.putExtra("video_name", model.getVIDEO_NAME());
            intent.putExtra("video_thumb", model.getVIDEO_THUMB());

            ArrayList<Youtube_video_model> tempArrayList = new ArrayList<>();
            int count = 0;
            for (Youtube_video_model itemBeans : MyArray_8) {
                count++;
                // count runs from 1, so a row passes when its index exceeds position. Example:
                // four rows and position 1 give count 3 and 4, so rows 2 and 3 are kept.
                if (count > (position + 1)) {
                    tempArrayList.add(itemBeans);
                }
            }

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("MyArray", tempArrayList);
            intent.putExtras(bundle);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Feeds each touch on the list to a GestureDetector and reports taps and long presses on the
     * row under the finger through ClickListener.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // true here is what makes the detector's onTouchEvent return true on the up
                    // event of a tap.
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
            // Each event passes through the detector; a click is reported only when it signals a
            // tap and a row is under the touch.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }

            // Never claims the gesture, so the RecyclerView keeps scrolling and its rows keep
            // their own touch handling.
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
     * Fetches one page. doInBackground downloads and parses it into fetched; onPostExecute appends
     * fetched to MyArray_8 and updates the views on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    class Get_json extends AsyncTask<String, String, String> {
        /** Parsed in the background; onPostExecute adds it to the shared list. */
        ArrayList<Youtube_video_model> fetched = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The centre bar appears only for the first request; later pages show the bottom bar
            // from onLoadMore.
            if (dialogshow == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            HttpHandler httpHandler = new HttpHandler();
            // A stored token requests the following page; "null" requests page one from the base
            // request.
            if (!(responseToken.equalsIgnoreCase("null"))) {
                responseString = httpHandler.makeServiceCall(Appconstant.Data8() + "&pageToken=" + responseToken);
            } else {
                responseString = httpHandler.makeServiceCall(Appconstant.Data8());
            }
            try {
                // With a null reply nothing is set, so error_check keeps its last value, which is
                // 0 on the first request and leads to the error text.
                if (responseString != null) {

                    JSONObject jsonObjec = new JSONObject(responseString);

                    if (jsonObjec.has("error")) {
                        error_check = 0;
                    } else {
                        error_check = 1;
                        // The token is saved before the items are parsed, so a reply lacking items
                        // still advances paging, and a reply with no nextPageToken sets "null" so
                        // no further page is requested.
                        if (jsonObjec.has("nextPageToken")) {
                            responseToken = jsonObjec.getString("nextPageToken");
                        } else {
                            responseToken = "null";
                        }
                        items = jsonObjec.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            // Every field in this path must exist. Otherwise the JSONException
                            // skips this item, and the rest of the page is still read.
                            try {
                                JSONObject snippet = items.getJSONObject(i).getJSONObject("snippet");
                                JSONObject ref = snippet.getJSONObject("resourceId");
                                String id = ref.getString("videoId");
                                String videoName = snippet.getString("title");
                                JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                                JSONObject high = thumbnails.getJSONObject("high");
                                String video_thumb = high.getString("url");

                                Youtube_video_model model = new Youtube_video_model(id, videoName, video_thumb);
                                fetched.add(model);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Nothing reads the return value; results travel through fetched and the fields set
            // above.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // After this, onPreExecute leaves the centre bar hidden and a recreated view no longer
            // treats the first page as loading.
            dialogshow = 1;
            first_page_loading = false;
            // Appended before any check, so rows from a good page are kept whatever follows; an
            // error reply leaves fetched empty.
            MyArray_8.addAll(fetched);
            progressBar.setVisibility(View.GONE);

            // An error reply shows the error text. Otherwise the text appears only when the list
            // has no rows at all, and notifyDataSetChanged runs only when it has some.
            if (error_check == 0) {
                error.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar_bottom.setVisibility(View.GONE);
            } else {
                if (MyArray_8.isEmpty()) {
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
     * Attaches the ad listener and loads the first ad; Interstitial_admobfire must already exist
     * with its ad unit id, which onCreateView sets first.
     */
    public void Intertestial_ADMOB_Fire() {

        Interstitial_admobfire.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // The tap that opened the ad did not play its row, so it plays here, and another
                // ad is requested for the next fourth tap.
                playVideo(cur_postion);
                Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());
            }
        });
        Interstitial_admobfire.loadAd(Appconstant.requestLoadAd());

    }


}
