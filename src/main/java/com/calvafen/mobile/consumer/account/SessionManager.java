package com.calvafen.mobile.consumer.account;

import android.os.SystemClock;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.model.SessionInfo;

import java.util.concurrent.TimeUnit;

/**
 * Manages interactions with session information
 */

public class SessionManager {

    /**
     * @return the current session token if the user is currently logged in
     */
    public static Optional<String> getToken() {
        // The id is returned even when the session has expired, because only presence is checked
        // here; callers that need a live session check isLoggedIn.
        return getSession().isPresent() ? Optional.of(getSession().get().getId())
                : Optional.<String>absent();
    }

    /**
     * @return true when the user is currently logged in
     */
    public static boolean isLoggedIn() {
        Optional<SessionInfo> sessionHolder = getSession();
        // A stored but expired session counts as logged out, and it stays stored until clearToken
        // runs.
        return sessionHolder.isPresent() && isSessionValid(sessionHolder.get());
    }

    /**
     * @return true if the user's session has expired and it has yet to be cleared
     */
    public static boolean isSessionExpired() {
        return getSession().isPresent() && !isSessionValid(getSession().get());
    }

    private static Optional<SessionInfo> getSession() {
        return CalvaFenApplication.getInstance().getSessionHolder();
    }

    private static boolean isSessionValid(SessionInfo session) {
        // Both stamps come from elapsedRealtime, so clock changes do not matter. Example: login at
        // 1,000,000 ms with lifetime 3,600,000 ms is valid while the clock reads below 4,600,000.
        return session.getLoginTimeInMillis() + session.getLifetimeInMillis()
                > SystemClock.elapsedRealtime();
    }

    /**
     * Saves the session token
     * @param sessionToken The session token
     * @param sessionLifetime number of seconds the session will be valid
     */
    public static void saveToken(String sessionToken, long sessionLifetime) {
        // A null token or a lifetime of zero or less is ignored, and any existing session is left
        // untouched.
        if (sessionToken != null && sessionLifetime > 0) {
            SessionInfo session = new SessionInfo(sessionToken,
                    TimeUnit.SECONDS.toMillis(sessionLifetime), SystemClock.elapsedRealtime());
            CalvaFenApplication.getInstance().setSessionHolder(
                    Optional.of(session));
        }
    }

    /**
     * Clears the user's session token
     */
    public static void clearToken() {
        CalvaFenApplication.getInstance().setSessionHolder(
                Optional.<SessionInfo>absent());
    }
}
