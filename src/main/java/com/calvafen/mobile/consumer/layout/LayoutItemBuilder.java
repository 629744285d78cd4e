/*
 * Builds one tile of a screen layout: an image, video or GIF area, an optional text area under it,
 * and border and corner overlays from the given LayoutOptions. Callers chain the with methods to
 * set parts and then call build, which inflates the tile frame, places the parts, and sets the
 * click listener and a testing-name tag. configureWebView is a separate helper that sizes,
 * positions and fills a WebView from layout properties and passes its touches to another view.
 */
package com.calvafen.mobile.consumer.layout;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.util.WebViewFonts;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.calvafen.mobile.consumer.views.VideoSlideView;
import com.woodcraft.android.R;

import org.json.JSONObject;

public class LayoutItemBuilder {
    private final Activity activity;

    private final int padding;

    private final LayoutOptions style;

    /**
     * Tag that tests use to find the tile; build appends " text" for the text area.
     */
    private String testingName = "UNKNOWN CELL";

    private View imageArea;

    private View textArea;

    /**
     * When false, build collapses the text section even if a text area was set.
     */
    private final boolean showText;

    private final int shortTextHeight;

    private final int textHeight;

    /**
     * Picks the shorter of the two text heights in build.
     */
    private final boolean compact;

    private View.OnClickListener clickListener;

    public LayoutItemBuilder(Activity activity, int padding, boolean showText, double scaledDensity,
        boolean compact, LayoutOptions style) {
        this.activity = activity;
        this.padding = padding;
        this.showText = showText;
        // Heights are in pixels: at scaledDensity 2.0 the compact text section is 244 and the full
        // one 380.
        shortTextHeight = (int)(122 * scaledDensity);
        textHeight = (int)(190.0 * scaledDensity);
        this.compact = compact;
        this.style = style;
    }

    /**
     * Replaces any earlier image area; only the last one set is added by build.
     */
    public LayoutItemBuilder withImageArea(View imageArea) {
        this.imageArea = imageArea;
        return this;
    }

    public LayoutItemBuilder withImage(String src, String contentType) {
        return withImageScaled(src, false, contentType);
    }

