/*
 * Loads a web page in a WebView with the account's stored cookies set for the page's host and
 * tracking query parameters added to its URL, and shows load progress on a bar. The cookie list
 * travels through the fragment arguments as JSON strings and is rebuilt in onCreate. onCreateView
 * configures the view and, when asked, clears existing cookies; onActivityCreated then sets
 * cookies and loads the page. Each finished page can have its cookies scraped, and onPause hands
 * scraped and stored cookies to CartManager and optionally writes refreshed login cookie values
 * back through AccountApi.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.account.AccountApi;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CookieModel;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CookieWebFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CookieWebFragment extends AbstractBaseFragment {
    private static final CalvaFenLogger logger = new CalvaFenLogger(CookieWebFragment.class);

    /**
     * Argument keys; newInstance writes them and onCreate reads them back, so both must use the
     * same keys.
     */
    private static final String ARG_URL = "url";
    private static final String ARG_CLEAR_COOKIES = "clearCookies";
    private static final String ARG_COOKIE = "cookieList";
    private static final String ARG_SHOULD_UPDATE_COOKIES = "shouldUpdateLoginCookies";

    private String url;
    private boolean clearCookies;
    private boolean shouldUpdateLoginCookies;
    /**
     * Starts true but onCreate overwrites it from a boolean resource.
     */
    private boolean hasWebCookies = true;
    /**
     * Cookies to send with the page, decoded from the arguments; updateLoginCookies changes their
     * values in place.
     */
    private List<CookieModel> cookies;
    private WebView webView;
    private ProgressBar progressBar;
    private List<String> domainList = Lists.newArrayList();
    /**
     * Cookies read back from the WebView after the last finished page, refilled by
     * storeScrapedCookies.
     */
    private List<CookieModel> scrapedCookies = new ArrayList<>();

    public CookieWebFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param url
     * @return A new instance of fragment CookieWebFragment.
     */
    public static CookieWebFragment newInstance(String url, boolean clearCookies, List<CookieModel> cookies, boolean shouldUpdateLoginCookies) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_CLEAR_COOKIES, clearCookies);
        // Cookies go into the Bundle as a String array of JSON objects; a null list becomes an
        // empty array.
        args.putStringArray(ARG_COOKIE, toJsonArray(cookies));
        args.putBoolean(ARG_SHOULD_UPDATE_COOKIES, shouldUpdateLoginCookies);
        CookieWebFragment fragment = new CookieWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CalvaFenLogger getLogger() {
        return logger;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // Arguments that are missing fall back to an empty Bundle, so the booleans default to
        // false.
        hasWebCookies = getResources().getBoolean(R.bool.hasWebCookiesForHostUrl);
        url = args.getString(ARG_URL);
        clearCookies = args.getBoolean(ARG_CLEAR_COOKIES, false);
        // Decodes the JSON strings back into a new list of CookieModel objects.
        cookies = fromJsonArray(args.getStringArray(ARG_COOKIE));
        shouldUpdateLoginCookies = args.getBoolean(ARG_SHOULD_UPDATE_COOKIES, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_misc_web_view, container, false);
        bindViews(view);
        // The about page is swapped for a local asset file before any settings or loading happen.
        if (url.contains("store.example/about")) {
            url = "file:///android_asset/About Us.html";
        }
        progressBar.setVisibility(View.VISIBLE);
        // The bar starts as a determinate 0 to 100 scale that onProgressChanged fills with
        // percentages.
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(0);

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        final CookieManager cookieManager = CookieManager.getInstance();

        // Removes every WebView cookie and CartManager's cookies before any page loads, so the
        // page starts with only the cookies setCookies adds in onActivityCreated.
        if (clearCookies) {
            cookieManager.removeAllCookie();
            CartManager.clearCookies();
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                logger.debug("Finished loading page: " + url);
                super.onPageFinished(view, url);
                // Loading ends here, so the bar is hidden whatever the outcome.
                progressBar.setVisibility(View.GONE);
                // When the config has a set cart, the cookies of the finished page replace the
                // previously scraped list.
                if (MobileConfigManager.getInstance().getConfig().hasSetCart()) {
                    storeScrapedCookies(cookieManager.getCookie(url), url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Indeterminate until the first onProgressChanged switches it back to a
                // percentage.
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);
                logger.debug("Started: " + url);
                super.onPageStarted(view, url, favicon);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setIndeterminate(false);
                progressBar.setProgress(newProgress);
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs as the user leaves, after the web page had the chance to change the login cookie
        // values.
        if (shouldUpdateLoginCookies) {
            updateLoginCookies();
        }
        if (scrapedCookies != null) {
            // Scraped cookies become pending cookies in CartManager, while the stored list,
            // including any values just updated, is added as cookies.
            CartManager.addPendingCookies(scrapedCookies);
            CartManager.addCookies(cookies);
        }
    }

    /**
     * Reads the WebView's current cookie string for each stored cookie's domain over https and
     * copies the value of the cookie with the same key into the model, then saves the whole list,
     * changed or not.
     */
    private void updateLoginCookies() {
        logger.debug("Updating login cookies");
        Splitter semicolonSplitter = Splitter.on(';').trimResults();
        // Splits only at the first '=', so a value containing '=' stays whole: "sid=a=b" gives key
        // "sid" and value "a=b".
        Splitter equalsSplitter = Splitter.on('=').limit(2);
        CookieManager cookieManager = CookieManager.getInstance();

        for (CookieModel cookieModel : cookies) {
            String rawCookieValue = cookieManager.getCookie("https://" + cookieModel.getDomain());
            // A domain with no cookies in the WebView keeps its stored value.
            if (rawCookieValue == null) {
                continue;
            }
            for (String pair : semicolonSplitter.splitToList(rawCookieValue)) {
                List<String> keyValue = equalsSplitter.splitToList(pair);
                if (keyValue.size() == 2) {
                    String currentKey = keyValue.get(0);
                    String currentValue = keyValue.get(1);
                    if (cookieModel.getKey().equals(currentKey)) {
                        cookieModel.setValue(currentValue);
                    }
                }
            }
        }
        AccountApi.saveCookies(cookies);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cookie sync manager must exist before setCookies calls
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(getActivity());
        CookieManager.getInstance().setAcceptCookie(true);

        // Cookies are set for the host of the final URL before loadUrl, so the first request
        // already carries them; the header map is empty.
        Uri url = addTrackingParams(Uri.parse(this.url));
        HashMap<String, String> headers = Maps.newHashMap();
        setCookies(url.getHost());
        webView.loadUrl(url.toString(), headers);
    }

    private void bindViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        webView = (WebView) view.findViewById(R.id.web_view);
    }

    @SuppressWarnings("deprecation")
    private void setCookies(String urls) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (CookieModel cookie : cookies) {
            // A cookie goes only to the host of its own domain or one below it, so a link to
            // another site gets none of the account's cookies.
            String domain = cookie.getDomain() == null ? "" : cookie.getDomain().replaceFirst("^\\.", "");
            if (urls == null || !(urls.equalsIgnoreCase(domain) || urls.toLowerCase(Locale.US).endsWith("." + domain.toLowerCase(Locale.US)))) {
                continue;
            }
            logger.debug("Adding cookie for url: " + urls);
            cookieManager.setCookie(urls, cookie.getKey() + "=" + cookie.getValue());
            // Flushes after each cookie set.
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Turns a raw Cookie header string such as "a=1; b=2" into models tagged with the page URL as
     * their domain.
     */
    private void storeScrapedCookies(String rawCookies, String currentDomain) {
        if (rawCookies == null || currentDomain == null) {
            return;
        }

        // Only the most recent finished page's cookies are kept; a null input leaves the previous
        // list untouched.
        scrapedCookies.clear();

        String[] parsedCookies = rawCookies.split(";");

        for (String parsedCookie : parsedCookies) {
            parsedCookie = parsedCookie.trim();
            // Parts with no '=' carry no key and are skipped.
            if (!parsedCookie.contains("=")) {
                continue;
            }
            // The key is everything before the first '=', so "b=2" yields key "b" and value "2".
            String key = parsedCookie.substring(0, parsedCookie.indexOf("="));
            String value = parsedCookie.replace(key + "=", "").trim();
            CookieModel cookieModel = new CookieModel();
            cookieModel.setDomain(currentDomain);
            cookieModel.setValue(value);
            cookieModel.setKey(key);
            scrapedCookies.add(cookieModel);
        }
    }

    /**
     * Unless the URL contains "hideDefaultUTM=true", rebuilds its query with the configured
     * tracking parameters first and then the page's own parameters that the config does not name.
     */
    private Uri addTrackingParams(Uri url) {
        if (!url.toString().contains("hideDefaultUTM=true")) {
            url.buildUpon();
            Map<String, String> utmParams = MobileConfigManager.getInstance().getConfig().getTrackingUrlParameters();
            Set<String> existingParams = url.getQueryParameterNames();
            Uri.Builder builder = url.buildUpon().clearQuery();
            for (String key : utmParams.keySet()) {
                builder.appendQueryParameter(key, utmParams.get(key));
            }
            for (String key : existingParams) {
                // A configured key wins over the page's own value, so "?a=1&utm_source=x" with
                // config utm_source=app becomes "?utm_source=app&a=1"; for a repeated name only
                // its first value is kept.
                if (!utmParams.keySet().contains(key)) {
                    builder.appendQueryParameter(key, url.getQueryParameter(key));
                }
            }
            url = builder.build();
        }
        return url;
    }

    private static String[] toJsonArray(List<CookieModel> cookies) {
        String[] result;
        if (cookies == null) {
            result = new String[0];
        } else {
            Gson gson = new Gson();
            List<String> resultList = Lists.newLinkedList();
            for (CookieModel cookie : cookies) {
                resultList.add(gson.toJson(cookie));
            }
            result = resultList.toArray(new String[resultList.size()]);
        }
        return result;
    }

    private static List<CookieModel> fromJsonArray(String[] jsonArray) {
        Gson gson = new Gson();
        List<CookieModel> result = Lists.newLinkedList();
        for (String json : jsonArray) {
            result.add(gson.fromJson(json, CookieModel.class));
        }
        return result;
    }
}
