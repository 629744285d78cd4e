/*
 * Shows a vertically paged story of slides from a layout fetched by ID, each slide being a GIF, a
 * video or a network image, with an optional HTML text overlay drawn in a WebView above the pager.
 * The layout may arrive before or after the view exists, so whichever of the response or
 * onCreateView comes second builds the pager adapter. Per-slide overlays and deep link URIs are
 * gathered as slides are created, then applied as pages are selected: a tap on the pager opens the
 * current slide's link. Videos are paused, resumed and released alongside the fragment lifecycle.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.android.volley.Response;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.layout.DeepLinkClickListener;
import com.calvafen.mobile.consumer.layout.LayoutCache;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.WebViewFonts;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.calvafen.mobile.consumer.views.VerticalViewPager;
import com.calvafen.mobile.consumer.views.VideoSlideView;
import com.viewpagerindicator.CirclePageIndicator;
import com.woodcraft.android.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeStoryFragment extends AbstractBaseFragment {

    private static final String ARG_LAYOUT_ID = "layoutId";

    private CalvaFenLogger logger = new CalvaFenLogger(HomeStoryFragment.class);

    /**
     * Handle returned by LayoutCache, used to cancel the request when the view goes away.
     */
    private String layoutRequest;
    private String layoutId;
    /**
     * Slide array parsed from the response's "LayoutJSON" string; the adapter reads slides by
     * position from it.
     */
    private JSONArray layoutSlides;

    private CirclePageIndicator pageIndicator;

    private VerticalViewPager viewPager;
    private ArrayList<VideoSlideView> videoSlides = new ArrayList<>();
    private WebView webView;

    private FrameLayout.LayoutParams layoutParams;

    /**
     * Overlay JSON for each slide position that has one; positions without an overlay hide the
     * WebView.
     */
    private HashMap<Integer, JSONObject> overlays = new HashMap<>();
    /**
     * Action links appended as slides are created; onPageSelected reads them by page index.
     */
    private ArrayList<Uri> actionUris = new ArrayList<>();
    /**
     * Handed to the pager as its swipe action; it moves the host activity's pager to page 1 with
     * animation.
     */
    private Runnable swipeRunnable = new Runnable() {
        @Override
        public void run() {
            ((MainActivity) getActivity()).getViewPager().setCurrentItem(1, true);
        }
    };

    public HomeStoryFragment() {
    }

    /**
     * Use this factory method to create a new instance, setting the layout ID
     *
     * @param layoutId the layout to show
     * @return A new instance of fragment HomeStoryFragment.
     */
    public static HomeStoryFragment newInstance(String layoutId) {
        Bundle args = new Bundle();
        args.putString(ARG_LAYOUT_ID, layoutId);
        HomeStoryFragment fragment = new HomeStoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        layoutId = args.getString(ARG_LAYOUT_ID);
        // The layout is requested before any view exists, so the response may come before or after
        // onCreateView.
        loadLayout();
    }

    private void loadLayout() {
        if (layoutId != null) {
            layoutRequest = LayoutCache.getInstance().fetchLayout(layoutId, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleLayoutResponse(response);
                }

                public void handleLayoutResponse(JSONObject response) {
                    logger.debug("Got layout response");
                    try {
                        layoutSlides = new JSONArray(response.getString("LayoutJSON"));
                        // A response that comes after the view was made sets up its pager now.
                        if (viewPager != null) {
                            setupViewPager();
                        }
                    } catch (JSONException e) {
                        logger.error("Problem with layout JSON", e);
                    }
                }
            });
        } else {
            logger.warn("Tried to call update layout without setting layout ID!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.activity_home_story, container, false);
        viewPager = (VerticalViewPager) view.findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.image_page_indicator);
        webView = (WebView) view.findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Touches on the overlay are forwarded to the pager, so swipes and taps over the text
        // still work the pager.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.onTouchEvent(event);
            }
        });

        // One shared params object makes every slide fill its page.
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Without slides yet, the layout response sets up the pager when it comes.
        if (layoutSlides != null) {
            setupViewPager();
        }

        return view;
    }

    @Override
    protected CalvaFenLogger getLogger() {
        return logger;
    }

    /**
     * Builds the slide adapter and page listener; it needs both viewPager and layoutSlides to be
     * set.
     */
    private void setupViewPager() {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View result = null;
                // A missing slide or child returns null with nothing added to the container.
                JSONObject slide = layoutSlides.optJSONObject(position);
                JSONObject child;
                try {
                    child = slide.getJSONObject("child");
                } catch (Exception e) {
                    return result;
                }
                String type = child.optString("mediaType");
                JSONObject overlay = child.optJSONObject("textOverlay");
                if (overlay != null) {
                    overlays.put(position, overlay);
                    // The first page gets its overlay and click action here, since the page change
                    // listener is not called for the page shown at start.
                    if (position == 0) {
                        showOverlay(overlay);
                    }
                }
                // A missing actionURL gives an empty string, which is still parsed and added.
                Uri actionUri = Uri.parse(child.optString("actionURL"));
                actionUris.add(actionUri);
                if (actionUris.size() > 0 && position == 0) {
                    DeepLinkClickListener clickListener = new DeepLinkClickListener(getContext(), actionUris.get(0));
                    setClickAction(clickListener);
                }
                // GIF and video media URLs and the image URL are all prefixed with this configured
                // base URL.
                String baseUrl = AppConfig.getValue(AppConfig.ConfigKey.URL_PRODUCT_IMAGE_BASE);
                switch (type) {
                    case "GIF":
                        ImageView gif = new ImageView(getContext());
                        gif.setLayoutParams(layoutParams);
                        String gifUrl;
                        try {
                            gifUrl = baseUrl + child.getString("mediaURL");
                        } catch (JSONException e) {
                            logger.error(e.toString());
                            return result;
                        }
                        // The GIF is requested only for a non-empty, valid URL. Otherwise the
                        // empty ImageView is still added and returned.
                        if (!gifUrl.isEmpty() && URLUtil.isValidUrl(gifUrl)) {
                            Glide.with(getContext()).load(gifUrl).asGif().into(gif);
                        }
                        container.addView(gif);
                        result = gif;
                        break;
                    case "VIDEO":
                        String videoUrl;
                        try {
                            videoUrl = baseUrl + child.getString("mediaURL");
                        } catch (JSONException e) {
                            logger.error(e.toString());
                            return result;
                        }
                        // Videos are kept in videoSlides so lifecycle callbacks can pause, resume
                        // and release them.
                        VideoSlideView video = new VideoSlideView(HomeStoryFragment.this.getContext(), videoUrl);
                        video.setLayoutParams(layoutParams);
                        container.addView(video);
                        videoSlides.add(video);
                        result = video;
                        break;
                    default:
                        String imageUrl;
                        try {
                            imageUrl = child.getString("imageURL");
                        } catch (JSONException e) {
                            logger.error(e.toString());
                            return result;
                        }
                        // Any mediaType other than GIF or VIDEO, including a missing one, is shown
                        // as an image loaded from "imageURL".
                        NetworkImageView imageView = (NetworkImageView) getActivity().getLayoutInflater().inflate(R.layout.list_item_full_screen_image, null);
                        imageView.setScaleType(NetworkImageView.ScaleType.CENTER_CROP);
                        imageView.setLayoutParams(layoutParams);
                        imageView.setImageUrl(baseUrl + imageUrl, ApiClient.getImageLoader());
                        container.addView(imageView);
                        result = imageView;
                        break;

                }
                return result;
            }

            @Override
            public int getCount() {
                return layoutSlides.length();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // A video slide is released before its view is removed.
                if (object instanceof VideoSlideView) {
                    ((VideoSlideView) object).release();
                }
                container.removeView((View) object);
            }
        });

        pageIndicator.setViewPager(viewPager);
        viewPager.setSwipeRunnable(swipeRunnable);
        // A limit above the slide count keeps every slide created and alive, so all overlays,
        // links and videos are gathered rather than only those of neighbouring pages.
        viewPager.setOffscreenPageLimit(layoutSlides.length() + 1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages with an index beyond the collected links keep the previous click action.
                if (position < actionUris.size()) {
                    DeepLinkClickListener clickListener = new DeepLinkClickListener(getContext(), actionUris.get(position));
                    setClickAction(clickListener);
                }
                if (overlays.get(position) != null) {
                    showOverlay(overlays.get(position));
                } else {
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onPause() {
        // Videos pause before the base class pause runs.
        for (VideoSlideView vide : videoSlides) {
            vide.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        for (VideoSlideView vide : videoSlides) {
            vide.resume();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending layout request so its listener does not run for a view that is gone.
        LayoutCache.getInstance().cancelRequests(layoutRequest);
        // The next view makes its own videos.
        for (VideoSlideView vide : videoSlides) {
            vide.release();
        }
        videoSlides.clear();
        super.onDestroyView();
    }

    /**
     * Places, sizes and fills the shared overlay WebView from one overlay's JSON and makes it
     * visible.
     */
    private void showOverlay(JSONObject overlay) {
        // x and y are "px" values scaled like heights, while width is a percentage of the screen
        // width.
        // A missing value reads as null, which the helpers turn into 0.
        webView.setX(toPixelHeight(overlay.optString("x", null)));
        webView.setY(toPixelHeight(overlay.optString("y", null)));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(toPixelWidth(overlay.optString("width", null)), toPixelHeight(overlay.optString("height", null)));
        webView.setLayoutParams(params);
        String html = WebViewFonts.wrapWithFontHeader(overlay.optString("html", ""));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // The asset base URL lets relative references in the overlay HTML resolve to files in the
        // app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
        webView.setVisibility(View.VISIBLE);
        webView.setVerticalScrollBarEnabled(false);
    }

    /**
     * The pager runs the wrapped listener on a tap; the listener is called with a null view.
     */
    private void setClickAction(final View.OnClickListener listener) {
        Runnable onClick = new Runnable() {
            @Override
            public void run() {
                listener.onClick(null);
            }
        };
        viewPager.setClickRunnable(onClick);
    }

    // Turns a percentage such as "50%" into pixels of the screen width.
    private static int toPixelWidth(String widthPercentile) {
        if (widthPercentile != null) {
            // The number before the last character is truncated to a whole percent before scaling,
            // so "33.5%" on a 1080 pixel wide screen gives 33 * .01 * 1080, cast to 356.
            return (int) ((int) Double.parseDouble(widthPercentile.substring(0, widthPercentile.length() - 1)) * .01 * getScreenWidth());
        }
        return 0;
    }

    private static int getScreenWidth() {
        // Reads the default display's width in pixels through the application context, so it works
        // without an attached activity.
        WindowManager wm = (WindowManager) CalvaFenApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    // Overlay positions are given for a 1024 pixel wide screen.
    private static double getScreenScale() {
        // On a 1080 pixel wide screen the scale is 1080 / 1024 = 1.0546875.
        return getScreenWidth() / 1024d;
    }

    // Turns a value such as "120px" into pixels scaled to this screen.
    private static int toPixelHeight(String height) {
        if (height != null) {
            // The last two characters are dropped and the rest parsed as an integer, so "120px" on
            // a 1080 pixel wide screen gives 120 * 1.0546875, cast to 126; a non-integer number
            // throws NumberFormatException.
            return (int) (Integer.parseInt(height.substring(0, height.length() - 2)) * getScreenScale());
        }
        return 0;
    }
}
