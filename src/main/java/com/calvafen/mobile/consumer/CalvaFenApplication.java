package com.calvafen.mobile.consumer;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.albezo.AlbezoConfig;
import com.braintreepayments.api.AndroidPay;
import com.braintreepayments.api.BraintreeFragment;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.account.GcmRegistration;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigLayout;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.model.AddressItem;
import com.calvafen.mobile.consumer.model.PaymentCardItem;
import com.calvafen.mobile.consumer.model.SessionInfo;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CookieModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerProfileModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyActivityModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyProfileModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyRewardsModel;
import com.calvafen.mobile.consumer.util.ErrorReporter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The application object. It does the start-up work and holds the state of the running session:
 * the signed-in customer, the account lists, the analytics tracker and the device facts sent to
 * the backend. Values that must outlive the process live in the default preferences.
 */
public class CalvaFenApplication extends Application {

    /**
     * Read at class load by BuildFlags users such as ErrorReporter and CalvaFenLogger, so onCreate
     * sets it before anything logs.
     */
    public static boolean isDebuggable = false;

    private static final String LOCALE_KEY = "DevSettingsController.locale";
    private static final String REGION_KEY = "DevSettingsController.region";
    private static final String INSTALLATION_ID_KEY = "InstallationID";

    private static CalvaFenApplication instance;

    /**
     * Last known position as "latitude,longitude", written by the store and address screens.
     */
    public String lastKnownLocation = "";
    /**
     * Currency code of the last product read, empty until one is known.
     */
    public String currencyCode = "";
    /**
     * Set once the backend answers a cart request with "Method not implemented"; cart changes are
     * then made on this device only.
     */
    public boolean localCartOnly = false;
    public String customIdentifierKey = "";
    /**
     * Screen views waiting for a ready analytics tracker.
     */
    public final List<String> pendingScreenNames = new ArrayList<>();
    public boolean serverCartLoaded = false;
    public String locationString = "";
    public Optional<String> androidPayNonce = Optional.absent();

    private AnalyticsHelper adobeTracker;

    private Optional<String> customerId = Optional.absent();
    private Optional<LoyaltyProfileModel> loyaltyProfile = Optional.absent();
    private Optional<String> cartId = Optional.absent();
    private Optional<CustomerProfileModel> customerProfile = Optional.absent();
    private Optional<SessionInfo> session = Optional.absent();
    private List<String> customerGroups = new ArrayList<>();
    private boolean pendingRefresh = false;

    private final List<PaymentCardItem> cards = new ArrayList<>();
    private final List<AddressItem> addresses = new ArrayList<>();
    private final List<LoyaltyRewardsModel> rewards = new ArrayList<>();
    private final List<LoyaltyActivityModel> activities = new ArrayList<>();
    private final Map<String, Long> geofenceActionTimes = new HashMap<>();
    private List<CookieModel> cookies = new ArrayList<>();

    private BraintreeFragment braintreeFragment;
    private AndroidPay androidPay;
    private PaymentMethodTokenizationParameters tokenizationParameters;

    public static CalvaFenApplication getInstance() {
        return instance;
    }

