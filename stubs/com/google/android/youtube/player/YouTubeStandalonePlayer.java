// Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer
// (com.google.android.youtube.player): the intent that would play a video in the YouTube app.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {
    public static final String EXTRA_DEVELOPER_KEY = "developer_key";

    private YouTubeStandalonePlayer() {}

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId))
                .putExtra(EXTRA_DEVELOPER_KEY, developerKey);
    }
}
