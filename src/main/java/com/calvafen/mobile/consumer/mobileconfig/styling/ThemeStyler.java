/*
 * Styles views from a MobileConfig. It walks every view under a parent and picks colors and fonts
 * from each view's style string. applyStyles handles text views, buttons and page indicators,
 * while applyButtonStyles restyles only PrimaryButton buttons with the search button color. Both
 * write the background and text color of a PrimaryButton, so whichever runs last decides its
 * colors.
 */
package com.calvafen.mobile.consumer.mobileconfig.styling;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.util.FontManager;
import com.calvafen.mobile.consumer.util.ViewFinder;
import com.calvafen.mobile.consumer.views.StyleableButtonView;
import com.calvafen.mobile.consumer.views.StyleableCirclePageIndicatorView;
import com.calvafen.mobile.consumer.views.StyleableTextView;

import java.util.List;

public class ThemeStyler implements ConfigProvider {
    private final MobileConfig config;
    private final AssetManager assets;

    public ThemeStyler(MobileConfig config, AssetManager assets) {
        this.config = config;
        this.assets = assets;
    }

    /**
     * Only the three styleable view types are touched, and each view gets at most one of the
     * branches.
     */
    @Override
    public void applyStyles(ViewGroup parent) {
        List<View> viewList = ViewFinder.findAllViews(parent);
        for (View view : viewList) {
            if (view instanceof StyleableTextView) {
                styleText((StyleableTextView) view);
            }
            else if (view instanceof StyleableButtonView) {
                applyButtonColors((StyleableButtonView)view);
            }
            else if (view instanceof StyleableCirclePageIndicatorView) {
                styleIndicator((StyleableCirclePageIndicatorView) view);
            }
        }
    }

    /**
     * Only buttons are visited, and styleButton changes only PrimaryButton ones.
     */
    @Override
    public void applyButtonStyles(ViewGroup parent) {
        List<View> viewList = ViewFinder.findAllViews(parent);
        for (View view : viewList) {
            if (view instanceof StyleableButtonView) {
                styleButton((StyleableButtonView)view);
            }
        }
    }

    private void styleButton(StyleableButtonView button) {
        String style = button.getCalvaFenStyleString();

        // Does nothing when the config has no search button color, so the colors from applyStyles
        // stay in place.
        if(config.getSearchButtonColor() != null) {
            if(style.equals("PrimaryButton")) {

                // The background comes from the search button color, while the text keeps the
                // primary button text color.
                int buttonColor = config.getSearchButtonColor().toAndroidColor();
                int textColor = config.getPrimaryButtonTextColor();

                button.setBackgroundColor(buttonColor);
                button.setTextColor(textColor);
            }
        }
    }

    private void styleText(StyleableTextView view) {
        String style = view.getCalvaFenStyleString();
        // The style string must be non-null, since a switch on a null String throws
        // NullPointerException. Styles not listed keep their current look.
        switch (style) {
            case "SalesPrice":
                view.setTextColor(config.getSalesPriceTextColor());
                break;

            case "ListPrice":
                view.setTextColor(config.getListPriceTextColor());
                break;

            case "ProductPromotionText":
                view.setTextColor(config.getProductPromotionTextColor());
                break;

            case "LayoutCellHeaderText":
                view.setTextColor(config.getLayoutCellHeaderTextColor());
                // The typeface is set only when the font loaded from the assets; otherwise the
                // view keeps its font but still gets the new color.
                boolean loaded = FontManager.ensureTypefaceLoaded(assets, config.getLayoutCellHeaderTextFont());
                if (loaded)
                {
                    view.setTypeface(FontManager.getTypeface(assets, config.getLayoutCellHeaderTextFont()), Typeface.NORMAL);
                }
                break;

            case "LayoutCellDisplayText":
                view.setTextColor(config.getLayoutCellDisplayTextColor());
                boolean loadedFont = FontManager.ensureTypefaceLoaded(assets, config.getLayoutCellDisplayTextFont());
                if (loadedFont) {
                    view.setTypeface(FontManager.getTypeface(assets, config.getLayoutCellDisplayTextFont()), Typeface.NORMAL);
                }
                break;
        }
    }

    /**
     * PrimaryButton and SecondaryButton match case-sensitively, but CheckoutButton ignores case.
     * So "checkoutbutton" gets the transaction colors, while "primarybutton" falls through to
     * light gray with black text.
     */
    private void applyButtonColors(StyleableButtonView button) {
        int backgroundColor;
        int textColor;
        String style = button.getCalvaFenStyleString();
        if (style.equals("PrimaryButton")) {
            backgroundColor = config.getPrimaryButtonColor();
            textColor = config.getPrimaryButtonTextColor();
        } else if (style.equals("SecondaryButton")) {
            backgroundColor = config.getSecondaryButtonColor();
            textColor = config.getSecondaryButtonTextColor();
        } else if (style.equalsIgnoreCase("CheckoutButton")) {
            backgroundColor = config.getTransactionButtonColor();
            textColor = config.getTransactionButtonTextColor();
        } else {
            // Any other style gets a light gray background with black text.
            backgroundColor = Color.LTGRAY;
            textColor = Color.BLACK;
        }

        button.setBackgroundColor(backgroundColor);
        button.setTextColor(textColor);
    }

    private void styleIndicator(StyleableCirclePageIndicatorView indicator) {
        String style = indicator.getCalvaFenStyleString();
        // Only PrimaryPager takes the primary button color; every other style fills light gray.
        if (style.equals("PrimaryPager")) {
            indicator.setFillColor(config.getPrimaryButtonColor());
        } else {
            indicator.setFillColor(Color.LTGRAY);
        }
    }
}
