/*
 * Opens a deep link when its view is tapped: the stored URI is parsed into a DeepLink at click
 * time, and the intent built from it is started from the given context.
 */
package com.calvafen.mobile.consumer.layout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.calvafen.mobile.consumer.deeplink.DeepLink;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

/**
 * Listens for click events for deep link UI elements on screen to re-route to the specific deep link.
 */
public class DeepLinkClickListener implements View.OnClickListener {
    private final static CalvaFenLogger LOG = new CalvaFenLogger(DeepLinkClickListener.class);

    private final Uri uri;
    private final Context context;

    public DeepLinkClickListener(Context context, Uri uri) {
        this.uri = uri;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Only IllegalArgumentException is caught; it is logged with the URI, and the tap then
        // does nothing.
        try {
            DeepLink link = DeepLink.fromUri(uri);
            Intent intent = link.createIntent(context);
            context.startActivity(intent);
        } catch(IllegalArgumentException ex) {
            LOG.info("Caught illegal argument exception trying to parse deep link uri: " + uri.toString(), ex);
        }
    }

}
