// Stand-in for Branch (io.branch.referral), a deep-link service. It can't be reached here: a
// session's init listener hears, on the main thread, that there are no referring params (an empty
// object, no error), so no deep link comes from Branch.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Branch {
    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch instance;

    private Branch() {}

    public static synchronized Branch getInstance(Context context, String branchKey) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onInitFinished(new JSONObject(), null);
            }
        });
        return true;
    }
}
