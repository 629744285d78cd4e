/*
 * Drives the app-update flow. checkForUpdates posts the app version and the last-update date of
 * each configured layout to the backend, caches the layouts that come back, and reports the
 * version and UpdateType to an UpdateCheckListener, which can then call suggestUpdate or
 * startForcedUpdate. Checks and suggestions are throttled by static timestamps taken from
 * System.nanoTime, to at most one check every 10 minutes and one suggestion every 48 hours. These
 * timestamps live only as long as the process.
 */
package com.calvafen.mobile.consumer.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.google.common.collect.Lists;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.layout.LayoutCache;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigLayout;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.ui.misc.ForcedUpdateActivity;
import com.calvafen.mobile.consumer.util.ColorJsonHelper;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateHelper {

    private static final CalvaFenLogger log = new CalvaFenLogger(AppUpdateHelper.class);
    private static final long checkIntervalNanos = TimeUnit.MINUTES.toNanos(10);
    private static final long suggestIntervalNanos = TimeUnit.HOURS.toNanos(48);
    // 0 means no check or suggestion has been made yet
    private static long lastCheckNanos = 0;
    private static long lastSuggestNanos = 0;

    public static void startForcedUpdate(final Activity activity) {
        final Intent intent = new Intent(activity, ForcedUpdateActivity.class);
        // CLEAR_TOP removes any activities above an existing ForcedUpdateActivity in the task, and
        // finishing the caller takes it off the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void suggestUpdate(final Activity activity) {
        log.debug("Attempting to suggest app update");
        final long currNanos = System.nanoTime();
        // The first suggestion always shows. After that, for example, a call 47 hours after the
        // last one is skipped, and a call 49 hours after it shows the dialog.
        if (lastSuggestNanos != 0 && currNanos - lastSuggestNanos < suggestIntervalNanos) {
            log.debug("Last suggestion was too recent, skipping update");
        } else {
            // The timestamp is recorded before the dialog appears, so a suggestion the user
            // dismisses still blocks the next one for 48 hours.
            lastSuggestNanos = currNanos;
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.ui_misc_forced_update_suggest_update_dlg);
            builder.setPositiveButton(R.string.ui_misc_forced_update_suggest_update_dlg_pos,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            try {
                                // If no app can handle the store intent, the click does nothing.
                                activity.startActivity(marketIntent());
                            } catch (ActivityNotFoundException e) {
                                // No app can open the store link.
                            }
                        }
                    });
            builder.setNegativeButton(R.string.ui_misc_forced_update_suggest_update_dlg_neg,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // no op
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Cancels any current web service calls.
     *
     * @param tag used to identify the requests
     */
    public static void cancelRequests(final String tag) {
        // Behaves the same as ApiClient.cancelRequests; getRequestQueue throws if ApiClient.init
        // has not run.
        if (tag != null) {
            ApiClient.getRequestQueue().cancelAll(tag);
        }
    }

    /**
     * Sends the current app version and the cached layout dates to the backend and performs an
     * asynchronous update check.
     *
     * @return The request tag that was used, or null if the check was skipped or could not be
     * built. The returned tag can be used to cancel an in-flight request.
     */
    public static String checkForUpdates(final UpdateCheckListener listener) {
        log.debug("Attempting to check for updates");

        final long currNanos = System.nanoTime();
        // Within 10 minutes of the last attempt the check is skipped and null is returned. For
        // example, calls at 0, 4 and 11 minutes send requests only at 0 and 11.
        if (lastCheckNanos != 0 && currNanos - lastCheckNanos < checkIntervalNanos) {
            log.debug("Last update check was too recent, skipping update");
        } else {
            // Recorded before the request is built or sent, so a check that fails during JSON
            // building or on the network still counts as the last attempt.
            lastCheckNanos = currNanos;
            final LayoutCache layoutCache = LayoutCache.getInstance();
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("MerchantID", AppConfig.getMerchantId());
                jsonObject.put("AppInfo", buildAppInfo());
                jsonObject.put("Layouts", buildLayouts(layoutCache));
                // toString(2) pretty-prints the body with two-space indentation for the debug log.
                log.debug(jsonObject.toString(2));
            } catch (final JSONException e) {
                log.fatal(e);
                // No request is queued, and the caller gets null, just as when the check is
                // skipped.
                return null;
            }
            // The tag is fixed, so cancelRequests("AppUpdate"), or cancelling by the returned
            // value, stops the check while it is in flight.
            String tag = "AppUpdate";
            // The five-argument postJson adds the storeAssociate query flag in store-associate
            // mode. Failures go to an ApiErrorListener2 built with this class's logger, not to the
            // UpdateCheckListener, which is never called on an error.
            ApiClient
                    .postJson(tag, jsonObject, "checkupdates", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            handleResponse(response);
                        }

                        public void handleResponse(final JSONObject response) {
                            try {
                                // Each returned layout is cached before the listener runs, so the
                                // listener sees the cache already updated.
                                final List<JSONObject> layouts = ColorJsonHelper
                                        .toJsonObjectList(response.getJSONArray("Layouts"));

                                for (final JSONObject layout : layouts) {
                                    layoutCache.cacheLayout(layout);
                                }

                                final JSONObject appInfo = response.getJSONObject("AppInfo");
                                // Without UpdateType the listener gets a null version and a null
                                // type. With UpdateType, Version must also be present, or
                                // getString throws a JSONException.
                                if (appInfo.has("UpdateType")) {
                                    final UpdateType updateType = UpdateType
                                            .fromName(appInfo.getString("UpdateType"));
                                    final String version = appInfo.getString("Version");
                                    listener.onUpdateChecked(version, updateType, layouts);
                                } else {
                                    listener.onUpdateChecked(null, null, layouts);
                                }
                            } catch (final JSONException e) {
                                // On a parse failure the listener is not called, and any layouts
                                // cached before the failing step stay cached.
                                log.logJsonError(response, e);
                            }
                        }
                    }, new ApiErrorListener2(log));

            return tag;
        }

        return null;
    }

    private static JSONObject buildAppInfo() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("Version", CalvaFenApplication.getInstance().getVersionName());
        jsonObject.put("Platform", "ANDROID");
        return jsonObject;
    }

    private static JSONArray buildLayouts(final LayoutCache layoutCache) {
        final List<MobileConfigLayout> layouts =
                MobileConfigManager.getInstance().getConfig().getLayoutCells();

        final List<String> layoutIds = Lists.newArrayListWithCapacity(layouts.size());
        for (final MobileConfigLayout layout : layouts) {
            // Layout IDs come from the mobile config's layout cells; cells with a null or empty ID
            // are skipped.
            if (layout.getLayoutId() != null && !layout.getLayoutId().isEmpty()) {
                layoutIds.add(layout.getLayoutId());
            }
        }

        final JSONArray jsonArray = new JSONArray();

        for (final String layoutId : layoutIds) {
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("LayoutID", layoutId);
                final JSONObject storedLayout = layoutCache.getStoredLayout(layoutId);
                // A layout with no stored copy is sent with a LastUpdateDate of 0.
                long lastUpdateDate = storedLayout != null ? storedLayout.getLong("LastUpdateDate")
                                                           : 0;
                jsonObject.put("LastUpdateDate",
                        lastUpdateDate);

                jsonArray.put(jsonObject);
            } catch (final JSONException e) {
                // A layout whose stored JSON has no readable LastUpdateDate is left out of the
                // array, and the others are still sent.
                log.error("Problem with layout JSON for layout ID: " + layoutId, e);
            }
        }

        return jsonArray;
    }

    public static Intent marketIntent() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);

        String pkg = CalvaFenApplication.getInstance().getPackageName();
        intent.setData(Uri.parse("market://details?id=" + pkg));

        return intent;
    }
}
