/*
 * Delivers a list of cookie models paired with a URI to the listener.
 */
package com.calvafen.mobile.consumer.account.callback;

import android.net.Uri;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CookieModel;

import java.util.List;

public interface CookieCallback {
    void onCookiesReceived(Uri uri, List<CookieModel> cookieList);
}
