package com.melnenix.bhojpurivideosongs;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import videoapi.VideoApiServer;

/**
 * The start, in the app's host: the video API stand-in on the shipped data, then MainActivity.
 * Prints the titles that page 1 shows. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The path is relative to the working directory, so this runs from the project root.
        VideoApiServer api = TestHost.startApi(Paths.get("stubs/api/videoapi/playlists.tsv"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Returns once page 1 shows rows or its error text.
            View page = TestHost.loaded(activity, 0).requireView();
            RecyclerView list = page.findViewById(R.id.recyclerview_videolist);
            System.out.println("Page 1 shows:");
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  " + ((TextView) list.getChildAt(i)).getText());
            }
            // When the load failed, the error text is printed instead of titles.
            if (page.findViewById(R.id.error).getVisibility() == View.VISIBLE) {
                System.out.println("  " + ((TextView) page.findViewById(R.id.error)).getText());
            }
        } finally {
            // Stops the server even when the start fails.
            api.stop();
        }
    }
}
