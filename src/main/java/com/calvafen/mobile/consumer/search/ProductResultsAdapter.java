/*
 * Feeds a list of products to an AdapterView as list rows or grid cells, followed by one extra
 * footer row. Products use view type 0, and positions at or past the list size use type 1.
 * getCount includes the footer only while not loading. Binding a row near the end runs the
 * load-more callback. setLoading and setGridMode both call notifyDataSetChanged so the rows are
 * rebuilt.
 */
package com.calvafen.mobile.consumer.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.common.base.Preconditions;
import com.calvafen.mobile.consumer.mobileconfig.styling.ConfigProvider;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.views.ProductSummaryGridView;
import com.calvafen.mobile.consumer.views.ProductSummaryListView;
import com.woodcraft.android.R;

import java.util.List;

public class ProductResultsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<Product> products;
    private Runnable loadMoreCallback = null;
    private boolean loading = false;
    private boolean gridMode = false;
    private Context context;

    public ProductResultsAdapter(LayoutInflater inflater, List<Product> products, ConfigProvider config, Context context) {
        Preconditions.checkNotNull(inflater);
        Preconditions.checkNotNull(products);
        Preconditions.checkNotNull(config);
        this.inflater = inflater;
        this.products = products;
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(final int i) {
        return i < this.products.size() ? 0 : 1;
    }

    @Override
    public View getView(final int i, final View view, final ViewGroup viewGroup) {
        final View result;
        if (this.getItemViewType(i) == 0) {
            // This fires when binding one of the last two products, so with 20 products it fires
            // at positions 18 and 19. Repeat calls are held back only while loading is true.
            if (this.products.size() - i < 3 && this.loadMoreCallback != null && !this.loading) {
                this.loadMoreCallback.run();
            }
            if(this.gridMode) {
                // After setGridMode a recycled view may belong to the other mode, so a new view of
                // the current class is created instead of casting the old one.
                if (view == null || view instanceof ProductSummaryListView) {
                    result = new ProductSummaryGridView(context);
                } else {
                    result = view;
                }
                ((ProductSummaryGridView) result).setProduct(this.products.get(i));
                ((ProductSummaryGridView) result).setTags(i);
            }
            else {
                if (view == null || view instanceof ProductSummaryGridView) {
                    result = new ProductSummaryListView(context);
                } else {
                    result = view;
                }
                ((ProductSummaryListView) result).setProduct(this.products.get(i));
                ((ProductSummaryListView) result).setTags(i);
            }
        } else {
            if (view == null) {
                result = this.inflater.inflate(R.layout.list_item_product_suggest_loading, null);
                result.setTag(R.id.testing_name_tag_id, "PRODUCT_RESULT LOADING");
		// The footer shows only when not loading, and while loading getCount also leaves its
		// position out.
		result.setVisibility(this.loading ? View.GONE : View.VISIBLE);
            } else {
		result = view;
		result.setVisibility(this.loading ? View.GONE : View.VISIBLE);
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return this.products.size() + (this.loading ? 0 : 1);
    }

    @Override
    public Object getItem(final int i) {
        return i < this.products.size() ? this.products.get(i) : null;
    }

    @Override
    public long getItemId(final int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Only products are counted, so a list showing just the footer still reports itself as
        // empty.
        return this.products.isEmpty();
    }

    public void setLoading(boolean isLoading) {
        loading = isLoading;
        notifyDataSetChanged();
    }

    /**
     * Without a callback set, reaching the end of the list triggers nothing.
     */
    public void setLoadMoreCallback(Runnable loadMoreCallback) {
        this.loadMoreCallback = loadMoreCallback;
    }
    
    public void setGridMode(boolean gridMode) {
        // Rebinding lets getView swap recycled views to the new mode's class.
        this.gridMode = gridMode;
	notifyDataSetChanged();
    }

}
