/*
 * Renders one navigation menu entry, with an icon and a label, and wires up its click behaviour.
 * bind selects the icon source from the item's icon type and fills the label, replacing name
 * placeholders with the customer profile's first and last names. It then attaches a listener that
 * either opens the item's deep link or opens a settings screen listing the item's children. Each
 * click first runs the optional callback and records an analytics event. The setters let a caller
 * set the text, icon, style, colours and analytics helper directly.
 */
package com.calvafen.mobile.consumer.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.mobileconfig.menu.NavMenuItem;
import com.calvafen.mobile.consumer.mobileconfig.menu.NavMenuItemIconType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.ui.misc.SettingsActivity;
import com.calvafen.mobile.consumer.util.ColorJsonHelper;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.woodcraft.android.R;

import java.util.HashMap;
import java.util.Map;

public class NavigationMenuItemView extends FrameLayout {

    private NetworkImageView iconView;
    private TextView textView;

    /**
     * Kept so that applyColors can reuse the style's colour for the label when the entry is not
     * highlighted.
     */
    private TextStylesModel textStyle;

    /**
     * Must be set through setAnalyticsHelper before any click, because both listeners call it
     * without a null check.
     */
    private AnalyticsHelper analyticsHelper;

    public NavigationMenuItemView(Context context) {
        super(context);
        init();
    }

    public NavigationMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavigationMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.list_item_navigation, this);
        iconView = findViewById(R.id.image);
        textView = findViewById(R.id.text);
    }

    public void bind(final NavMenuItem item, final Activity activity, final Runnable callback) {
        // A CUSTOM item without a URL, and any other icon type, leaves the icon as it already is.
        if (item.getIconType() == NavMenuItemIconType.CUSTOM && item.getIconUrl().isPresent()) {
            iconView.setImageUrl(item.getIconUrl().get(), ApiClient.getImageLoader());
        } else if (item.getIconType() == NavMenuItemIconType.DEFAULT) {
            // hack
            iconView.setImageUrl("fakeurlhack", ApiClient.getImageLoader());
            if (item.getDeepLink().isPresent()) {
                iconView.setDefaultImageResId(item.getDeepLink().get().getIconResId());
                iconView.setErrorImageResId(item.getDeepLink().get().getIconResId());
            } else {
                iconView.setDefaultImageResId(R.drawable.ic_gear_white);
                iconView.setErrorImageResId(R.drawable.ic_gear_white);
            }
        }

        if (item.getText().isPresent()) {
            String textString = item.getText().get();
            Optional<String> firstName = Optional.absent();
            Optional<String> lastName = Optional.absent();
            if (CalvaFenApplication.getInstance().getCustomerProfileHolder().isPresent()) {
                firstName = CalvaFenApplication.getInstance().getCustomerProfileHolder().get().getFirstName();
                lastName = CalvaFenApplication.getInstance().getCustomerProfileHolder().get().getLastName();
            }
            // When there is no profile, or a name is absent, the placeholder is replaced with an
            // empty string. For example, "Hi #firstName" becomes "Hi ".
            String formattedString = textString.replace("#firstName", firstName.or(""))
                    .replace("#lastName", lastName.or(""));
            textView.setText(formattedString);
        } else {
            // An item without text is labelled with the "more" string resource.
            textView.setText(R.string.menu_drawer_more);
        }

        switch (item.getType()) {
            case DEEP_LINK:
                // A DEEP_LINK item without a deep link gets no listener and does nothing when
                // clicked.
                if (item.getDeepLink().isPresent()) {
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.run();
                            }
                            Map<String, Object> map = new HashMap<>();
                            map.put("s.prop6", item.getDeepLinkUri().get());
                            analyticsHelper.trackWithProperties(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.HAMBURGER_OPTION, item.getDeepLinkUri().get()), map);
                            // The activity is started only when the deep link produces a non-null
                            // intent; the callback and the analytics event have already run either
                            // way.
                            if (item.getDeepLink().get().createIntent(activity) != null) {
                                activity.startActivity(item.getDeepLink().get().createIntent(activity));
                            }
                        }
                    });
                }
                break;
            case SUB_MENU:
                if (!item.getChildren().isEmpty()) {
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.run();
                            }
                            Map<String, Object> map = new HashMap<>();
                            // An item without text records null both as the property and as the
                            // event label.
                            map.put("s.prop11", item.getText().orNull());
                            analyticsHelper.trackWithProperties(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.HAMBURGER_SUBMENU, item.getText().orNull()), map);


                            activity.startActivity(SettingsActivity.createIntent(activity, item.getChildren(), false));
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    public void setTextResource(int resId) {
        textView.setText(resId);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setIconDrawableResource(int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * When highlighted, the entry is inverted: white icon tint and white text on the primary
     * colour. Otherwise the icon is tinted with the primary colour on a transparent background,
     * and the text takes the stored style's colour, with DKGRAY passed as the fallback, or DKGRAY
     * when there is no style colour.
     */
    public void applyColors(boolean highlighted, int primaryColor) {
        if (highlighted) {
            iconView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            textView.setTextColor(Color.WHITE);
            setBackgroundColor(primaryColor);
        } else {
            iconView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            if (textStyle != null && textStyle.getColor().isPresent()) {
                textView.setTextColor(ColorJsonHelper.toAndroidColor(textStyle.getColor().get(),
                        Color.DKGRAY));
            } else {
                textView.setTextColor(Color.DKGRAY); // default color
            }
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Call this before applyColors if the style's colour should be used for the unhighlighted
     * text.
     */
    public void setTextStyle(TextStylesModel style) {
        textStyle = style;
        ViewStyler.applyTextStyles(getContext().getAssets(), textView, style);
    }

    public void setAnalyticsHelper(AnalyticsHelper analyticsHelper) {
        this.analyticsHelper = analyticsHelper;
    }
}
