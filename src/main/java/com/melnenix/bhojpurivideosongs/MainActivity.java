/*
 * Shows a ViewPager whose adapter makes one list fragment per position, data1 at 0 through data25
 * at 24, so each playlist page is one swipe from the next. The adapter is built with
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the page on screen is resumed while the pager's
 * neighbours stay merely started.
 */
package com.melnenix.bhojpurivideosongs;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnenix.bhojpurivideosongs.Fragments.*;

/** The start: the 25 video-list pages, one at a time, swiping between them. */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        // The adapter needs the support fragment manager, in which it tags each page
        // "android:switcher:" plus the pager id and position, the tag TestHost looks pages up by.
        pager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
    }

    static class PagesAdapter extends FragmentPagerAdapter {

        PagesAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // Must match getItem's cases: positions 0 to 24.
            return 25;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment with this position's tag
            // exists yet, so a page swiped back to keeps its fragment; default catches position
            // 24.
            switch (position) {
                case 0: return new data1();
                case 1: return new data2();
                case 2: return new data3();
                case 3: return new data4();
                case 4: return new data5();
                case 5: return new data6();
                case 6: return new data7();
                case 7: return new data8();
                case 8: return new data9();
                case 9: return new data10();
                case 10: return new data11();
                case 11: return new data12();
                case 12: return new data13();
                case 13: return new data14();
                case 14: return new data15();
                case 15: return new data16();
                case 16: return new data17();
                case 17: return new data18();
                case 18: return new data19();
                case 19: return new data20();
                case 20: return new data21();
                case 21: return new data22();
                case 22: return new data23();
                case 23: return new data24();
                default: return new data25();
            }
        }
    }
}