    public LayoutItemBuilder withImageScaled(String src, boolean scaleDown, String contentType) {
        View imageArea;

        // A switch on a null String throws NullPointerException, so callers must pass a type;
        // anything other than VIDEO or GIF gets a network image.
        switch (contentType) {
            case "VIDEO":
                VideoSlideView view = new VideoSlideView(activity, src);
                view.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)
                );
                imageArea = view;
                break;
            case "GIF":
                ImageView imageView = new ImageView(activity);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)
                );

                // Null, empty or invalid URLs leave the view blank instead of starting a load.
                if (src != null && !src.isEmpty() && URLUtil.isValidUrl(src)) {
                    // GIFs are loaded through Glide as animations.
                    Glide.with(activity).load(src).asGif().into(imageView);
                }
                imageArea = imageView;
                break;
            default:
                NetworkImageView genericImageView = (NetworkImageView)activity.getLayoutInflater()
                    .inflate(R.layout.layout_image_area_generic, null);

                if (src != null && !src.isEmpty() && URLUtil.isValidUrl(src)) {
                    genericImageView.setImageUrl(src, ApiClient.getImageLoader());
                }

                // Scaled-down images fit whole inside the area on white instead of using the
                // layout's own scale type.
                if (scaleDown) {
                    genericImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    genericImageView.setBackgroundColor(Color.WHITE);
                }

                imageArea = genericImageView;
        }

        return withImageArea(imageArea);
    }

    public LayoutItemBuilder withTextArea(View textArea) {
        this.textArea = textArea;
        return this;
    }

    /**
     * Blank or whitespace text yields no text area, so build collapses the text section.
     */
    public LayoutItemBuilder withText(String text) {
        return withTextArea(createTextArea(null, text));
    }

    public LayoutItemBuilder withHeaderAndText(String header, String text) {
        return withTextArea(createTextArea(header, text));
    }

    public LayoutItemBuilder withClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public LayoutItemBuilder withTestingName(String name) {
        this.testingName = name;
        return this;
    }

    @SuppressWarnings("ConstantConditions")
    private View createTextArea(String headerText, String bodyText) {
        // Whitespace-only strings count as missing: a blank header is hidden, and if both are
        // blank no view is made.
        if (headerText != null && headerText.trim().isEmpty()) {
            headerText = null;
        }

        if (bodyText != null && bodyText.trim().isEmpty()) {
            bodyText = null;
        }

        if (headerText == null && bodyText == null) {
            return null;
        }

        ViewGroup ret = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.layout_text_area_generic, null);

        TextView header = (TextView)ret.findViewById(R.id.header_text);
        if (headerText != null) {
            header.setText(headerText);
        } else {
            header.setVisibility(View.GONE);
        }

        // Without body text the body view keeps whatever the layout defines.
        if (bodyText != null) {
            ((TextView)ret.findViewById(R.id.text)).setText(bodyText);
        }
        return ret;
    }

    /**
     * Call after an image area is set, since it is added to the frame without a check.
     */
    public View build() {
        ViewGroup ret = (ViewGroup)activity.getLayoutInflater().inflate(R.layout.layout_item, null);

        View borderOverlayView = ret.findViewById(R.id.border_overlay);
        View borderMaskOverlayView = ret.findViewById(R.id.border_mask_overlay);

        // The border overlay shows only for THIN borders, its drawable matched to the corner style
        // and tinted with the border color by MULTIPLY blending.
        if (style.getBorderThickness() == BorderStyle.THIN) {
            if(style.getCornerStyle() == CornerStyle.ROUNDED) {
                borderOverlayView.setBackgroundResource(R.drawable.rounded_border);
            } else {
                borderOverlayView.setBackgroundResource(R.drawable.sharp_border);
            }
            borderOverlayView.setVisibility(View.VISIBLE);
            borderOverlayView.getBackground().setColorFilter(style.getBorderColor(), PorterDuff.Mode.MULTIPLY);
        } else {
            borderOverlayView.setVisibility(View.GONE);
        }

        // Rounded tiles also show the mask overlay, tinted with the background color the same way.
        if (style.getCornerStyle() == CornerStyle.ROUNDED) {
            borderMaskOverlayView.setVisibility(View.VISIBLE);
            borderMaskOverlayView.getBackground().setColorFilter(style.getBackgroundColor(), PorterDuff.Mode.MULTIPLY);
        } else {
            borderMaskOverlayView.setVisibility(View.GONE);
        }

        ret.setPadding(padding, padding, padding, padding);
        // Weight 1 gives each tile an equal share of the extra space in a parent LinearLayout.
        ret.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT,
            1.0f)
        );

        FrameLayout image = (FrameLayout) ret.findViewById(R.id.image_area);
        image.addView(imageArea, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT)
        );

        FrameLayout text = (FrameLayout) ret.findViewById(R.id.text_area);
        // Without text, or with showText off, the text section is given zero height.
        if (textArea != null && showText) {
            textArea.setTag(R.id.testing_name_tag_id, testingName + " text");
            if(compact) {
                text.getLayoutParams().height = shortTextHeight;
            } else {
                text.getLayoutParams().height = textHeight;
            }
            text.addView(textArea);
        } else {
            text.getLayoutParams().height = 0;
        }

        if (clickListener != null) {
            ret.setOnClickListener(clickListener);
        }

        ret.setTag(R.id.testing_name_tag_id, testingName);

        return ret;
    }

    /**
     * Enables JavaScript, positions and sizes the view from the x, y, width and height properties,
     * and loads the html property with the app's asset folder as base URL, so relative references
     * in it resolve there.
     */
    public static void configureWebView(WebView webView, JSONObject props, float scaledDensity, final View touchTarget) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setX(ViewStyler.scaledDimension(props.optString("x")));
        webView.setY(ViewStyler.scaledDimension(props.optString("y")));

        webView.setVerticalScrollBarEnabled(false);

        // Every touch is passed to touchTarget, and its result becomes the web view's, so the
        // target decides whether the touch is consumed.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touchTarget.onTouchEvent(event);
            }
        });

        // Width is a percentage of the screen width, while height is a scaled dimension like x and
        // y.
        webView.setLayoutParams(new FrameLayout.LayoutParams(
            ViewStyler.percentOfScreenWidth(props.optString("width"), scaledDensity),
            ViewStyler.scaledDimension(props.optString("height"))));

        webView.setBackgroundColor(66);

        // A missing html property loads an empty body inside the font header.
        String html = props.optString("html", "");

        webView.loadDataWithBaseURL("file:///android_asset/",
            WebViewFonts.wrapWithFontHeader(html), "text/html", "UTF-8", null);

        webView.setVisibility(View.VISIBLE);
    }
}
