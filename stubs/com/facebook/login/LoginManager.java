// Stand-in for the Facebook SDK's LoginManager (com.facebook.login), a sign-in service. There is
// no Facebook login here: a login succeeds (on the main thread) only with the token a test's own
// call to AccessToken.setCurrentAccessToken has set, and otherwise ends in an error. logOut clears
// the current access token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {}

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> loginCallback = callback;
        if (loginCallback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token != null) {
                    loginCallback.onSuccess(new LoginResult(token));
                } else {
                    loginCallback.onError(new FacebookException("Facebook login is not available"));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
