/*
 * Robolectric tests of app start and the screens reached from it. The areas covered are config
 * loading with its cached fallback, home and story layouts, the drawer, deep links, region choice,
 * the licences and developer settings, the update check, the app rater, feedback, and analytics
 * hits. freshProcess() runs before each test and can also be called mid-test: it clears the config
 * singleton and the update-check timestamps and drains started intents, which simulates a new app
 * process. Most tests launch the main screen and then follow links or drawer clicks, turning each
 * recorded intent into a running screen with start(). The update tests count finished AppUpdate
 * requests through a request-queue listener they add and remove themselves.
 */
package com.calvafen.mobile.consumer.ui.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.calvafen.mobile.consumer.AppTestBase;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.ConfigPagerAdapter;
import com.calvafen.mobile.consumer.account.DevSettings;
import com.calvafen.mobile.consumer.layout.LayoutCache;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.ui.account.ManageAddressesActivity;
import com.calvafen.mobile.consumer.ui.account.ManageCardsActivity;
import com.calvafen.mobile.consumer.ui.account.OrderHistoryActivity;
import com.calvafen.mobile.consumer.ui.checkout.CartActivity;
import com.calvafen.mobile.consumer.ui.login.LoginActivity;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.ui.login.MerchantSignUpActivity;
import com.calvafen.mobile.consumer.ui.product.MultipleProductsActivity;
import com.calvafen.mobile.consumer.ui.product.MyClosetActivity;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.ui.promotion.PromotionDetailActivity;
import com.calvafen.mobile.consumer.ui.search.CategoryBrowseActivity;
import com.calvafen.mobile.consumer.ui.search.ProductInstantSearchActivity;
import com.calvafen.mobile.consumer.ui.store.StoresActivity;
import com.calvafen.mobile.consumer.ui.wishlist.ProductWishlistActivity;
import com.calvafen.mobile.consumer.update.AppUpdateHelper;
import com.calvafen.mobile.consumer.views.VerticalViewPager;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.woodcraft.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StartJobsTest extends AppTestBase {

    /** A new app process: no mobile config in memory, no update check made yet. */
    @Before
    public void freshProcess() throws Exception {
        // A null instance makes the next launch load the config again. The zero timestamps make
        // the update check run as if none had ever happened.
        setStatic(MobileConfigManager.class, "instance", null);
        setStatic(AppUpdateHelper.class, "lastCheckNanos", 0L);
        setStatic(AppUpdateHelper.class, "lastSuggestNanos", 0L);
        // Screens the previous process started but nobody opened die with it: launch() must take
        // the one started once the new config is loaded.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /**
     * Writes a private static field by reflection, using a null target.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Port 0 lets the OS pick a free port. The socket closes when the try block ends, before the
     * URL is used, so nothing is listening at that address.
     */
    private static String deadUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /**
     * The intent the launcher sends: MAIN with the LAUNCHER category, aimed at
     * WaitForMobileConfigActivity.
     */
    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WaitForMobileConfigActivity.class);
    }

    /**
     * Reads the tab titles from the pager's adapter, in page order.
     */
    private static List<String> tabs(MainActivity main) {
        List<String> titles = new ArrayList<>();
        ConfigPagerAdapter adapter = (ConfigPagerAdapter) main.getViewPager().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getPageTitle(i).toString());
        }
        return titles;
    }

    /**
     * Sends a DOWN and an UP at point (10, 10), the UP 50 ms after the DOWN, as raw touch events
     * rather than performClick.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    // ---- 1. Start ----

    @Test
    public void launcherLoadsConfigThenFallsBackToCachedCopy() throws Exception {
        MainActivity main = launch();
        assertEquals(List.of("Home", "Stories", "New In", "Instagram", "Rewards"), tabs(main));
        // The loaded config, with id "MC-1", is also saved in the default preferences under
        // "MobileConfig".
        assertTrue(CalvaFenApplication.getDefaultPreferences().getString("MobileConfig", "").contains("MC-1"));

        // Next start with the backend unreachable: the cached copy builds the same tabs.
        freshProcess();
        DevSettings.Environment.setCustomUrl(deadUrl());
        assertEquals(List.of("Home", "Stories", "New In", "Instagram", "Rewards"), tabs(launch()));
    }

    @Test
    public void launcherShowsRetryWithoutConfigAndRetryWorks() throws Exception {
        // The backend is unreachable and nothing is saved yet, so the waiting screen can only
        // offer a retry.
        DevSettings.Environment.setCustomUrl(deadUrl());
        WaitForMobileConfigActivity wait = start(launcherIntent());
        View retryFrame = wait.findViewById(R.id.bad_network_frame);
        await("retry frame", () -> retryFrame.getVisibility() == View.VISIBLE);
        // While the retry frame shows, the waiting frame is hidden.
        assertEquals(View.GONE, wait.findViewById(R.id.waiting_for_mobile_config_frame).getVisibility());

        // Once the URL points back to the backend, a single retry click starts the main screen.
        DevSettings.Environment.setCustomUrl(backend.baseUrl());
        wait.findViewById(R.id.retry_request_button).performClick();
        MainActivity main = start(nextStarted(wait));
        assertEquals("Home", tabs(main).get(0));
    }

    // ---- 2. Home tab layouts, single layout ----

    @Test
    public void homeTabShowsLayoutCellsAndOpensThem() {
        MainActivity main = launch();
        View pager = main.getViewPager();
        await("home layout", () -> find(pager, "Autumn edit") != null);
        String shown = screenText(pager);
        assertTrue(shown, shown.contains("Autumn edit\nNew season, new layers"));
        // Each product cell shows its name, list price and sale price on consecutive lines.
        assertTrue(shown, shown.contains("Wrap Dress\n$89.00\n$71.20"));
        // Promotion dates are epoch milliseconds shown as month/day: PR1 runs 1 March 2024 to 31 December 2099.
        assertTrue(shown, shown.contains("20% off shirts\n03/01 - 12/31"));
        assertTrue(shown, shown.contains("Autumn Styling Night"));

        // Clicking the promotion's date text opens PromotionDetailActivity, with the promotion
        // passed as JSON in "promo_json".
        click(pager, "03/01 - 12/31");
        Intent promotion = nextStarted(main);
        assertEquals(PromotionDetailActivity.class.getName(), promotion.getComponent().getClassName());
        assertTrue(promotion.getStringExtra("promo_json").contains("\"PromotionID\":\"PR1\""));
    }

    @Test
    public void storyPagesOpenTheirLinksAndALayoutCellOpensSingleLayout() {
        MainActivity main = launch();
        VerticalViewPager story = findStory(main.getViewPager());
        // A tap on the story's first page opens the product "P701".
        tap(story);
        Intent product = nextStarted(main);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("P701", product.getStringExtra("ProductID"));

        // The second page, at index 1, opens a SingleLayoutActivity showing the "WOMEN" layout.
        story.setCurrentItem(1);
        tap(story);
        SingleLayoutActivity single = start(nextStarted(main));
        View content = single.getWindow().getDecorView();
        await("WOMEN layout", () -> screenText(content).contains("Denim Workshop"));
        String shown = screenText(content);
        assertTrue(shown, shown.contains("Wrap Dress\n$89.00\n$71.20\nDenim Jacket\n$129.00\n$99.00"));
        assertTrue(shown, shown.contains("Autumn Styling Night"));
    }

    @Test
    public void storyLayoutThatArrivesAfterItsTabShowsEverySlide() throws Exception {
        launch();
        // A new process keeps the stored config but no layout in memory: the story is fetched.
        setStatic(LayoutCache.class, "instance", null);
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        VerticalViewPager story = findStory(main.getViewPager());
        // All 3 slides must be added once the layout arrives.
        await("story slides", () -> story.getChildCount() == 3);
        // The GIF slide's overlay gives only its x; it shows with no size of its own.
        story.setCurrentItem(2);
        // The third slide, at index 2, shows the story parent's web_view.
        assertEquals(View.VISIBLE, ((View) story.getParent()).findViewById(R.id.web_view).getVisibility());
    }

    /**
     * Depth-first search in child order. Returns the first VerticalViewPager found, or null when
     * the tree has none.
     */
    private static VerticalViewPager findStory(View view) {
        if (view instanceof VerticalViewPager) {
            return (VerticalViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VerticalViewPager found = findStory(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- 3. Drawer ----

    private static String drawer(MainActivity main) {
        return screenText(main.findViewById(R.id.left_drawer));
    }

    /**
     * Signs in as the fixture customer through the drawer's "Sign in" entry and waits for the
     * sign-in screen to finish.
     */
    private void signInFromDrawer(MainActivity main) {
        click(main.findViewById(R.id.left_drawer), "Sign in");
        MerchantSignInActivity signIn = start(nextStarted(main));
        ((EditText) signIn.findViewById(R.id.email)).setText("ada@example.com");
        ((EditText) signIn.findViewById(R.id.password)).setText("secret12");
        signIn.findViewById(R.id.sign_in).performClick();
        await("signed in", signIn::isFinishing);
    }

    @Test
    public void drawerFromConfigFollowsSignInStateAndOpensSubMenu() {
        MainActivity main = launch();
        // drawer text ends each entry with a newline, so equality checks both the entries and
        // their order.
        assertEquals("Home\nShop by category\nFind a store\nSign in\n", drawer(main));

        signInFromDrawer(main);
        // A new launch rebuilds the drawer, which now shows the greeting in place of "Sign in".
        main = launch();
        assertEquals("Home\nShop by category\nFind a store\nHi Ada\n", drawer(main));

        // The greeting opens SettingsActivity with the account submenu, and "Orders" there starts
        // OrderHistoryActivity.
        click(main.findViewById(R.id.left_drawer), "Hi Ada");
        SettingsActivity menu = start(nextStarted(main));
        assertEquals("Orders\nWishlist\nMy closet\nSign out\n", screenText(menu.findViewById(R.id.content_list)));
        click(menu.findViewById(R.id.content_list), "Orders");
        assertEquals(OrderHistoryActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
    }

    @Test
    public void defaultDrawerWithoutConfigMenuFollowsSignInState() throws Exception {
        signInFromDrawer(launch());
        // The config is reloaded without its drawer menu, so the app's default drawer is shown for
        // the signed-in user.
        backend.removeHamburgerMenu();
        freshProcess();
        MainActivity main = launch();
        assertEquals("Home\nSign out\nCategories\nCart\nPayment options\nShipping addresses\nOrder history\n", drawer(main));

        // Signing out updates this same drawer, and the account entries are gone without a
        // relaunch.
        click(main.findViewById(R.id.left_drawer), "Sign out");
        assertEquals("Home\nSign in\nCategories\nCart\n", drawer(main));
        click(main.findViewById(R.id.left_drawer), "Categories");
        assertEquals(CategoryBrowseActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    // ---- 4. Deep links ----

    /** Opens the link the way the system does (a VIEW intent to the launcher) and returns what it starts. */
    private static Intent startedFor(String uri) {
        // createViewIntent wraps the link in a view intent for WaitForMobileConfigActivity, and
        // the intent that screen starts is returned.
        WaitForMobileConfigActivity wait = start(WaitForMobileConfigActivity.createViewIntent(
                RuntimeEnvironment.getApplication(), Uri.parse(uri)));
        return nextStarted(wait);
    }

    private static void assertOpens(Class<?> screen, String uri) {
        // The link is the failure message, so a failed check names the link.
        assertEquals(uri, screen.getName(), startedFor(uri).getComponent().getClassName());
    }

    @Test
    public void deepLinksToContentReachTheirScreens() {
        assertOpens(MainActivity.class, "com.calvafen://main");
        // A host the app does not know still opens the main screen.
        assertOpens(MainActivity.class, "com.calvafen://nosuchhost");
        assertEquals("P101", startedFor("com.calvafen://product/P101").getStringExtra("ProductID"));
        assertOpens(MultipleProductsActivity.class, "com.calvafen://products/P101,P201");
        assertEquals("PR2", startedFor("com.calvafen://promotion/PR2").getStringExtra("PromotionID"));
        assertEquals("EV1", startedFor("com.calvafen://event/EV1").getStringExtra("EventID"));
        assertEquals("shirt", startedFor("com.calvafen://search?productQuery=shirt").getStringExtra("query"));
        // The new search starts, though the launcher screen adds its own extra to its intent.
        ProductInstantSearchActivity search = start(startedFor("com.calvafen://newproductsearch"));
        assertFalse(search.isFinishing());
        assertTrue(startedFor("com.calvafen://scanbarcode").getBooleanExtra("launchBarcodeScan", false));
        assertOpens(CategoryBrowseActivity.class, "com.calvafen://category?parentCategory=Men");
        assertEquals("https://example.com/a", startedFor("com.calvafen://url/" + Uri.encode("https://example.com/a")).getStringExtra("url"));
        assertOpens(WebViewActivity.class, "com.calvafen://youtube/" + Uri.encode("https://www.youtube.com/watch?v=abc"));
        assertOpens(StoresActivity.class, "com.calvafen://storesearch?location=94103");
        // TabNumber is the tab's index in the title list: Instagram is at index 3 and Rewards at 4
        // in Home, Stories, New In, Instagram, Rewards.
        assertEquals(3, startedFor("com.calvafen://instagram").getIntExtra("TabNumber", -1));
        assertEquals(4, startedFor("com.calvafen://loyalty").getIntExtra("TabNumber", -1));

        // A layout that is no tab opens on its own; a tab's layout opens the main screen at that tab.
        assertOpens(SingleLayoutActivity.class, "com.calvafen://layout/WOMEN");
        // "STORY" is a tab's layout, so its single-layout screen starts MainActivity, which then
        // moves to item 1, the Stories tab.
        SingleLayoutActivity single = start(startedFor("com.calvafen://layout/STORY"));
        MainActivity main = start(nextStarted(single));
        await("Stories tab", () -> main.getViewPager().getCurrentItem() == 1);
    }

    @Test
    public void deepLinksToAccountAndAppScreensReachTheirScreens() {
        assertOpens(MerchantSignInActivity.class, "com.calvafen://signin");
        assertOpens(MerchantSignUpActivity.class, "com.calvafen://signup");
        assertOpens(LoginActivity.class, "com.calvafen://signout");
        assertOpens(OrderHistoryActivity.class, "com.calvafen://orderhistory");
        assertOpens(ManageCardsActivity.class, "com.calvafen://paymentoptions");
        assertOpens(ManageAddressesActivity.class, "com.calvafen://shippingoptions");
        assertOpens(ProductWishlistActivity.class, "com.calvafen://wishlist");
        assertOpens(MyClosetActivity.class, "com.calvafen://mycloset");
        assertOpens(CartActivity.class, "com.calvafen://cart");
        assertOpens(NotificationPreferenceActivity.class, "com.calvafen://notifications");
        assertOpens(LicenseActivity.class, "com.calvafen://licenses");
        assertOpens(RegionPickerActivity.class, "com.calvafen://regionpicker");
        // The ratings link shows the rating dialog over the main screen.
        assertOpens(MainActivity.class, "com.calvafen://inappratings");
        // The ratings link starts the main screen and shows the rating dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- 5. Region and language ----

    @Test
    public void pickedRegionAndLanguageAreSavedAndSentAfterRestart() {
        launch();
        RegionPickerActivity picker = start(startedFor("com.calvafen://regionpicker"));
        ListView list = picker.findViewById(R.id.regionView);
        // The test waits for the adapter and both region rows to exist before reading them.
        await("regions", () -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("United States\nCanada\n", screenTexts(list, R.id.country));
        // Row 1 picks the second region, and item 1 in the dialog that follows picks its second
        // language, which gives the locale "fr_CA".
        shadowOf(list).performItemClick(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        picker.findViewById(R.id.apply_button).performClick();

        assertEquals("fr_CA", CalvaFenApplication.getInstance().getLocaleCode());
        assertEquals("CA", CalvaFenApplication.getInstance().getRegionCode());
        // Apply restarts through WaitForMobileConfigActivity. The last config request must then
        // carry the new locale and region.
        WaitForMobileConfigActivity restart = start(nextStarted(picker));
        start(nextStarted(restart));
        JsonObject last = backend.configRequests().get(backend.configRequests().size() - 1);
        assertEquals("fr_CA", last.get("locale").getAsString());
        assertEquals("CA", last.get("region").getAsString());
    }

    /**
     * Collects the text of the view with the given id in each list row, one line per row. Throws
     * ClassCastException if that view is not a TextView.
     */
    private static String screenTexts(ViewGroup list, int id) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append('\n');
        }
        return out.toString();
    }

    // ---- 6. Licences and developer settings ----

    private static LicenseActivity licenses() {
        return start(startedFor("com.calvafen://licenses"));
    }

    /**
     * Clicks the debug button six times and checks that nothing is started. The seventh click
     * opens DevSettingsActivity.
     */
    private static DevSettingsActivity devSettings(LicenseActivity license) {
        View debug = license.getSupportActionBar().getCustomView().findViewById(R.id.debug_mode_button);
        for (int i = 0; i < 6; i++) {
            debug.performClick();
        }
        assertEquals(null, shadowOf(license).getNextStartedActivity());
        debug.performClick();
        return start(nextStarted(license));
    }

    /**
     * Confirming starts a screen, which in turn starts the main screen. Both are started so the
     * new settings take effect before the caller checks them.
     */
    private static MainActivity confirm(DevSettingsActivity dev, String mode, String token) {
        ((EditText) dev.findViewById(R.id.mode_input)).setText(mode);
        ((EditText) dev.findViewById(R.id.token_input)).setText(token);
        dev.findViewById(R.id.confirm_button).performClick();
        return start(nextStarted(start(nextStarted(dev))));
    }

    @Test
    public void licencesOpenDeveloperSettingsThatSwitchStagingAndConfigToken() {
        launch();
        LicenseActivity license = licenses();
        String shown = screenText(license.getWindow().getDecorView());
        assertTrue(shown, shown.contains("CalvaFen Inc ( Production )"));
        assertTrue(shown, shown.contains("1.0 Build 1"));

        // Mode "stage5000" with token "custompdp" loads the config "MC-1-custompdp", and the
        // licences screen then shows Staging.
        confirm(devSettings(license), "stage5000", "custompdp");
        assertEquals("MC-1-custompdp", MobileConfigManager.getInstance().getConfig().getMobileConfigId());
        assertTrue(screenText(licenses().getWindow().getDecorView()).contains("CalvaFen Inc ( Staging )"));
    }

    @Test
    public void developerSettingsRejectBadCodeAndDropAnUnknownToken() {
        launch();
        DevSettingsActivity dev = devSettings(licenses());
        ((EditText) dev.findViewById(R.id.mode_input)).setText("stage5001");
        ((EditText) dev.findViewById(R.id.token_input)).setText("custompdp");
        // "stage5001" is rejected with a toast, and no token is stored.
        dev.findViewById(R.id.confirm_button).performClick();
        assertEquals("Invalid mode", ShadowToast.getTextOfLatestToast());
        assertFalse(DevSettings.getInstance().hasMcToken());

        // The backend refuses the token: the settings are reset and the default config loads.
        confirm(dev, "prod3000", "nosuchtoken");
        // After the backend refuses the token, the app falls back to the default "MC-1" config.
        assertEquals("MC-1", MobileConfigManager.getInstance().getConfig().getMobileConfigId());
        assertFalse(DevSettings.getInstance().hasMcToken());
        List<JsonObject> requests = backend.configRequests();
        // The request before last carried the refused token, and the last request carries no token
        // at all.
        assertEquals("nosuchtoken", requests.get(requests.size() - 2).get("token").getAsString());
        assertFalse(requests.get(requests.size() - 1).has("token"));
    }

    // ---- 7. Update check ----

    private int updateChecks;
    /**
     * Counts finished requests tagged "AppUpdate". The listener is kept in a field so the same
     * instance can be removed afterwards.
     */
    private final RequestQueue.RequestEventListener checkCounter = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && "AppUpdate".equals(request.getTag())) {
            updateChecks++;
        }
    };

    private MainActivity launchAndCheck() {
        // Records the count before launching, then waits until at least one more check has
        // finished.
        int before = updateChecks;
        MainActivity main = launch();
        await("update check", () -> updateChecks > before);
        return main;
    }

    @Test
    public void forcedUpdateOpensForcedUpdateScreen() {
        ApiClient.getRequestQueue().addRequestEventListener(checkCounter);
        // With these versions, the check starts ForcedUpdateActivity and finishes the main screen.
        backend.setAppVersions("3.2.0", "3.0.0");
        MainActivity main = launchAndCheck();
        Intent forced = nextStarted(main);
        assertEquals(ForcedUpdateActivity.class.getName(), forced.getComponent().getClassName());
        assertTrue(main.isFinishing());
        ForcedUpdateActivity screen = start(forced);
        screen.findViewById(R.id.update).performClick();
        // The update button opens the store's details page for the app package.
        assertEquals("market://details?id=com.woodcraft.android", nextStarted(screen).getDataString());
        ApiClient.getRequestQueue().removeRequestEventListener(checkCounter);
    }

    @Test
    public void majorUpdateIsSuggestedOncePer48HoursAndSameVersionDoesNothing() throws Exception {
        ApiClient.getRequestQueue().addRequestEventListener(checkCounter);
        MainActivity main = launchAndCheck();
        // With the backend's default versions, the check shows no dialog and starts nothing.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        backend.setAppVersions("2.0.0", "1.0");
        // Only lastCheckNanos is reset, so the check runs again while the suggestion time stays as
        // recorded.
        setStatic(AppUpdateHelper.class, "lastCheckNanos", 0L);
        launchAndCheck();
        AlertDialog suggestion = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version of the app is available.", shadowOf(suggestion).getMessage().toString());

        setStatic(AppUpdateHelper.class, "lastCheckNanos", 0L);
        launchAndCheck();
        // A third check within 48 hours shows no new dialog, so the latest dialog is still the
        // first suggestion.
        assertSame(suggestion, ShadowAlertDialog.getLatestAlertDialog());
        ApiClient.getRequestQueue().removeRequestEventListener(checkCounter);
    }

    // ---- 8. Rate the app, feedback ----

    @Test
    public void ratingLinkSendsFeedbackToBackend() {
        launch();
        startedFor("com.calvafen://inappratings");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Declining the rating opens the feedback fields. Submitting sends the text and email to
        // the backend.
        dialog.findViewById(R.id.btn_no_leave_feedback).performClick();
        ((EditText) dialog.findViewById(R.id.et_feedback)).setText("Love the stories tab");
        ((EditText) dialog.findViewById(R.id.et_email)).setText("ada@example.com");
        dialog.findViewById(R.id.btn_submit).performClick();
        await("feedback stored", () -> backend.feedback().size() == 1);
        JsonObject sent = backend.feedback().get(0);
        assertEquals("Love the stories tab", sent.get("feedback").getAsString());
        assertEquals("ada@example.com", sent.get("email").getAsString());
        // The feedback also carries the device's app version, "1.0".
        assertEquals("1.0", sent.getAsJsonObject("device").get("appVersion").getAsString());
    }

    @Test
    public void raterAppearsOnFourthScreenAfterFiveLaunches() {
        // Launches six, seven and eight show no dialog, and the rater first appears on the ninth.
        for (int i = 0; i < 5; i++) {
            launch();
        }
        for (int i = 0; i < 3; i++) {
            launch();
            assertEquals(null, ShadowDialog.getLatestDialog());
        }
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- 9. Analytics and crash reporting ----

    @Test
    public void screensAndEventsReachTheConfiguredTrackerAndCrashReporting() {
        // Clears recorded hits so only this test's screen views and events are checked.
        GoogleAnalytics.clearSentHits();
        MainActivity main = launch();
        click(main.findViewById(R.id.left_drawer), "Find a store");
        List<Map<String, String>> hits = GoogleAnalytics.getSentHits();
        // A screenview of Home must reach the tracker "UA-CALVAFEN-1".
        assertTrue(hits.toString(), hits.stream().anyMatch(h -> "UA-CALVAFEN-1".equals(h.get("trackingId"))
                && "Home".equals(h.get("screenName")) && "screenview".equals(h.get("hitType"))));
        // The drawer click must send an event labelled with the store-search link.
        assertTrue(hits.toString(), hits.stream().anyMatch(h -> "event".equals(h.get("hitType"))
                && "com.calvafen://storesearch".equals(h.get("label"))));
        // Crash reporting holds the config id as a key, and the Home screen name among its logged
        // messages.
        assertEquals("MC-1", Crashlytics.getKeys().get("MobileConfigID"));
        assertTrue(Crashlytics.getLoggedMessages().contains("Home"));
    }
}
