/*
 * Full-screen, swipeable image viewer. Callers build its launch intent with one of the
 * createIntent factories, which store the URLs as a string array and the start index as extras.
 * onCreate reads these back and finishes at once if either is missing. Each pager page is a
 * NetworkImageView wrapped by a PhotoViewAttacher for zooming, and it stays hidden until its image
 * has loaded.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.calvafen.mobile.consumer.views.PsViewPager;
import com.woodcraft.android.R;

import java.util.Arrays;
import java.util.List;

public class ImageViewActivity extends AbstractStyledActivity {

    private static final CalvaFenLogger log = new CalvaFenLogger(ImageViewActivity.class);
    /**
     * Both keys are built once through qualify, so createIntent and readExtras use the same
     * strings.
     */
    private static final String EXTRA_URL_LIST = qualify("UrlList");
    private static final String EXTRA_ITEM_POSITION = qualify("ItemPosition");
    private List<String> imageUrls;
    private int initialPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!readExtras()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_misc_image_view);
        setupPager();
    }

    private boolean readExtras() {
        boolean success = false;
        // Both extras must be present; an intent carrying only the URL list closes the screen
        // instead of defaulting to position 0.
        if (getIntent().hasExtra(EXTRA_URL_LIST) && getIntent().hasExtra(EXTRA_ITEM_POSITION)) {
            String[] array = getIntent().getStringArrayExtra(EXTRA_URL_LIST);
            // Arrays.asList returns a fixed-size list backed by the array, which is enough here
            // because the pager only reads it.
            imageUrls = Arrays.asList(array);
            initialPosition = getIntent().getIntExtra(EXTRA_ITEM_POSITION, 0);
            success = true;
        }
        return success;
    }

    private void setupPager() {
        final PsViewPager pager = (PsViewPager) findViewById(R.id.pager);
        // Leaves a 12 dp gap between pages, converted to pixels for the current display.
        pager.setPageMargin(ViewStyler.dpToPx(12, this));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final NetworkImageView imageView = (NetworkImageView) getLayoutInflater().inflate(R.layout.list_item_full_screen_image, null);
                // Kept invisible until the load listener fires, so a page never shows before its
                // image arrives.
                imageView.setVisibility(View.INVISIBLE);
                imageView.setImageUrl(imageUrls.get(position), ApiClient.getImageLoader());
                container.addView(imageView);
                // The attacher adds pinch zoom, fitted to the centre; it is updated again once the
                // image loads, because the drawable's size is only known then.
                final uk.co.senab.photoview.PhotoViewAttacher attacher = new uk.co.senab.photoview.PhotoViewAttacher(imageView);
                attacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
                attacher.update();
                imageView.setOnImageLoadListener(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setVisibility(View.VISIBLE);
                        attacher.update();
                    }
                });
                attacher.update();
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The page object is the view itself, which is why isViewFromObject compares by
                // identity.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == (View) object;
            }

            @Override
            public int getCount() {
                return imageUrls.size();
            }
        });
        // Opens on the requested image; for example, index 2 with five URLs opens the third
        // picture.
        pager.setCurrentItem(initialPosition);
    }

    public static Intent createIntent(Context context, List<String> urls, int selectedIndex) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra(EXTRA_URL_LIST, urls.toArray(new String[urls.size()]));
        intent.putExtra(EXTRA_ITEM_POSITION, selectedIndex);
        return intent;
    }

    /**
     * Single-image form: a one-element URL array at position 0.
     */
    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra(EXTRA_URL_LIST, new String[]{url});
        intent.putExtra(EXTRA_ITEM_POSITION, 0);
        return intent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        return "FULL_IMAGE";
    }

    @Override
    protected boolean usesDarkTheme() {
        return true;
    }
}
