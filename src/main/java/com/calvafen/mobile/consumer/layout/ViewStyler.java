/*
 * Static helpers that turn layout-config values into Android view settings. Text size, style and
 * alignment names become numbers, style models and JSON become text appearance, borders become a
 * background drawable, and dp or percent strings become pixel sizes. The screen-based helpers
 * measure the default display through the application instance on every call. A shared atomic
 * counter hands out view ids.
 */
package com.calvafen.mobile.consumer.layout;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.BorderModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ColorModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LayoutTextModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;
import com.calvafen.mobile.consumer.util.ColorJsonHelper;
import com.calvafen.mobile.consumer.util.FontManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ViewStyler {
    /**
     * Starts at 1, so the first id handed out is 1.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * The view is made fully transparent and visible before the animation starts, so it fades up
     * from nothing rather than popping in.
     */
    public static void fadeIn(View v, int duration) {
        v.setAlpha(0f);
        v.setVisibility(View.VISIBLE);
        // Passing a null listener clears any listener left on this view's animator by an earlier
        // animation.
        v.animate().alpha(1f).setDuration(duration).setListener(null);
    }

    public static void fadeIn(View v) {
        // Uses a default duration of 250 ms.
        fadeIn(v, 250);
    }

    /**
     * Names are matched ignoring case. Any name not listed, such as "huge", keeps the 18 default.
     * The result is in the scaled-pixel units that the single-argument setTextSize uses.
     */
    public static float textSizeFor(String size) {
        float textSize = 18f;
        if (size.equalsIgnoreCase("large")) {
            textSize = 22f;
        } else if (size.equalsIgnoreCase("medium")) {
            textSize = 18f;
        } else if (size.equalsIgnoreCase("small")) {
            textSize = 14f;
        } else if (size.equalsIgnoreCase("tiny")) {
            textSize = 10f;
        }
        return textSize;
    }

    /**
     * Unrecognised names fall back to normal style, the same as "normal" or an empty string.
     */
    public static int textStyleFor(String style) {
        int textStyle = Typeface.NORMAL;
        if (style.equalsIgnoreCase("bold")) {
            textStyle = Typeface.BOLD;
        } else if (style.equalsIgnoreCase("bolditalic")) {
            textStyle = Typeface.BOLD_ITALIC;
        } else if (style.equalsIgnoreCase("italic")) {
            textStyle = Typeface.ITALIC;
        } else if (style.equalsIgnoreCase("normal")) {
            textStyle = Typeface.NORMAL;
        } else if (style.isEmpty()) {
            textStyle = Typeface.NORMAL;
        }
        return textStyle;
    }

    public static Typeface typefaceFor(String typefaceValue){
        // A null family name selects the platform default family in the style worked out from the
        // name.
        return  Typeface.create((String) null, ViewStyler.textStyleFor(typefaceValue));
    }

    /**
     * Only "left", "right" and "center" are recognised, ignoring case. Anything else gives no
     * gravity.
     */
    public static int gravityFor(String gravityName) {
        int gravity = Gravity.NO_GRAVITY;
        if (gravityName.equalsIgnoreCase("left")) {
            gravity = Gravity.LEFT;
        } else if (gravityName.equalsIgnoreCase("right")) {
            gravity = Gravity.RIGHT;
        } else if (gravityName.equalsIgnoreCase("center")) {
            gravity = Gravity.CENTER;
        }
        return gravity;
    }

    public static int dpToPx(int dp, Context context) {
        Resources r = context.getResources();
        // Converts using the display density and truncates toward zero. For example, 10 dp at
        // density 2.0 gives 20 px, and at density 1.5 it gives 15 px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static void applyBottomMargin(View view, Context context) {
        // This replaces any layout params the view already had with full width, content height and
        // a 10 dp bottom margin. It only takes effect if the parent is a LinearLayout.
        LinearLayout.LayoutParams bottomMargin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomMargin.bottomMargin = dpToPx(10, context);
        view.setLayoutParams(bottomMargin);
    }

    public static void applyTextStyles(AssetManager assetManager, TextView view, TextStylesModel styles) {

        // A missing or non-positive max-lines value leaves the view's current limit alone.
        int maxLines = styles.getMaxLines().or(0);
        if (maxLines > 0) {
            view.setMaxLines(maxLines);
        }

        ColorModel colorModel = styles.getColor().orNull();
        // Color.BLACK (opaque black) is passed as the fallback color.
        view.setTextColor(ColorJsonHelper.toAndroidColor(colorModel, Color.BLACK));

        view.setTextSize(textSizeFor(styles.getSize().or("medium")));

        // The type picks at most one effect. Any value other than strikethrough, capitalize or
        // underline, including the "regular" default, is treated as a style name, so "bold" makes
        // the text bold.
        String textType = styles.getType().or("regular");
        if (textType.equalsIgnoreCase("strikethrough")) {
            view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else if (textType.equalsIgnoreCase("capitalize")) {
            view.setAllCaps(true);
        } else if (textType.equalsIgnoreCase("underline")) {
            view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            view.setTypeface(typefaceFor(textType));
        }

        // Setting the alignment of the field
        view.setGravity(gravityFor(styles.getAlignment().or("left")));

        // This runs last, so when the font loads it replaces any typeface set from the type above
        // and resets the style to normal. If the font fails to load, the earlier typeface stays.
        String fontDefault = "Roboto";
        String fontRequired = styles.getFont().or(fontDefault);
        if (FontManager.ensureTypefaceLoaded(assetManager, fontRequired)) {
            view.setTypeface(FontManager.getTypeface(assetManager, fontRequired), Typeface.NORMAL);
        }
    }

    public static void applyLayoutText(AssetManager assetManager, TextView view, LayoutTextModel textOptions) {

        // A null model leaves the view untouched. After that, each optional field is applied only
        // when it is present.
        if (textOptions == null) {
            return;
        }

        if (textOptions.getColor() != null) {
            view.setTextColor(textOptions.getColor().toAndroidColor());
        }

        if (textOptions.getSize() != null) {
            view.setTextSize(textOptions.getSize().getSizeInSp());
        }

        // The font is applied before the type switch, so BOLD and ITALIC below are derived from
        // the loaded font rather than being overwritten by it.
        String fontRequired = textOptions.getAndroidFont();
        if (FontManager.ensureTypefaceLoaded(assetManager, fontRequired)) {
            view.setTypeface(FontManager.getTypeface(assetManager, fontRequired), Typeface.NORMAL);
        }

        switch(textOptions.getType()) {
            case STRIKETHROUGH:
                // OR-ing the flag keeps any paint flags already on the view.
                int flags = view.getPaintFlags();
                flags |= Paint.STRIKE_THRU_TEXT_FLAG;
                view.setPaintFlags(flags);
                break;
            case UNDERLINE:
                view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                break;
            case BOLD:
                // Each case adds one effect to the current typeface. UPPERCASE sets all caps, and
                // any other type leaves the view as is.
                view.setTypeface(view.getTypeface(), Typeface.BOLD);
                break;
            case ITALIC:
                view.setTypeface(view.getTypeface(), Typeface.ITALIC);
                break;
            case UPPERCASE:
                view.setAllCaps(true);
                break;
            default:
                break;
        }


        if (textOptions.getAlignment() != null) {
            view.setGravity(textOptions.getAlignment().getAlignment());
        }

    }

    @Deprecated
    public static void applyTextStylesJson(AssetManager am, TextView view, JSONObject stylesObject) {
        Gson gson = new Gson();
        // The JSON is turned back into text and parsed by Gson into the typed model, so it must
        // match that model's field names. A null object applies nothing.
        TextStylesModel styles = stylesObject == null ? null :gson.fromJson(stylesObject.toString(), TextStylesModel.class);
        if (styles != null) {
            applyTextStyles(am, view, styles);
        }
    }

    public static void applyBorder(View view, int originalColor, BorderModel border) {
        // The drawable fills with the given color, rounds the corners by the border radius and
        // draws a stroke of the border width. A border with no color gets a black stroke.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(originalColor);
        gd.setCornerRadius(border.getRadius());

        gd.setStroke(border.getWidth(),
                ColorJsonHelper.toAndroidColor(border.getColor().orNull(), Color.BLACK));

        view.setBackgroundDrawable(gd);

    }

    public static int nextId() {
        // Compare-and-set loop: it reads the counter and tries to store the next value. If another
        // thread changed the counter in between, it retries. The returned value is the one before
        // the increment, so ids run 1, 2, 3 and so on up to 0x00FFFFFF.
        for (; ; ) {
            int result = idCounter.get();
            // Keep generated ids within 0x00FFFFFF.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (idCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * The last character is dropped and the rest parsed as a number, with any fraction truncated.
     * For example, "50%" with multiplier 1 on a 1080-pixel-wide screen gives 50 * 0.01 * 1080 =
     * 540 px. A null string gives 0.
     */
    public static int percentOfScreenWidth(String widthString, float multiplier) {
        if (widthString != null) {
            int width = (int) Double.parseDouble(widthString.substring(0, widthString.length() - 1));
            return (int) (width * 0.01 * screenWidth() * multiplier);
        }
        return 0;
    }

    public static double screenScale() {
        // Scale relative to a 1024-pixel-wide reference. For example, a 1080-pixel-wide screen
        // gives 1080 / 1024 = 1.0546875.
        return (double) ViewStyler.screenWidth() / 1024;
    }

    public static int screenWidth() {
        // Width comes from the default display of the application's window manager, so it reflects
        // the current orientation at call time.
        Display display = ((WindowManager) CalvaFenApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static int scaledDimension(String dim) {
        if (dim != null) {
            // The last two characters are dropped before parsing. For example, "128px" on a
            // 2048-pixel-wide screen gives 128 * 2.0 = 256. A null string gives 0.
            return (int) ((Float.parseFloat(dim.substring(0, dim.length()-2))) * ViewStyler.screenScale());
        }
        return 0;
    }
}
