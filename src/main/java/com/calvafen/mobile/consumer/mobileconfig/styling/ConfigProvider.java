/*
 * Applies config-driven styles to all matching views under a parent.
 */
package com.calvafen.mobile.consumer.mobileconfig.styling;

import android.view.ViewGroup;

public interface ConfigProvider {
    public void applyStyles(ViewGroup parent);
    public void applyButtonStyles(ViewGroup parent);
}
