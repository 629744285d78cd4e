package com.calvafen.mobile.consumer.update;

import java.util.List;

import org.json.JSONObject;

/**
 * Callback for the result of an update check. Designed for use with {@link AppUpdateHelper}.
 */
public interface UpdateCheckListener {

    /**
     * Called when the backend update check completes. {@link UpdateType} can be used to determine
     * whether or not and in what way
     * {@link AppUpdateHelper#suggestUpdate(android.app.Activity) suggest} or
     * {@link AppUpdateHelper#startForcedUpdate(android.app.Activity) force} an update for the user.
     *
     * @param version    The version reported by the backend, or null if no update type was reported.
     * @param updateType The reported {@link UpdateType}, or null if none was reported.
     * @param layouts    List of layout JSON objects returned by the backend.
     */
    void onUpdateChecked(String version, UpdateType updateType, List<JSONObject> layouts);
}
