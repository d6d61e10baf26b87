/*
 * Starts PlayVideo with an intent built by hand with the keys a list page sends, then checks that
 * the chosen video plays, that the two following videos are listed in order, and that tapping one
 * loads its embed URL and title in the same activity.
 */
package com.melnenix.bhojpurivideosongs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {

    @Test
    public void playsTheChosenVideoListsTheNextOnesAndPlaysATappedOne() {
        ArrayList<Youtube_video_model> next = new ArrayList<>();
        next.add(new Youtube_video_model("vidB", "Second song", "https://example.invalid/b.jpg"));
        next.add(new Youtube_video_model("vidC", "Third song", "https://example.invalid/c.jpg"));
        // Position and video_thumb ride along as well, but PlayVideo's onCreate reads only
        // video_id, video_name and MyArray.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideo.class)
                .putExtra("video_id", "vidA")
                .putExtra("Position", 0)
                .putExtra("video_name", "First song")
                .putExtra("video_thumb", "https://example.invalid/a.jpg")
                .putParcelableArrayListExtra("MyArray", next);
        PlayVideo activity = Robolectric.buildActivity(PlayVideo.class, intent).setup().get();

        WebView web = activity.findViewById(R.id.webview);
        TextView title = activity.findViewById(R.id.video_title);
        // The shadow records the last URL given to loadUrl, which play builds from the id.
        assertEquals("https://www.youtube.com/embed/vidA", shadowOf(web).getLastLoadedUrl());
        assertEquals("First song", title.getText().toString());

        RecyclerView list = activity.findViewById(R.id.next_videos);
        // Both rows fit on screen, so both are laid-out children.
        assertEquals(2, list.getChildCount());
        assertEquals("Second song", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Third song", ((TextView) list.getChildAt(1)).getText().toString());

        // Adapter position 1 is index 1 of next, vidC.
        TestHost.tap(list, 1);
        assertEquals("https://www.youtube.com/embed/vidC", shadowOf(web).getLastLoadedUrl());
        assertEquals("Third song", title.getText().toString());
    }
}
