// Stand-in for the YouTube Android Player API's YouTubeIntents (com.google.android.youtube.player).
// The YouTube app can't run here: it counts as not installed unless a test's own call to
// setYouTubeInstalled says otherwise.
package com.google.android.youtube.player;

import android.content.Context;

public final class YouTubeIntents {
    private static volatile boolean youTubeInstalled = false;

    private YouTubeIntents() {}

    public static boolean isYouTubeInstalled(Context context) {
        return youTubeInstalled;
    }

    /** For tests only: what isYouTubeInstalled answers from now on (false at start). */
    public static void setYouTubeInstalled(boolean installed) {
        youTubeInstalled = installed;
    }
}
