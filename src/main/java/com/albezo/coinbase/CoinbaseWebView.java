/*
 * Activity that shows the OAuth authorization page in a WebView and catches the redirect that
 * carries the code. onCreate enables JavaScript, installs the client and loads the authorize URL.
 * When a page that starts with the configured redirect URI and contains "?code=" begins loading,
 * the client passes the code to AuthManager.exchangeCode with the context saved by
 * PaymentSender.startAuthorization, then closes the activity. Every other page shows a loading
 * spinner until it finishes.
 */
package com.albezo.coinbase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albezo.AlbezoConfig;
import com.albezo.ResourceIds;
import com.albezo.api.AuthManager;
import com.albezo.api.CoinbaseUrls;

@SuppressLint("SetJavaScriptEnabled")
public class CoinbaseWebView extends Activity {
    private WebView webView;

     @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.webview_coinbase_webview);

        webView = (WebView) findViewById(ResourceIds.ViewIds.coinbseWebview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new OAuthWebViewClient());
        webView.loadUrl(CoinbaseUrls.authorizeUrl());
        System.out.println (CoinbaseUrls.authorizeUrl());
    }

    private void showSpinner() {
        findViewById(ResourceIds.ViewIds.spinnerWebView).setVisibility(View.VISIBLE);
        findViewById(ResourceIds.ViewIds.loadingText).setVisibility(View.VISIBLE);
    }

    private void hideSpinner() {
        findViewById(ResourceIds.ViewIds.spinnerWebView).setVisibility(View.GONE);
        findViewById(ResourceIds.ViewIds.loadingText).setVisibility(View.GONE);
    }

   // Loads the authorization pages in the web view. When the redirect URI
   // carrying the code is reached, the code is exchanged and the activity finishes.
    private class OAuthWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every URL itself, so redirects still pass
            // through onPageStarted.
            return false; // not handled
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The URL must contain "?code=", so the code has to be the first query parameter. A
            // redirect that puts another parameter first falls to the spinner branch.
            if (url.startsWith(AlbezoConfig.getRedirectUri()) && url.contains("?code=")) {
                // Post the exchange code call and then finish
                Context context = PaymentSender.getInstance().getAuthContext();
                AuthManager.getInstance().exchangeCode(context, extractCode(url));
                // The activity can finish right away because the exchange runs on its own thread
                // and reports to the saved context, not to this activity.
                CoinbaseWebView.this.finish();
            } else {
                // Show the spinner
                showSpinner();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageStarted shows the spinner and this hides it, so it is visible only while a
            // page is loading.
            hideSpinner();
        }

        private String extractCode(String url) {
            final Uri uri = Uri.parse(url);
            // Returns the decoded value of the first "code" parameter.
            return uri.getQueryParameter("code");
        }
    }
}
