/*
 * Shows a product's images in a swipeable pager and rebinds the pager when the variant selection
 * changes. bindPager installs a new adapter over one product's images and links the page
 * indicator. bindImage loads each page's image through the shared loader and opens a full-screen
 * image viewer on tap. It also posts a delayed placeholder background, which the load callback
 * cancels. The outer view is inflated once and captured by the selection listener, so each rebind
 * replaces only the adapter.
 */
package com.calvafen.mobile.consumer.layout.elements;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.wishlist.productdetail.WindowStyle;
import com.calvafen.mobile.consumer.variants.VariantSelectionManager;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.misc.ImageViewActivity;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.viewpagerindicator.CirclePageIndicator;
import com.woodcraft.android.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePagerElement extends ProductElement {

    private final VariantSelectionManager state;

    public ImagePagerElement(JSONObject json, WindowStyle renderContext, AbstractStyledActivity activity, Product product, final VariantSelectionManager state) throws JSONException {
        super(json, renderContext, activity, product);
        this.state = state;
    }

    @Override
    public View buildView() throws JSONException {
        // Inflated without a parent, so the layout file's root params are dropped and render()
        // supplies the params instead.
        final View view = activity.getLayoutInflater().inflate(R.layout.product_image_pager, null);

        bindPager(view, activity.getLayoutInflater(), product, activity);

        state.addSelectionListener(new Runnable() {
            @Override
            public void run() {
                // Rebind the pager to the first variant matching the current selection
                List<Product> matchingProducts = state.getMatchingVariants();
                // When no variant matches the selection, the pager keeps showing what it last
                // bound.
                if (!matchingProducts.isEmpty()) {
                    bindPager(view, activity.getLayoutInflater(), matchingProducts.get(0), activity);
                }
            }
        });

        return view;
    }

    /**
     * Each call creates a new adapter that captures the given product. Page count and URLs
     * therefore follow that product.
     */
    private void bindPager(View parentView, final LayoutInflater inflater, final Product product, final AbstractStyledActivity activity) {
        ViewPager pager = (ViewPager) parentView.findViewById(R.id.image_pager);
        pager.setAdapter(new PagerAdapter() {

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated with attachToRoot false and added by hand, because PagerAdapter expects
                // instantiateItem to add the page itself and return a key object for it.
                NetworkImageView view = (NetworkImageView) inflater.inflate(R.layout.list_item_product_picture, container, false);
                bindImage(view, product.getImageUrlAt(position), activity);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                View view = (View) object;
                container.removeView(view);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The key returned by instantiateItem is the page view itself, so an identity
                // comparison is enough.
                return view == ((View) object);
            }

            // Page count is the main image plus the additional ones. For example, 3 additional
            // URLs give 4 pages. It is read from the product being bound.
            @Override
            public int getCount() {
                return product.getAdditionalImageUrls().size() + 1;
            }
        });

        CirclePageIndicator pageIndicator = (CirclePageIndicator) parentView.findViewById(R.id.image_page_indicator);
        pageIndicator.setViewPager(pager);
        // The indicator is linked to the pager but kept invisible.
        pageIndicator.setVisibility(View.INVISIBLE);
    }

    private void bindImage(final NetworkImageView view, String imageUrl, final AbstractStyledActivity activity) {
        view.setImageUrl(imageUrl, ApiClient.getImageLoader());
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap opens the viewer on all image URLs of this element's product, starting at
                // index 0 whichever page was tapped.
                Intent intent = ImageViewActivity.createIntent(activity, product.getAllImageUrls(), 0);
                activity.startActivity(intent);
            }
        });

        // The render context's background color appears only if the image hasn't loaded within the
        // 30 ms delay. The load callback removes the pending runnable and clears the background,
        // so fast loads never show it.
        final Runnable backgroundRunnable = new Runnable() {

            @Override
            public void run() {
                view.setBackgroundColor(renderContext.getBackgroundColor());
            }
        };
        view.postDelayed(backgroundRunnable, 30L);

        view.setOnImageLoadListener(new Runnable() {

            @Override
            public void run() {
                view.removeCallbacks(backgroundRunnable);
                view.setBackgroundResource(0);
            }
        });
    }
}
