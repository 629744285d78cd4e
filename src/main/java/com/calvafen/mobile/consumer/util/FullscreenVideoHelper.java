/*
 * Shows a WebChromeClient fullscreen view in a black, full-size overlay added to the activity's
 * content, and restores the activity when that view ends. showCustomView sets customView and
 * customViewCallback together, and hideCustomView clears them. The orientation listener is enabled
 * only while a view is shown. At construction and after each hide, portrait orientation is
 * requested.
 */
package com.calvafen.mobile.consumer.util;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.support.v7.app.AppCompatActivity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class FullscreenVideoHelper {
    private final AppCompatActivity activity;
    private final FrameLayout container;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private final OrientationEventListener orientationListener;

    public FullscreenVideoHelper(AppCompatActivity activity) {
        this.activity = activity;

        container = new FrameLayout(activity);
        container.setVisibility(View.GONE);
        container.setBackgroundColor(Color.BLACK);

        activity.addContentView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        orientationListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (isCustomViewShowing()) {
                    // Orientation is in degrees, so 45 or 330 keep portrait, while 90 or 270
                    // request landscape.
                    if ((orientation >= 0 && orientation <= 80) || orientation >= 320) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
        };
    }

    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            // Only one custom view is shown at a time. A second request is declined by telling its
            // callback the view is hidden, and the first view stays on screen.
            callback.onCustomViewHidden();
        } else {
            customView = view;
            container.setVisibility(View.VISIBLE);
            container.addView(customView);
            customViewCallback = callback;
            setFullscreenMode(true);
            orientationListener.enable();
        }
    }

    public void hideCustomView() {
        if (customView != null) {
            container.setVisibility(View.GONE);
            container.removeView(customView);
            // The callback is told only after the view has left the container. customView is
            // cleared afterwards, so a repeated call does nothing.
            customViewCallback.onCustomViewHidden();
            customView = null;
            orientationListener.disable();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setFullscreenMode(false);
        }
    }

    public boolean isCustomViewShowing() {
        return customView != null;
    }

    public boolean exitCustomView() {
        if (isCustomViewShowing()) {
            hideCustomView();
            return true;
        }

        return false;
    }

    public void release() {
        // Disables the listener and resets the window flags if a view is showing; otherwise it
        // does nothing.
        hideCustomView();
    }

    private void setFullscreenMode(boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // FLAG_FORCE_NOT_FULLSCREEN is cleared on entering and set on leaving, so only one of
            // the two flags is on at a time; getSupportActionBar() must be non-null.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getSupportActionBar().hide();
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getSupportActionBar().show();
        }

        // Requesting layout on the content view lets it adjust to the changed flags and the action
        // bar.
        activity.findViewById(android.R.id.content).requestLayout();
    }
}
