/*
 * Checks that Instagram, YouTube and web-page deep links open the right screens once the app holds
 * its mobile config. follow() launches the app, passes a link to WaitForMobileConfigActivity as a
 * VIEW intent and returns the intent that screen starts. Each test either inspects that intent or
 * starts it. loaded() then waits for the WebView's last loaded URL, which the tests compare with
 * the tracking parameters in UTM. reset() clears the YouTube-installed flag and the config manager
 * singleton after each test.
 */
package com.calvafen.mobile.consumer.ui.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;

import com.calvafen.mobile.consumer.AppTestBase;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.Media;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.views.ProductSummaryView;
import com.google.android.youtube.player.YouTubeIntents;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

public class MediaJobsTest extends AppTestBase {
    /**
     * Tracking query the web tests expect straight after the "?", ahead of any parameters the link
     * itself carries.
     */
    private static final String UTM = "utm_campaign=mobileapp&utm_medium=android&utm_source=examplecommerce";

    @After
    public void reset() throws ReflectiveOperationException {
        // Clears the installed flag, so a test that sets it cannot change the next test's YouTube
        // routing.
        YouTubeIntents.setYouTubeInstalled(false);
        // The next test starts like a new process, without this test's mobile config in memory.
        Field instance = MobileConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The intent a link from outside starts, once the app has run (and so holds its mobile config). */
    private static Intent follow(String link) {
        launch();
        WaitForMobileConfigActivity wait = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), WaitForMobileConfigActivity.class));
        return nextStarted(wait);
    }

    /**
     * Returns the first view of the type found under view, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        List<T> found = all(view, type);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String text(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    @Test
    public void instagramTabOpensThePostAndShopsTheLook() {
        // buildActivity(...).setup() creates, starts and resumes the main screen with the link's
        // intent. The controller is kept so the test can pause it.
        ActivityController<MainActivity> tabs = Robolectric.buildActivity(MainActivity.class, follow("com.calvafen://instagram")).setup();
        MainActivity main = tabs.get();
        // The test waits until the current tab's layout id is "IG", the Instagram tab.
        await("the instagram tab", () -> main.getCurrentTabConfig() != null
                && "IG".equals(main.getCurrentTabConfig().getLayoutId()));
        GridView[] grid = new GridView[1];
        // A one-element array lets the lambda keep the grid it finds.
        await("the posts", () -> {
            for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof InstagramListFragment && f.getView() != null) {
                    grid[0] = (GridView) f.getView();
                }
            }
            // all posts in, and the empty next page has ended the loading row
            return grid[0] != null && grid[0].getAdapter().getCount() == 3 && grid[0].getChildCount() == 3;
        });
        // The adapter's item at index 2 is the third post, "M3".
        assertEquals("M3", ((Media) grid[0].getAdapter().getItem(2)).getMediaId());
        // Clicking the second post starts InstagramFeedListActivity.
        grid[0].getChildAt(1).performClick();
        tabs.pause(); // as the system does when the started screen comes up

        InstagramFeedListActivity feed = start(nextStarted(main));
        await("the post with its product", () -> text(feed).contains("Wrap Dress"));
        // The feed screen's text opens with the post's account, caption and like count.
        assertTrue(text(feed), text(feed).startsWith("@calvafen The wrap dress, in red\n342 likes"));
        // The product summary view inside the post opens ProductDetailActivity.
        find(feed.getWindow().getDecorView(), ProductSummaryView.class).performClick();
        ProductDetailActivity pdp = start(nextStarted(feed));
        await("the product page", () -> text(pdp).contains("Midi wrap dress with tie waist."));
    }

    @Test
    public void instagramLinkWithoutItsTabOpensTheFeedScreen() {
        // With the "IG" tab removed from the config, the same link must resolve to
        // InstagramListActivity instead of a tab.
        backend.removeTab("IG");
        Intent feed = follow("com.calvafen://instagram");
        assertEquals(InstagramListActivity.class.getName(), feed.getComponent().getClassName());
        ActivityController<InstagramListActivity> list = Robolectric.buildActivity(InstagramListActivity.class, feed).setup();
        await("the posts", () -> {
            GridView grid = find(list.get().getWindow().getDecorView(), GridView.class);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
        });
        // The screen is taken through pause, stop and destroy so that leaving it runs its cleanup.
        list.pause().stop().destroy(); // leaving the screen empties the shared post cache
    }

    @Test
    public void youTubeLinkPlaysInTheYouTubeAppOrElseInAWebView() {
        String video = "https://www.youtube.com/watch?v=abc123";
        // With the YouTube app reported as installed, the link becomes a VIEW intent on
        // "vnd.youtube:" plus the video id taken from the v parameter.
        YouTubeIntents.setYouTubeInstalled(true);
        Intent player = follow("com.calvafen://youtube/" + Uri.encode(video));
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("vnd.youtube:abc123", player.getDataString());

        YouTubeIntents.setYouTubeInstalled(false);
        WebViewActivity web = start(follow("com.calvafen://youtube/" + Uri.encode(video)));
        // Without the app, the video opens in WebViewActivity, and UTM is placed before the
        // original v parameter.
        assertEquals("https://www.youtube.com/watch?" + UTM + "&v=abc123", loaded(web));
    }

    @Test
    public void urlLinkOpensThePageWithTrackingParameters() {
        WebViewActivity web = start(follow("com.calvafen://url/" + Uri.encode("https://example.com/lookbook?season=autumn")));
        // The link's own query, season=autumn, follows the tracking parameters.
        assertEquals("https://example.com/lookbook?" + UTM + "&season=autumn", loaded(web));
    }

    @Test
    public void urlLinkWithLoginCookiesAsksToSignInThenSendsTheSessionCookie() {
        String account = backend.baseUrl() + "account";
        WebViewActivity web = start(follow("com.calvafen://url/" + Uri.encode(account) + "?shouldSendLoginCookies=true"));
        // The page needs the login, so the screen first shows the sign-in dialog and creates no
        // WebView.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please sign in to continue.", shadowOf(ask).getMessage().toString());
        assertNull(find(web.getWindow().getDecorView(), WebView.class));

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog leads through the sign-in choice back to the same web screen.
        signInThroughChoice(web, nextStarted(web), "ada@example.com", "secret12");

        // After sign-in the same screen loads the backend page with only UTM as its query.
        assertEquals(account + "?" + UTM, loaded(web));
        // The backend page's cookie now starts with the session cookie name.
        assertTrue(CookieManager.getInstance().getCookie(account).startsWith("CalvaFenSession="));

        // Another site's page opens without the account's cookies.
        loaded(start(follow("com.calvafen://url/" + Uri.encode("https://example.com/account") + "?shouldSendLoginCookies=true")));
        assertNull(CookieManager.getInstance().getCookie("https://example.com/account"));
    }

    /**
     * Waits until the screen has a WebView and that view has loaded a URL, then returns the URL.
     */
    private static String loaded(WebViewActivity web) {
        String[] url = new String[1];
        await("the page", () -> {
            WebView view = find(web.getWindow().getDecorView(), WebView.class);
            url[0] = view == null ? null : shadowOf(view).getLastLoadedUrl();
            return url[0] != null;
        });
        return url[0];
    }
}
