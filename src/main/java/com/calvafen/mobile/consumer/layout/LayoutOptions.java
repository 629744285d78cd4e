/*
 * Resolves cell and layout styling for one layout. Each value comes from the layout's own options
 * only when OverrideMobileConfigUiOptions is true; otherwise it comes from the mobile config.
 * LayoutBuilder reads the margins here to derive its cell padding.
 */
package com.calvafen.mobile.consumer.layout;

import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.util.ColorJsonHelper;

import org.json.JSONObject;

public class LayoutOptions {
    private final CornerStyle cornerStyle;
    private final BorderStyle borderThickness;
    private final int borderColor;
    private final int backgroundColor;
    private final int margins;

    public LayoutOptions(MobileConfig mobileConfig, JSONObject optionsJson) {
        // Replacing the options with an empty object makes every lookup below miss and take the
        // mobile config default.
        if (optionsJson == null || !optionsJson.optBoolean("OverrideMobileConfigUiOptions")) {
            optionsJson = new JSONObject();
        }
        CornerStyle cornerStyle;
        try {
            // A missing or unmatched name makes valueOf throw, which selects the config value;
            // names must match a constant exactly, including case.
            cornerStyle = CornerStyle.valueOf(optionsJson.optString("CellCornersRounded", ""));
        } catch (IllegalArgumentException e) {
            cornerStyle = mobileConfig.getCellCornersRounded();
        }
        this.cornerStyle = cornerStyle;

        BorderStyle borderStyle;
        try {
            borderStyle = BorderStyle.valueOf(optionsJson.optString("CellBorderThickness", ""));
        } catch (IllegalArgumentException e) {
            borderStyle = mobileConfig.getCellBorderThickness();
        }
        this.borderThickness = borderStyle;
        // Colors fall back to the config value through ColorJsonHelper when their object is
        // absent.
        this.borderColor = ColorJsonHelper.parseColorWithDefault(optionsJson.optJSONObject("CellBorderColor"), mobileConfig.getCellBorderColor());
        this.backgroundColor = ColorJsonHelper.parseColorWithDefault(optionsJson.optJSONObject("LayoutBackgroundColor"), mobileConfig.getLayoutBackgroundColor());
        this.margins = optionsJson.optInt("CellMargins", mobileConfig.getCellMargins());
    }

    public CornerStyle getCornerStyle() {
        return cornerStyle;
    }

    public BorderStyle getBorderThickness() {
        return borderThickness;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getMargins() {
        return margins;
    }
}
