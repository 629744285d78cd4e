/*
 * Reads window-level layout settings: the factor from the layout's design width to the device
 * screen width, and the background color.
 */
package com.calvafen.mobile.consumer.wishlist.productdetail;

import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.ColorJsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowStyle {
    private final double widthScale;
    private final int backgroundColor;
    private final JSONObject json;

    public WindowStyle(JSONObject json, AbstractStyledActivity context) throws JSONException {
        // The "width" key is required; for example a screen 1080 wide and a width of 540 give a
        // scale of 2.0.
        this.widthScale = calculateWidthScale(json.getInt("width"), context);
        this.backgroundColor = ColorJsonHelper.parseColor(json.optJSONObject("backgroundColor"));
        this.json = json;
    }

    public double getWidthScale() {
        return widthScale;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    private static double calculateWidthScale(int layoutWidth, AbstractStyledActivity context) {
        // The double cast avoids integer division, so 1080 over 720 gives 1.5 rather than 1; a
        // width of 0 gives infinity, not an exception.
        return CalvaFenApplication.getInstance().getScreenWidth() / (double)layoutWidth;
    }

}
