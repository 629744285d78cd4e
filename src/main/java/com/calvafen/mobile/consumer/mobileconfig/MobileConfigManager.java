/*
 * Holds the app's single mobile config. refresh asks the API for the active config, applies it on
 * the main thread, caches its layouts and stores the raw JSON in the default preferences. When the
 * request fails, a dev token is dropped and the request retried; with no token, the stored JSON is
 * used instead. That path ends with a loaded or an error event on the bus. Status moves from
 * NOT_REQUESTED_YET to REQUEST_IN_FLIGHT and then to LOADED or ERROR. getConfig also loads the
 * stored copy lazily when nothing has been applied yet.
 */
package com.calvafen.mobile.consumer.mobileconfig;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.DevSettings;
import com.calvafen.mobile.consumer.bus.BusProvider;
import com.calvafen.mobile.consumer.layout.LayoutCache;
import com.calvafen.mobile.consumer.mobileconfig.styling.ConfigProvider;
import com.calvafen.mobile.consumer.mobileconfig.styling.ThemeStyler;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.util.ColorJsonHelper;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileConfigManager {

    private final static CalvaFenLogger log = new CalvaFenLogger(MobileConfigManager.class);

    /**
     * Created lazily by getInstance and never replaced, so its bus registration happens once.
     */
    private static MobileConfigManager instance;

    /**
     * Set only through setTablet, and there is no way to clear it; it must be set before refresh
     * to request the tablet variant.
     */
    private boolean tablet = false;
    private MobileConfigStatus status = MobileConfigStatus.NOT_REQUESTED_YET;
    /**
     * Null until applyConfig runs, from either the network or the stored copy.
     */
    private MobileConfig config = null;
    /**
     * Built on first use by getStyler and kept after that.
     */
    private ConfigProvider styler = null;

    private MobileConfigManager() {
        BusProvider.register(this);
    }

    public static synchronized MobileConfigManager getInstance() {
        if (instance == null) {
            instance = new MobileConfigManager();
        }
        return instance;
    }

    public void refresh() {
        log.info("Refreshing mobile config");

        String apiMethod = "activemobileconfig";

        HashMap<String, String> pvas = new HashMap<>();
        // The query differs by device type, store-associate mode and an optional dev token, so
        // each of these changes which config the server returns.
        pvas.put("merchantID", AppConfig.getMerchantId());
        if (MobileConfigManager.getInstance().isTablet())
            pvas.put("deviceOS", "ANDROID_TABLET");
        else
            pvas.put("deviceOS", "ANDROID");
        if (AppConfig.isStoreAssociate())
            pvas.put("storeAssociate", "true");
        if (DevSettings.getInstance().hasMcToken())
            pvas.put("mobileConfigToken", DevSettings.getInstance().getMcToken().get());

        // Stays REQUEST_IN_FLIGHT until applyConfig sets LOADED or postLoadError sets ERROR.
        status = MobileConfigStatus.REQUEST_IN_FLIGHT;

        // A handler on the main looper moves applying the response onto the main thread, whatever
        // thread the listener runs on.
        final Handler handler = new Handler(Looper.getMainLooper());

        String requestTag = "MobileConfig_refresh";

        ApiClient.getJson(requestTag, true, pvas, apiMethod, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Applied before it is saved, so the response is stored even if caching
                        // its layouts throws inside applyConfig.
                        applyConfig(response);
                        saveToPreferences(response);
                    }

                }, 0);

            }

        }, new ApiErrorListener2() {

            @Override
            protected void onApiError(ApiError apiError) {
                // API errors take the same path as transport failures.
                onFailure();
            }

            @Override
            public void onFailure() {
                log.warn("Unable to load mobile config from network");
                // A dev token may be invalid: drop it and retry without it
                if (DevSettings.getInstance().hasMcToken()) {
                    DevSettings.resetDevSettings();
                    // The retry sends a new request and runs this listener again if it fails.
                    refresh();
                } else {
                    // With no token left, the copy saved by an earlier successful refresh is the
                    // fallback.
                    loadCachedConfig();
                }
            }

        });

    }

    private void saveToPreferences(JSONObject settingsPayload) {
        SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("MobileConfig", settingsPayload.toString());
        // commit writes synchronously on the calling thread, here the main thread.
        editor.commit();
    }

    private void applyConfig(JSONObject settingsPayload) {

        config = new MobileConfig(settingsPayload);
        // Status becomes LOADED before the layouts are cached, so a layout parse error is only
        // logged and does not turn the load into an error.
        status = MobileConfigStatus.LOADED;

        try {
            log.debug("Caching layouts from mobile config");
            cacheLayouts(settingsPayload);
        } catch (JSONException e) {
            log.logJsonError(settingsPayload, e);
        }

        log.debug("Posting mobile config load event");
        // The event is posted after config and status are set, so subscribers that call getConfig
        // see the new config.
        BusProvider.post(new MobileConfigLoadedEvent());

        CalvaFenApplication.getInstance().initAdobeTracker();
    }

    private void cacheLayouts(JSONObject json) throws JSONException {
        // Throws when the array is missing. A layout without LayoutDetails also throws and stops
        // caching the layouts after it, though earlier ones stay cached.
        JSONArray layouts = json.getJSONArray("MobileConfigLayout");
        LayoutCache cache = LayoutCache.getInstance();
        List<JSONObject> layoutList = ColorJsonHelper.toJsonObjectList(layouts);

        for (JSONObject layout : layoutList) {
            JSONObject details = layout.getJSONObject("LayoutDetails");
            cache.cacheLayout(details);
        }
    }

    private void postLoadError() {
        status = MobileConfigStatus.ERROR;
        BusProvider.post(new MobileConfigErrorEvent());
    }

    private void loadCachedConfig() {
        // With nothing stored, status becomes ERROR and config is left as it was.
        if (!CalvaFenApplication.getDefaultPreferences().contains("MobileConfig")) {
            // no cached config
            postLoadError();
            return;
        }

        try {
            // The fallback string cannot be returned here because the key was checked above.
            // Stored text that fails to parse leads to an error event.
            JSONObject content = new JSONObject(CalvaFenApplication.getDefaultPreferences().getString("MobileConfig", "invalid json because this should never happen"));
            applyConfig(content);
        } catch (JSONException e) {
            log.fatal("Problem loading cached mobile config json", e);
            postLoadError();
        }
    }

    public MobileConfigStatus getStatus() {
        return status;
    }

    public MobileConfig getConfig() {
        log.debug("Getting mobile config");
        // Lazily applies the stored copy, which also posts a loaded or error event. The result can
        // still be null when nothing is stored or it fails to parse.
        if (config == null) {
            loadCachedConfig();
            log.info("Loading stored config");
        }
        return config;
    }

    public ConfigProvider getStyler() {
        // The styler keeps the config it was built with, and a later refresh does not replace it;
        // if getConfig returned null, it holds null.
        if (styler == null) {
            styler = new ThemeStyler(getConfig(),
                    CalvaFenApplication.getInstance().getAssets());
        }

        return styler;
    }

    public JSONObject getConfigJson() {
        if (config != null) {
            return config.getSettings();
        }
        else {
            return null;
        }
    }

    public boolean isConfigMissing() {
        return config == null;
    }

    public int getActionBarColor() {
        if (config != null) {
            return config.getActionBarColor();
        } else {
            // As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white.
            return -1;
        }
    }

    public int getActionBarTextColor() {
        if (config != null) {
            return config.getActionBarTextColor();
        } else {
            return -1;
        }
    }

    /**
     * Returns the geofencing flag. With no current config, it parses the stored JSON into a
     * throwaway MobileConfig, leaving config, status and the bus untouched. It returns false when
     * neither exists or parsing fails.
     */
    public boolean isFeatureEnabled() {
        boolean featureFlag = false;
        if (config != null) {
            featureFlag = config.hasGeofencing();
        } else if (CalvaFenApplication.getDefaultPreferences().contains("MobileConfig")) {
            // Read the flag from the stored config without making it the current one
            try {
                JSONObject content = new JSONObject(CalvaFenApplication.getDefaultPreferences().getString("MobileConfig", "invalid json because this should never happen"));
                featureFlag = new MobileConfig(content).hasGeofencing();
            } catch (JSONException e) {
                log.fatal("Problem loading cached mobile config json", e);
            }
        }
        return featureFlag;
    }

    public void setTablet() {
        tablet = true;
    }

    public boolean isTablet() {
        return tablet;
    }

}
