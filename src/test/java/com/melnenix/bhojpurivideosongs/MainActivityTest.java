/*
 * Drives MainActivity under Robolectric against VideoApiServer, fed with generated tab-separated
 * playlists, and checks each page's loading, paging, error text, arrow, taps and ad counter. Most
 * tests start the server through startApi, build the activity, then let TestHost run the main
 * looper until a page has loaded; some pause the pages' background requests to see what happens
 * before any answer reaches the main thread.
 */
package com.melnenix.bhojpurivideosongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnenix.bhojpurivideosongs.Fragments.data1;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import videoapi.VideoApiServer;

/** What the 25 pages do, run through MainActivity against the video API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private VideoApiServer api;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Pages keep their videos and page token in static fields, and counter_fire is static too;
        // all outlive an activity, so without this reset one test's state would carry into the
        // next.
        TestHost.clearLists();
        Appconstant.counter_fire = 0;
    }

    @After
    public void tearDown() {
        if (api != null) {
            api.stop();
        }
    }

    /** Test data: page 1's playlist with pageOne videos (20 a page), every other page's with others. */
    private static String playlists(int pageOne, int others) {
        // Rows are playlist id, video id and title, tab-separated: playlists(45, 2) gives 45 rows
        // for playlist 01, such as id1_3 titled Test 1-3, and 2 for each of the other 24, 93 in
        // all.
        StringBuilder data = new StringBuilder();
        for (int n = 1; n <= 25; n++) {
            for (int v = 1; v <= (n == 1 ? pageOne : others); v++) {
                data.append(String.format("PL_PLACEHOLDER_%02d\tid%d_%d\tTest %d-%d%n", n, n, v, n, v));
            }
        }
        return data.toString();
    }

    private void startApi(String data) throws Exception {
        // TestHost.startApi also sets youtube.api, which Appconstant reads on every URL it builds,
        // so pages made after this reach this server.
        Path file = Files.createTempFile("playlists", ".tsv");
        Files.writeString(file, data);
        api = TestHost.startApi(file);
    }

    /** Starts the app on the test data and waits for page 1 to load. */
    private Fragment startOnPageOne() throws Exception {
        // 45 videos on page 1 make three feed pages of 20, 20 and 5; the other pages get 2 each.
        startApi(playlists(45, 2));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return TestHost.loaded(activity, 0);
    }

    /** The pages' requests wait on a paused executor until the test runs them. */
    private static PausedExecutorService pausedRequests() {
        PausedExecutorService requests = new PausedExecutorService();
        // AsyncTasks started after this run only when the test calls runAll, so a test can move
        // pages before any answer exists.
        ShadowPausedAsyncTask.overrideExecutor(requests);
        return requests;
    }

    private static View view(Fragment page, int id) {
        return page.requireView().findViewById(id);
    }

    private static RecyclerView list(Fragment page) {
        return (RecyclerView) view(page, R.id.recyclerview_videolist);
    }

    private static String row(Fragment page, int child) {
        return ((TextView) list(page).getChildAt(child)).getText().toString();
    }

    private long requestsFor(String playlistId) {
        // The server adds to requests from its own threads, so the list is read under its lock;
        // the trailing & ends the id, since &key= always follows it, so no id matches as another's
        // prefix.
        synchronized (api.requests) {
            return api.requests.stream().filter(q -> q.contains("playlistId=" + playlistId + "&")).count();
        }
    }

    @Test
    public void startShowsThePagerWithTwentyFivePagesAndPageOnesList() throws Exception {
        Fragment page = startOnPageOne();

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(25, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(page instanceof data1);
        assertEquals("Test 1-1", row(page, 0));
        assertEquals(View.GONE, view(page, R.id.error).getVisibility());
    }

    @Test
    public void everyPageShowsItsOwnPlaylist() throws Exception {
        startOnPageOne();
        ViewPager pager = activity.findViewById(R.id.pager);

        for (int position = 0; position < 25; position++) {
            // false jumps straight to the page; position 4, for one, must then show Test 5-1 from
            // playlist 05.
            pager.setCurrentItem(position, false);
            Fragment page = TestHost.loaded(activity, position);
            assertEquals("Test " + (position + 1) + "-1", row(page, 0));
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLastOne() throws Exception {
        Fragment page = startOnPageOne();
        RecyclerView list = list(page);
        assertEquals(20, list.getAdapter().getItemCount());

        // Scrolling far past the end brings the last visible row within five of the 20 rows, so
        // the scroll listener asks for more: bottom spinner on, centre spinner off.
        list.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, view(page, R.id.progressBar_bottom).getVisibility());
        assertEquals(View.GONE, view(page, R.id.progressBar).getVisibility());
        TestHost.waitFor("page 2 of the feed", () -> view(page, R.id.progressBar_bottom).getVisibility() == View.GONE);
        assertEquals(40, list.getAdapter().getItemCount());
        // The second request carries P20, the token the server returned with the first 20 videos.
        assertTrue(api.requests.get(api.requests.size() - 1).contains("&pageToken=P20"));

        list.scrollBy(0, 100000);
        TestHost.waitFor("page 3 of the feed", () -> list.getAdapter().getItemCount() == 45
                && view(page, R.id.progressBar_bottom).getVisibility() == View.GONE);

        // With all 45 shown, a further scroll must show no bottom spinner, and only three requests
        // reach the server for playlist 01.
        list.scrollBy(0, 100000);
        assertEquals(View.GONE, view(page, R.id.progressBar_bottom).getVisibility());
        TestHost.waitFor("the last row", () -> row(page, list.getChildCount() - 1).equals("Test 1-45"));
        assertEquals(3, requestsFor("PL_PLACEHOLDER_01"));
    }

    @Test
    public void anErrorAnswerAndAnEmptyListShowTheErrorText() throws Exception {
        startApi("PL_PLACEHOLDER_02\n"); // page 1's playlist is unknown to the API, page 2's is empty
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The pager makes the current page and its neighbour at once, so positions 0 and 1 load
        // without a swipe; the request count after the loop proves neither asked twice and no
        // third page was made.
        for (int position = 0; position < 2; position++) {
            Fragment page = TestHost.loaded(activity, position);
            assertEquals(View.VISIBLE, view(page, R.id.error).getVisibility());
            assertEquals(0, list(page).getChildCount());
        }
        assertEquals(2, api.requests.size());
    }

    @Test
    public void theCentreSpinnerShowsWhileThePageLoadsAndAnUnreachableApiShowsTheErrorText() throws Exception {
        // Port 0 picks a free port; the socket takes connections into its backlog but never
        // answers, so page 1's request hangs with its centre spinner up and the error text hidden.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("youtube.api", "http://localhost:" + silent.getLocalPort() + "/");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment page = TestHost.page(activity, 0);
        assertEquals(View.VISIBLE, view(page, R.id.progressBar).getVisibility());
        assertEquals(View.GONE, view(page, R.id.error).getVisibility());

        // Closing the socket ends the waiting connection, so the request fails; HttpHandler then
        // returns null and the page must show the error text with no rows.
        silent.close();
        page = TestHost.loaded(activity, 0);
        assertEquals(View.VISIBLE, view(page, R.id.error).getVisibility());
        assertEquals(0, list(page).getChildCount());
    }

    @Test
    public void fetchedVideosReachThePagesListsOnlyOnTheMainThread() throws Exception {
        PausedExecutorService requests = pausedRequests();
        startApi(playlists(2, 2));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int position = 0; position < 25; position++) {
            pager.setCurrentItem(position, false);
        }

        // runAll does every page's request here while the main looper stays idle, so the server
        // has 25 requests yet every static list is still empty; results reach the lists only when
        // TestHost.loaded runs the main looper.
        requests.runAll(); // every page's first load, while the main looper does not run
        assertEquals(25, api.requests.size());
        for (int n = 1; n <= 25; n++) {
            assertEquals(0, TestHost.list(n).size());
        }
        assertEquals("Test 25-1", row(TestHost.loaded(activity, 24), 0));
        for (int n = 1; n <= 25; n++) {
            assertEquals(2, TestHost.list(n).size());
        }
    }

    @Test
    public void aPageViewMadeAgainWhileItsFirstLoadWaitsKeepsTheSpinnerAndAsksOnce() throws Exception {
        PausedExecutorService requests = pausedRequests();
        startApi(playlists(2, 2));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int step = 0; step < 75; step++) { // forward, back and forward: every page's view is made again
            // Steps 0 to 24 visit positions 0 to 24, steps 25 to 49 go back from 24 to 0, steps 50
            // to 74 go forward again, so each view is remade while its first request waits.
            pager.setCurrentItem(step < 25 ? step : step < 50 ? 49 - step : step - 50, false);
        }
        assertEquals(View.VISIBLE, view(TestHost.page(activity, 24), R.id.progressBar).getVisibility());

        requests.runAll();
        assertEquals("Test 25-1", row(TestHost.loaded(activity, 24), 0));
        // One request per page and two videos per list: the remade views neither asked again nor
        // added the answer twice.
        assertEquals(25, api.requests.size());
        for (int n = 1; n <= 25; n++) {
            assertEquals(2, TestHost.list(n).size());
        }
    }

    @Test
    public void aPageMadeAgainByARecreatedActivityGoesOnPagingFromItsStoredList() throws Exception {
        // 21 videos per playlist: a first load of 20, then a second page holding the 21st.
        startApi(playlists(21, 21));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        for (int position = 0; position < 25; position++) {
            pager.setCurrentItem(position, false);
            TestHost.loaded(controller.get(), position);
        }

        // recreate rebuilds the activity and its pages; the static lists and tokens survive, so
        // each page shows its 20 stored videos without a request and its next scroll asks for page
        // 2.
        activity = controller.recreate().get();
        pager = activity.findViewById(R.id.pager);
        for (int position = 0; position < 25; position++) {
            pager.setCurrentItem(position, false);
            RecyclerView list = list(TestHost.loaded(activity, position));
            list.scrollBy(0, 100000);
            TestHost.waitFor("page 2 of feed " + (position + 1), () -> list.getAdapter().getItemCount() == 21);
        }
        // 25 first loads plus 25 second pages; the last request, from page 25, carries the token
        // P20.
        assertEquals(50, api.requests.size());
        assertTrue(api.requests.get(49).contains("&pageToken=P20"));
    }

    @Test
    public void aVideoLackingAFieldIsLeftOutAndTheRestOfItsPageShown() throws Exception {
        // A hand-built answer: three items, the middle one with an empty thumbnails object, so it
        // has no high thumbnail URL.
        String video = "{\"snippet\":{\"title\":\"%s\",\"resourceId\":{\"videoId\":\"%s\"},\"thumbnails\":%s}}";
        String high = "{\"high\":{\"url\":\"https://example.invalid/t.jpg\"}}";
        byte[] body = ("{\"items\":[" + String.format(video, "First", "v1", high) + ","
                + String.format(video, "Deleted video", "v2", "{}") + "," + String.format(video, "Third", "v3", high) + "]}")
                .getBytes(StandardCharsets.UTF_8);
        // Every playlistItems request gets this same answer, whatever its playlist.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/playlistItems", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("youtube.api", "http://localhost:" + server.getAddress().getPort() + "/");
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager pager = activity.findViewById(R.id.pager);
            for (int position = 0; position < 25; position++) {
                pager.setCurrentItem(position, false);
                Fragment page = TestHost.loaded(activity, position);
                assertEquals(2, list(page).getChildCount());
                assertEquals("First", row(page, 0));
                assertEquals("Third", row(page, 1));
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aPageSwipedAwayAndBackShowsItsStoredListWithoutANewRequest() throws Exception {
        Fragment page = startOnPageOne();
        ViewPager pager = activity.findViewById(R.id.pager);
        View firstView = page.requireView();

        // Position 3 lies beyond the neighbours the pager keeps, so page 0's view is destroyed
        // while its fragment remains, as the null view shows.
        pager.setCurrentItem(3, false);
        TestHost.loaded(activity, 3);
        assertNull(page.getView());
        pager.setCurrentItem(0, false);
        page = TestHost.loaded(activity, 0);

        // A new view, yet its rows come from the stored list: one request for playlist 01 in all.
        assertNotSame(firstView, page.requireView());
        assertEquals("Test 1-1", row(page, 0));
        assertEquals(1, requestsFor("PL_PLACEHOLDER_01"));
    }

    @Test
    public void theTopArrowShowsScrollingDownHidesScrollingUpAndATapScrollsToTheTop() throws Exception {
        Fragment page = startOnPageOne();
        RecyclerView list = list(page);
        View arrow = view(page, R.id.top_arrow);
        assertEquals(View.GONE, arrow.getVisibility());

        // The arrow follows the last scroll's direction, not the position: up 40 after down 120
        // hides it while the list is still 80 pixels down.
        list.scrollBy(0, 120);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        list.scrollBy(0, -40);
        assertEquals(View.GONE, arrow.getVisibility());
        list.scrollBy(0, 120);
        assertTrue(list.canScrollVertically(-1));

        arrow.performClick();
        TestHost.waitFor("the top of the list", () -> !list.canScrollVertically(-1));
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void aTapOpensPlayVideoWithTheVideoAndTheOnesAfterIt() throws Exception {
        Fragment page = startOnPageOne();

        // Tapping position 1 must pass the 18 loaded videos after it, positions 2 to 19, so id1_3
        // to id1_20, not the rest of the 45.
        TestHost.tap(list(page), 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideo.class.getName(), started.getComponent().getClassName());
        assertEquals("id1_2", started.getStringExtra("video_id"));
        assertEquals("Test 1-2", started.getStringExtra("video_name"));
        assertEquals(1, started.getIntExtra("Position", -1));
        ArrayList<Youtube_video_model> next = started.getParcelableArrayListExtra("MyArray");
        assertEquals(18, next.size());
        assertEquals("id1_3", next.get(0).getVIDEO_ID());
        assertEquals("id1_20", next.get(17).getVIDEO_ID());
    }

    @Test
    public void theFourthTapShowsTheAdAndPlaysTheTappedVideoWhenItCloses() throws Exception {
        RecyclerView list = list(startOnPageOne());

        for (int position = 0; position < 3; position++) {
            TestHost.tap(list, position);
            assertEquals("id1_" + (position + 1), shadowOf(activity).getNextStartedActivity().getStringExtra("video_id"));
        }
        assertEquals(3, Appconstant.counter_fire);

        // The fourth tap resets counter_fire to 0 and must start PlayVideo for id1_4 exactly once:
        // getNextStartedActivity removes what it returns, so the null after it means no second
        // start.
        TestHost.tap(list, 3);
        assertEquals(0, Appconstant.counter_fire);
        assertEquals("id1_4", shadowOf(activity).getNextStartedActivity().getStringExtra("video_id"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
