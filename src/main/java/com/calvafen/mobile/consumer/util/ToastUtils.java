/*
 * Shows long-duration toasts, either with the caller's context or, when none is given, with the
 * application instance.
 */
package com.calvafen.mobile.consumer.util;

import android.content.Context;
import android.widget.Toast;

import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.woodcraft.android.R;

/**
 * Utility methods for showing toast messages.
 */
public class ToastUtils {

    /**
     * m is a string resource id, resolved through the application context before the toast is
     * shown.
     */
    public static void showMessageRes(int m) {
        Context ctx = CalvaFenApplication.getInstance();
        String message = ctx.getString(m);
        showToast(ctx, message);
    }

    public static void showMessage(final String message) {
        showToast(CalvaFenApplication.getInstance(), message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showGenericErrorIn(Context context) {
        // Resolves the shared generic error text from the given context's resources.
        showToast(context, context.getString(R.string.ui_misc_generic_err));
    }

    public static void showGenericError() {
        showGenericErrorIn(CalvaFenApplication.getInstance());
    }
}
