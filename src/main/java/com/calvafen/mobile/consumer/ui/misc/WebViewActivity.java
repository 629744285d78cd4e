package com.calvafen.mobile.consumer.ui.misc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.account.AccountApi;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.login.LoginChecker;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CookieModel;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.woodcraft.android.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Opens a URL in CookieWebFragment, optionally with cookies and after a merchant login prompt.
 */
public class WebViewActivity extends AbstractStyledActivity {
  private static final CalvaFenLogger LOG = new CalvaFenLogger(WebViewActivity.class);
  private String url;
  private List<CookieModel> cookieList;
  private boolean clearCookies;
  private boolean updateLoginCookies;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_misc_web_view);
    Bundle extras = getIntent().getExtras();
    url = extras.getString("url");
    // A missing url shows a generic error and closes the screen.
    if (url == null) {
      LOG.error("Expected URL param but got none!", new IllegalArgumentException());
      ToastUtils.showGenericErrorIn(getApplicationContext());
      finish();
      return;
    }
    LOG.debug(url);
    // createIntentWithScreen always writes this extra, at least as an empty array.
    CookieModel[] array = getIntentExtraArray("cookieList", CookieModel[].class);
    if (array == null) {
      ToastUtils.showGenericError();
      return;
    }
    cookieList = Arrays.asList(array);
    clearCookies = extras.getBoolean("clearCookies");
    updateLoginCookies = extras.getBoolean("updateLoginCookies");

    // If needed, wait for the user to be logged in
    if (updateLoginCookies &&
        AppConfig.isEnabled(AppConfig.ConfigKey.HAS_MERCHANT_LOGIN) &&
        LoginChecker.showLoginPromptIfNeeded(this,
            new Runnable() {

              @Override
              public void run() {
                finish();
              }
            },
            1)) {
      return;
    }

    if (getSupportFragmentManager().findFragmentById(R.id.webview_fragment_area) == null) {
      showWebFragment();
    }

    // Report view to analytics
    Map<String, Object> data = new HashMap<String, Object>();
    data.put("s.prop5", url);
    getActivityTracker().trackWithProperties(
        new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.WEB_LINK, url), data);
  }

  private void showWebFragment() {
    // If we're updating the login, use the account's cookies
    if (updateLoginCookies) {
      // Replaces any cookies from the intent with the account's cookies. They are read here so
      // they reflect a login that has just finished.
      cookieList = AccountApi.getCookies();
    }

    CookieWebFragment fragment = CookieWebFragment.newInstance(url, clearCookies, cookieList,
        updateLoginCookies);

    getSupportFragmentManager().beginTransaction()
        .add(R.id.webview_fragment_area, fragment).commit();
  }

  /**
   * Create an {@link Intent} which displays a webview pointing to the given URL.
   * @param context The context that will make the call to open the dialog.
   * @param url The URL to point the webview to.
   * @param setCookies The cookies to set, if any. Any cookies in this list are set for the URL.
   * @param screen The Analytics screen name for this web view.
   * @return An {@link Intent} which will display the given URL in a webview.
   */
  public static Intent createIntentWithScreen(Context context, String url, boolean clearCookies,
      List<CookieModel> setCookies, String screen, boolean updateLoginCookies) {
    Intent intent = new Intent(context, WebViewActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("clearCookies", clearCookies);
    com.google.gson.Gson gson = new com.google.gson.Gson();
    // A null list becomes empty, so the cookieList extra is always present.
    if (setCookies == null) {
      setCookies = new LinkedList<CookieModel>();
    }
    intent.putExtra("cookieList",
        gson.toJson(setCookies.toArray(new CookieModel[setCookies.size()])));
    intent.putExtra("analyticsScreen", screen);
    intent.putExtra("updateLoginCookies", updateLoginCookies);
    // Takes a snapshot of the cart's coupon codes at the moment the intent is built.
    intent.putExtra("promotionCodes",
        gson.toJson(CartManager.getCouponCodes().toArray(new String[CartManager.getCouponCodes().size()])));
    return intent;
  }

  /**
   * Create an {@link Intent} with a {@code screen} that will prompt the user to login and
   * then open the given {@code url} in a {@link WebViewActivity}.
   * @param context The context that will launch the intent.
   * @param url The URL to open in the {@link WebViewActivity}.
   * @param screen The screen name for analytics.
   * @return An {@link Intent} which will prompt a login then open the given {@code url} in
   * a {@link WebViewActivity}.
   */
  public static Intent createLoginIntent(Context context, String url, String screen) {
    // A login intent always clears cookies and then uses the account's cookies.
    return createIntentWithScreen(context, url, true, null, screen, true);
  }

  @Override
  protected String getScreenName() {
    return getIntent().getExtras().getString("analyticsScreen", "WEB");
  }

  /**
   * Create default intent for a URL with no cookies.
   */
  public static Intent createIntentForUrl(Context context, String url) {
    return createIntentWithScreen(context, url, false, null, "WEB", false);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 1 is the login prompt: result code 1 (signed in) shows the page, and any other
    // result closes the screen.
    if (requestCode == 1) {
      if (resultCode == 1) {
        showWebFragment();
      } else {
        finish();
      }
    }
  }
}
