/*
 * Deep link for the url host. The path holds an encoded web address that is opened in
 * WebViewActivity, either with or without login cookies depending on a query flag.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvafen.mobile.consumer.ui.misc.WebViewActivity;
import com.woodcraft.android.R;

public class UrlLink extends DeepLink {
    private final String url;

    private final boolean sendLoginCookies;

    public UrlLink(Uri uri) {
        if (!getResourceType(uri).equalsIgnoreCase("url")) throw new IllegalArgumentException("Resource type isn't url");
        // Uri.decode undoes the Uri.encode in buildPath, so an address containing slashes can
        // travel as a single path segment. For example, "a%2Fb" decodes to "a/b".
        url = Uri.decode(getPathValue(uri));
        if (url == null) throw new IllegalArgumentException("No url");
        // Absent means false. The values "false" and "0", in any case, are false, and any other
        // value present is true.
        sendLoginCookies = uri.getBooleanQueryParameter("shouldSendLoginCookies", false);
    }

    @Override
    public Intent createIntent(Context context) {
        // With cookies, the page is opened through the login variant with the literal "WEB";
        // without them, the plain URL Intent is used.
        return sendLoginCookies ? WebViewActivity.createLoginIntent(context, url, "WEB") : WebViewActivity.createIntentForUrl(context, url);
    }

    @Override
    protected String buildPath() {
        return "url/" + Uri.encode(url);
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_link;
    }

    public String getUrl() {
        return url;
    }
}