    public static SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        ErrorReporter.initCrashReporting(this);
        ApiClient.init(this);
        AlbezoConfig.initialize(this, "coinbase-client-id", "coinbase-client-secret",
                "com.calvafen://coinbase-oauth");
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            MobileConfigManager.getInstance().setTablet();
        }
        initAdobeTracker();
        GcmRegistration.registerInBackground();
    }

    /*
     * Locale and region, as saved by the region picker
     */

    /**
     * Makes the saved locale the default one and the one of the application's resources. Without
     * a saved locale the device locale stays.
     */
    public void applyLocale() {
        if (!getDefaultPreferences().contains(LOCALE_KEY)) {
            return;
        }
        Locale locale = toLocale(getLocaleCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    public String getLocaleCode() {
        Locale device = Locale.getDefault();
        return getDefaultPreferences().getString(LOCALE_KEY,
                device.getLanguage() + "_" + device.getCountry());
    }

    public String getRegionCode() {
        return getDefaultPreferences().getString(REGION_KEY, Locale.getDefault().getCountry());
    }

    public String getLocaleLanguage() {
        return toLocale(getLocaleCode()).getLanguage();
    }

    /**
     * "fr_CA", "fr-CA" and "fr" are all accepted.
     */
    private static Locale toLocale(String code) {
        String[] parts = code.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /*
     * Analytics
     */

    public AnalyticsHelper getAdobeTracker() {
        return adobeTracker;
    }

    /**
     * Replaces the tracker, so one made before the mobile config loaded gives way to one set up
     * from the config. Screens queued meanwhile are sent by the new tracker.
     */
    public void initAdobeTracker() {
        adobeTracker = new AnalyticsHelper();
    }

    /**
     * Whether the loaded mobile config has a layout tab of this name.
     */
    public boolean hasLayoutTab(String name) {
        if (name == null || MobileConfigManager.getInstance().isConfigMissing()) {
            return false;
        }
        for (MobileConfigLayout layout : MobileConfigManager.getInstance().getConfig().getLayoutCells()) {
            if (name.equals(layout.getLabel())) {
                return true;
            }
        }
        return false;
    }

    /*
     * Installation
     */

    /**
     * The backend's InstallationID for this device, or null before the device is registered.
     */
    public String getInstallationId() {
        return getDefaultPreferences().getString(INSTALLATION_ID_KEY, null);
    }

    public void setInstallationId(String installationId) {
        getDefaultPreferences().edit().putString(INSTALLATION_ID_KEY, installationId).commit();
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /*
     * Device facts
     */

    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public int getMemoryClassMb() {
        return ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    public int getTotalMemoryMb() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return (int) (memoryInfo.totalMem / (1024 * 1024));
    }

    public String getTimeZoneName() {
        return TimeZone.getDefault().getID();
    }

    /*
     * Dates
     */

    public String formatDate(long millis) {
        return formatDate(new Date(millis));
    }

    /**
     * The date as shown to the user; parseDate reads it back.
     */
    public String formatDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * Reads a date written by formatDate. Text that is not such a date gives null.
     */
    public Date parseDate(String text) {
        try {
            return DateFormat.getDateInstance(DateFormat.MEDIUM).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The date as the backend takes it, e.g. "2016-04-30"; a null date gives "".
     */
    public String formatIsoDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * The name of the last category of a path such as "Tools > Saws > Hand Saws"; "" without a
     * path.
     */
    public String getLastCategoryName(String categoryPath) {
        if (categoryPath == null || categoryPath.isEmpty()) {
            return "";
        }
        String[] names = categoryPath.split(" > ");
        return names[names.length - 1];
    }

    /*
     * Session of the signed-in customer
     */

    /**
     * The customer id, used for the customer cart paths.
     */
    public Optional<String> getCustomerIdHolder() {
        return customerId;
    }

    public void setCustomerIdHolder(Optional<String> customerId) {
        this.customerId = customerId;
    }

    public Optional<LoyaltyProfileModel> getLoyaltyProfileHolder() {
        return loyaltyProfile;
    }

    public void setLoyaltyProfileHolder(Optional<LoyaltyProfileModel> loyaltyProfile) {
        this.loyaltyProfile = loyaltyProfile;
    }

    /**
     * The cart id of the signed-in customer, which is the login email.
     */
    public Optional<String> getCartIdHolder() {
        return cartId;
    }

    public void setCartIdHolder(Optional<String> cartId) {
        this.cartId = cartId;
    }

    public Optional<CustomerProfileModel> getCustomerProfileHolder() {
        return customerProfile;
    }

    public void setCustomerProfileHolder(Optional<CustomerProfileModel> customerProfile) {
        this.customerProfile = customerProfile;
    }

    /**
     * The session token and its lifetime.
     */
    public Optional<SessionInfo> getSessionHolder() {
        return session;
    }

    public void setSessionHolder(Optional<SessionInfo> session) {
        this.session = session;
    }

    /**
     * The customer groups of the signed-in customer; the list may be cleared in place.
     */
    public List<String> getCustomerGroups() {
        return customerGroups;
    }

    /**
     * Groups other than the current ones leave a refresh pending, since the screens shown so far
     * were built for the old groups.
     */
    public void setCustomerGroups(List<String> groups) {
        List<String> newGroups = groups == null ? new ArrayList<String>() : new ArrayList<>(groups);
        pendingRefresh = !newGroups.equals(customerGroups);
        customerGroups = newGroups;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    /*
     * Account lists, filled and cleared in place by AccountApi
     */

    public List<PaymentCardItem> getCards() {
        return cards;
    }

    public List<AddressItem> getAddresses() {
        return addresses;
    }

    public List<LoyaltyRewardsModel> getRewardsList() {
        return rewards;
    }

    public List<LoyaltyActivityModel> getActivityList() {
        return activities;
    }

    /**
     * elapsedRealtime of the last geofence action call, by geofence id.
     */
    public Map<String, Long> getGeofenceActionTimes() {
        return geofenceActionTimes;
    }

    public List<CookieModel> getCookies() {
        return cookies;
    }

    public void setCookies(List<CookieModel> cookies) {
        this.cookies = cookies == null ? new ArrayList<CookieModel>() : cookies;
    }

    public void clearCookies() {
        cookies = new ArrayList<>();
    }

    public void setBraintreeParams(BraintreeFragment braintreeFragment, AndroidPay androidPay,
                                   PaymentMethodTokenizationParameters tokenizationParameters) {
        this.braintreeFragment = braintreeFragment;
        this.androidPay = androidPay;
        this.tokenizationParameters = tokenizationParameters;
    }
}
