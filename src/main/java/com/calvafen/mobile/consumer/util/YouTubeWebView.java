/*
 * Plays a YouTube video in a WebView by loading a small page that uses the YouTube IFrame API.
 * loadVideo reads the v query parameter from the given URL, builds the page around it and passes
 * fullscreen requests from the page to an optional FullscreenVideoHelper. createVideoView wraps
 * loadVideo around a new WebView, and hasVideoId lets callers check a URL first.
 */
package com.calvafen.mobile.consumer.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class YouTubeWebView {
    private static String buildPlayerHtml(String videoId) {
        // Keep only characters valid in a video id so it cannot break out of the script
        if (videoId != null) {
            // For example, abc?x=1 becomes abcx1. A null id stays null and is concatenated into
            // the page as the text null.
            videoId = videoId.replaceAll("[^A-Za-z0-9_-]", "");
        }
        // The player takes the document's client size, and when a video ends (state 0) it is cued
        // again at the start.
        return "<!DOCTYPE html><html><body><style type=\"text/css\"> html, body{overflow: hidden;background: black;margin: 0px;}</style><div id=\"player\"></div><script>var tag=document.createElement('script');tag.src=\"https://www.youtube.com/iframe_api\";var firstScriptTag=document.getElementsByTagName('script')[0];firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);var player;function onYouTubeIframeAPIReady(){player=new YT.Player('player',{height: document.documentElement.clientHeight, width: document.documentElement.clientWidth, videoId: '"
                + videoId
                + "', playerVars:{autohide: 0, controls: 2, showinfo: 0, modestbranding: 0, iv_load_policy: 3}, events:{onStateChange: onStateChange,}});}function onStateChange(event){if (event.data==0){event.target.cueVideoById('"
                + videoId + "', 0);}}</script></body></html>";
    }

    private static String extractVideoId(String url) {
        // For example, a watch URL with ?v=abc gives abc, and a URL without v gives null, which
        // makes hasVideoId false.
        Uri uri = Uri.parse(url);
        // param v will be the video id
        return uri.getQueryParameter("v");
    }

    public static void loadVideo(WebView view, String upstreamUrl,
                                 final com.google.common.base.Optional<FullscreenVideoHelper> fullscreenHelper) {
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // With no helper present, the request goes only to the superclass.
                if (fullscreenHelper.isPresent()) {
                    fullscreenHelper.get().showCustomView(view, callback);
                }
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                if (fullscreenHelper.isPresent()) {
                    fullscreenHelper.get().hideCustomView();
                }
            }
        });
        // JavaScript must be on because the page loads and drives the player by script.
        view.getSettings().setJavaScriptEnabled(true);
        String videoId = extractVideoId(upstreamUrl);
        view.loadData(buildPlayerHtml(videoId), "text/html", "utf-8");
        view.setVerticalScrollBarEnabled(false);
        view.setHorizontalScrollBarEnabled(false);
    }

    public static WebView createVideoView(Activity activity, String upstreamUrl,
                                          final com.google.common.base.Optional<FullscreenVideoHelper> fullscreenHelper) {
        WebView webView = new WebView(activity);
        loadVideo(webView, upstreamUrl, fullscreenHelper);
        return webView;
    }

    public static boolean hasVideoId(String url) {
        return extractVideoId(url) != null;
    }
}
