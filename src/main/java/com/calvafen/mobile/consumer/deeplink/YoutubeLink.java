/*
 * Deep link for the youtube host. The path holds an encoded video page URL. createIntent plays the
 * video in the standalone YouTube player when the app is installed and otherwise opens the URL in
 * WebViewActivity.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvafen.mobile.consumer.ui.misc.WebViewActivity;
import com.woodcraft.android.R;

public class YoutubeLink extends DeepLink {
    private final String url;

    public YoutubeLink(Uri uri) {
        if (!getResourceType(uri).equalsIgnoreCase("youtube")) throw new IllegalArgumentException("Resource type isn't youtube");
        // Decoded the same way as UrlLink, mirroring the Uri.encode in buildPath.
        this.url = Uri.decode(getPathValue(uri));
        if (url == null) throw new IllegalArgumentException("No url");
    }

    /**
     * When YouTube is installed, the context must be an Activity because it is cast for the player
     * Intent. The API key comes from a string resource.
     */
    @Override
    public Intent createIntent(Context context) {
        // Use the YouTube player when available, otherwise fall back to a web view
        return com.google.android.youtube.player.YouTubeIntents.isYouTubeInstalled(context)
                ? com.google.android.youtube.player.YouTubeStandalonePlayer.createVideoIntent((Activity) context, context.getResources().getString(R.string.apikey_google), getVideoId())
                : WebViewActivity.createIntentForUrl(context, url);
    }

    @Override
    protected String buildPath() {
        return "youtube/" + Uri.encode(url);
    }

    /**
     * The video ID is the v query parameter of the decoded URL. A URL without one gives null.
     */
    public String getVideoId() { return Uri.parse(url).getQueryParameter("v"); }

    /**
     * Applies the constructor's path extraction and decoding to any URL string, without checking
     * its host.
     */
    public static String getPathFromUrl(String url) {
        return Uri.decode(getPathValue(Uri.parse(url)));
    }
}
