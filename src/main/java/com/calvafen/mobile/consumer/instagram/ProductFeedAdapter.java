/*
 * Feeds a list widget with one product feed view per media item, followed by a loading row while
 * no load is running. Each product row is a reusable view that is bound again to its media item,
 * the activity and the analytics helper on every getView call. Near the end of the list getView
 * runs the load-more callback, and setLoading adds or removes the loading row and refreshes the
 * list.
 */
package com.calvafen.mobile.consumer.instagram;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.common.base.Preconditions;
import com.calvafen.mobile.consumer.mobileconfig.styling.ConfigProvider;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.Media;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.calvafen.mobile.consumer.views.InstagramProductFeedView;
import com.woodcraft.android.R;

import java.util.List;

public class ProductFeedAdapter extends BaseAdapter {

    private static final int ITEM_TYPE_PRODUCT = 0;

    private static final int ITEM_TYPE_SPINNER = 1;

    private Activity activity;

    /**
     * Read on every call rather than copied, so items added to this list appear after the next
     * refresh.
     */
    private final List<Media> media;


    private final ConfigProvider config;

    private final LayoutInflater inflater;

    private AnalyticsHelper tracker;

    private Runnable loadMoreListener = null;

    private boolean loading = false;

    public ProductFeedAdapter(Activity activity, AnalyticsHelper tracker, List<Media> media, ConfigProvider config) {
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(media);
        Preconditions.checkNotNull(config);
        this.inflater = activity.getLayoutInflater();
        this.media = media;
        this.config = config;
        this.activity = activity;
        this.tracker = tracker;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {
        if (position < media.size()) {
            return ITEM_TYPE_PRODUCT;
        }
        return ITEM_TYPE_SPINNER;
    }

    public View getView(final int position, final View convertView, ViewGroup parent) {
        View ret = null;
        if (getItemViewType(position) == ITEM_TYPE_PRODUCT) {
            // Runs when fewer than three items remain: with 12 items, position 10 leaves 2. The
            // callback stays set, so it runs on each such call until loading becomes true or
            // another callback replaces it.
            if (media.size() - position < 3 && loadMoreListener != null && !loading) {
                loadMoreListener.run();
            }
            // Rows are created in code rather than inflated; recycled rows are bound again below.
            if (convertView == null) {
                ret = new InstagramProductFeedView(activity);
            } else {
                ret = convertView;
            }
            ((InstagramProductFeedView) ret).bind(media.get(position), activity, activity.getLayoutInflater(), tracker);
        } else {
            if (convertView == null) {
                ret = inflater.inflate(R.layout.list_item_product_suggest_loading, null);
                ret.setTag(R.id.testing_name_tag_id, "PRODUCT_RESULT LOADING");
            } else {
                ret = convertView;
            }
            // Hidden while loading; getCount already drops this row then.
            ret.setVisibility(loading ? View.GONE : View.VISIBLE);
        }

        return ret;
    }

    public int getCount() {
        // One extra row for the loading indicator while no load runs: 12 items give 13 rows, and
        // 12 while loading.
        return media.size() + (loading ? 0 : 1);
    }

    public Object getItem(int position) {
        return position < media.size() ? media.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isEmpty() {
        return media.isEmpty();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    public void setLoadMoreListener(Runnable runnable) {
        loadMoreListener = runnable;
    }
}
