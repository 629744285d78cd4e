/*
 * Pairs a list of web views with a list of network image views so both can be passed around
 * together.
 */
package com.calvafen.mobile.consumer.layout;

import android.webkit.WebView;

import com.google.common.collect.Lists;
import com.calvafen.mobile.consumer.views.NetworkImageView;

import java.util.List;

public class LoadedViews {
    private final List<WebView> webViews;

    private final List<NetworkImageView> images;

    /**
     * Keeps the given lists themselves; the no-argument form starts with two empty, growable
     * lists.
     */
    public LoadedViews(List<WebView> webViews, List<NetworkImageView> images) {
        this.webViews = webViews;
        this.images = images;
    }

    public LoadedViews() {
        this.webViews = Lists.newArrayList();
        this.images = Lists.newArrayList();
    }

    public List<WebView> getWebViews() {
        return webViews;
    }

    public List<NetworkImageView> getImages() {
        return images;
    }
}
