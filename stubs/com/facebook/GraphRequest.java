// Stand-in for the Facebook SDK's GraphRequest (com.facebook). The Graph service can't be reached
// here: a /me request answers, on the main thread, with the one thing the stand-in knows about the
// token's user, its id ({"id": userId}); without a token the answer is null.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                if (accessToken != null) {
                    try {
                        me = new JSONObject().put("id", accessToken.getUserId());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
