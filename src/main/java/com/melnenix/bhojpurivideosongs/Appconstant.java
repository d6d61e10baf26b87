package com.melnenix.bhojpurivideosongs;

import com.google.android.gms.ads.AdRequest;

/**
 * Settings shared by the 25 list pages: the feed URL of each page, the interstitial's ad unit and
 * the tap counter that decides when the interstitial is shown.
 */
public class Appconstant {

    /** Placeholder: no real API key ships with the project. */
    private static final String API_KEY = "PLACEHOLDER_API_KEY";

    /** Placeholder ad unit id. */
    public static String Interstitial_admob = "ca-app-pub-0000000000000000/0000000000";

    /** Taps on videos since the interstitial was last shown, counted across all pages. */
    public static int counter_fire = 0;

    /**
     * Each call builds a new request with nothing set on it, so no state is shared between loads.
     */
    public static AdRequest requestLoadAd() {
        return new AdRequest.Builder().build();
    }

    /**
     * The playlistItems URL of the video API for one playlist. It already holds a "?" query, so the
     * pages append "&pageToken=". The API's base address is read from the system property
     * "youtube.api" on each call, so that a run can point it at a stand-in.
     */
    private static String playlistItems(String playlistId) {
        return System.getProperty("youtube.api", "https://www.googleapis.com/youtube/v3/")
                + "playlistItems?part=snippet&maxResults=20&playlistId=" + playlistId + "&key=" + API_KEY;
    }

    /**
     * DataN belongs to page N, which the pager shows at position N-1. The playlist ids must match
     * those the tests write with "PL_PLACEHOLDER_%02d".
     */
    public static String Data1() { return playlistItems("PL_PLACEHOLDER_01"); }
    public static String Data2() { return playlistItems("PL_PLACEHOLDER_02"); }
    public static String Data3() { return playlistItems("PL_PLACEHOLDER_03"); }
    public static String Data4() { return playlistItems("PL_PLACEHOLDER_04"); }
    public static String Data5() { return playlistItems("PL_PLACEHOLDER_05"); }
    public static String Data6() { return playlistItems("PL_PLACEHOLDER_06"); }
    public static String Data7() { return playlistItems("PL_PLACEHOLDER_07"); }
    public static String Data8() { return playlistItems("PL_PLACEHOLDER_08"); }
    public static String Data9() { return playlistItems("PL_PLACEHOLDER_09"); }
    public static String Data10() { return playlistItems("PL_PLACEHOLDER_10"); }
    public static String Data11() { return playlistItems("PL_PLACEHOLDER_11"); }
    public static String Data12() { return playlistItems("PL_PLACEHOLDER_12"); }
    public static String Data13() { return playlistItems("PL_PLACEHOLDER_13"); }
    public static String Data14() { return playlistItems("PL_PLACEHOLDER_14"); }
    public static String Data15() { return playlistItems("PL_PLACEHOLDER_15"); }
    public static String Data16() { return playlistItems("PL_PLACEHOLDER_16"); }
    public static String Data17() { return playlistItems("PL_PLACEHOLDER_17"); }
    public static String Data18() { return playlistItems("PL_PLACEHOLDER_18"); }
    public static String Data19() { return playlistItems("PL_PLACEHOLDER_19"); }
    public static String Data20() { return playlistItems("PL_PLACEHOLDER_20"); }
    public static String Data21() { return playlistItems("PL_PLACEHOLDER_21"); }
    public static String Data22() { return playlistItems("PL_PLACEHOLDER_22"); }
    public static String Data23() { return playlistItems("PL_PLACEHOLDER_23"); }
    public static String Data24() { return playlistItems("PL_PLACEHOLDER_24"); }
    public static String Data25() { return playlistItems("PL_PLACEHOLDER_25"); }
}
