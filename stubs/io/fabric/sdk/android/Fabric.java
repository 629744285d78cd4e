// Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting host. There is no reporting
// service here: with() only keeps the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public final class Fabric {
    private static volatile List<Kit> kits;

    private Fabric() {}

    public static void with(Context context, Kit... kits) {
        Fabric.kits = Arrays.asList(kits);
    }

    public static boolean isInitialized() {
        return kits != null;
    }
}
