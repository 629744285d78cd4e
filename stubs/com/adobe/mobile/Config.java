// Stand-in for Adobe Mobile's Config (com.adobe.mobile): the SDK's context and settings. Nothing
// is sent anywhere: the context and the debug-logging switch are kept, and the settings stream
// that overrideConfigStream is given is closed unread.
package com.adobe.mobile;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public final class Config {
    private static Context context;
    private static boolean debugLogging;

    private Config() {}

    public static void setContext(Context context) {
        Config.context = context;
    }

    public static void overrideConfigStream(InputStream configStream) {
        try {
            configStream.close();
        } catch (IOException e) {
            // Nothing was read from it.
        }
    }

    public static void setDebugLogging(Boolean enabled) {
        debugLogging = enabled;
    }
}
