package com.melnenix.bhojpurivideosongs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import videoapi.VideoApiServer;

/** The host's part for the tests and the start: the video API stand-in, the main looper, taps. */
final class TestHost {

    private TestHost() {
    }

    /** Starts the video API stand-in on a free local port and points the app at it. */
    static VideoApiServer startApi(Path data) throws IOException {
        // Port 0 takes any free port. The property is set before any activity builds a feed URL.
        VideoApiServer api = new VideoApiServer(0, data);
        System.setProperty("youtube.api", "http://localhost:" + api.port() + "/");
        return api;
    }

    /** Runs the main looper, as the app's own thread would, until the condition holds (at most ten seconds). */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Each round advances the paused main looper's clock by 10 ms and runs what is due, then
        // sleeps 10 ms of real time. A thousand rounds give the ten-second limit.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10); // real time, for the requests' own threads
        }
        fail("timed out waiting for " + what);
    }

    /** The fragment that the pager shows at a position. */
    static Fragment page(MainActivity activity, int position) {
        // The tag FragmentPagerAdapter gives a page. Null until the pager has made that page.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** Waits until the page's first load ended: its centre spinner gone and rows or the error shown. */
    static Fragment loaded(MainActivity activity, int position) throws InterruptedException {
        waitFor("page " + (position + 1), () -> {
            Fragment page = page(activity, position);
            // The view is null before the page is created and after it leaves the pager's kept
            // range.
            if (page == null || page.getView() == null) {
                return false;
            }
            View view = page.getView();
            RecyclerView list = view.findViewById(R.id.recyclerview_videolist);
            // The centre spinner is gone and either rows or the error text show. An empty list
            // alone does not count as loaded.
            return view.findViewById(R.id.progressBar).getVisibility() == View.GONE
                    && (list.getChildCount() > 0 || view.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        });
        return page(activity, position);
    }

    /** A finger's tap on the row at an adapter position: down, then up at once. */
    static void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // no double tap with the last one
        // The row must be laid out: a position off screen has no view holder.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Row bounds are in the list's coordinates, which is what the list's dispatchTouchEvent
        // expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // Up 50 ms after down counts as a tap, not a long press.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** A page's static list (data1 .. data25), which outlives an activity. */
    static List<?> list(int n) throws ReflectiveOperationException {
        // Page n keeps its videos in the static field MyArray_n of class data n.
        return (List<?>) field(n, "MyArray_" + n).get(null);
    }

    /** Empties the 25 pages' static lists and resets their static page tokens, which outlive an activity. */
    static void clearLists() throws ReflectiveOperationException {
        for (int n = 1; n <= 25; n++) {
            list(n).clear();
            // Set to the four-letter string "null", not to a null reference.
            field(n, "responseToken").set(null, "null");
        }
    }

    private static Field field(int n, String name) throws ReflectiveOperationException {
        // Fields are read by class and field name, so renaming a page class or field breaks the
        // tests only at run time.
        Field field = Class.forName("com.melnenix.bhojpurivideosongs.Fragments.data" + n).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
