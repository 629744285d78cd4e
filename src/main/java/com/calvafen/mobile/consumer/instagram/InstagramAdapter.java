/*
 * Feeds a list widget with media thumbnails, one per row in grid mode or up to three per row in
 * collage mode, followed by a loading row while no load is running. Near the end of the list
 * getView runs the load-more callback once and then drops it, so the caller must set a new one for
 * each page. setLoading adds or removes the loading row and refreshes the list. Taps report an
 * index into the media list, not the row position, through the click listener.
 */
package com.calvafen.mobile.consumer.instagram;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.common.base.Preconditions;
import com.calvafen.mobile.consumer.mobileconfig.styling.ConfigProvider;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.InstagramRowType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.Media;
import com.woodcraft.android.R;

import java.util.List;

public class InstagramAdapter extends BaseAdapter {

    /**
     * View type ids returned by getItemViewType; they must stay below the count of 2 that
     * getViewTypeCount reports.
     */
    private static final int ITEM_TYPE_PRODUCT = 0;

    private static final int ITEM_TYPE_SPINNER = 1;

    /**
     * Read on every call rather than copied, so media added to this list show on the next refresh.
     */
    private final List<Media> media;

    private final InstagramRowType rowType;

    private final ConfigProvider config;

    private final LayoutInflater inflater;

    private final Response.Listener<Integer> clickListener;

    /**
     * One-shot: getView runs it once and then sets it to null.
     */
    private Runnable loadMoreListener = null;

    /**
     * While true, no load is requested and the loading row is left out of the count.
     */
    private boolean loading = false;

    /**
     * Activity, media and config must be non-null; rowType and clickListener are not checked, and
     * a null click listener fails only when an image is tapped.
     */
    public InstagramAdapter(Activity activity, List<Media> media, ConfigProvider config, InstagramRowType rowType, Response.Listener<Integer> clickListener) {
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(media);
        Preconditions.checkNotNull(config);
        this.inflater = activity.getLayoutInflater();
        this.media = media;
        this.config = config;
        this.rowType = rowType;
        this.clickListener = clickListener;
    }

    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A partial last group gets its own row. With 7 media there are 3 collage rows, and
     * position 3 is the loading row.
     */
    public int getItemViewType(int position) {
        // collage rows hold up to three media each
        int itemCount = rowType == InstagramRowType.collage ? (media.size() + 2) / 3 : media.size();
        if (position < itemCount) {
            return ITEM_TYPE_PRODUCT;
        }
        return ITEM_TYPE_SPINNER;
    }

    public View getView(final int position, final View convertView, ViewGroup parent) {
        View ret;
        if (getItemViewType(position) == ITEM_TYPE_PRODUCT) {
            if (rowType == InstagramRowType.collage) {
                // In collage mode a load starts when fewer than ten media remain from this row's
                // first one: with 30 media, row 7 starts at index 21 and 9 remain, so the callback
                // runs.
                if ((media.size() - position * 3) < 10 && loadMoreListener != null && !loading) {
                    loadMoreListener.run();
                    loadMoreListener = null;
                }
            } else {
                // In grid mode the threshold is three: with 20 media, position 18 leaves 2, so the
                // callback runs.
                if (media.size() - position < 3 && loadMoreListener != null && !loading) {
                    loadMoreListener.run();
                    loadMoreListener = null;
                }
            }
            // Product rows in collage mode have at least their first media, so this check holds
            // for all of them. The last row may hold only one or two.
            if (rowType == InstagramRowType.collage && media.size() > position * 3) {
                // New collage rows are inflated and styled once, and their three image views are
                // kept in a holder under their own tag id, so recycled rows skip the lookups.
                if (convertView == null) {
                    ret = inflater.inflate(R.layout.list_item_instagram_collage, parent, false);
                    config.applyStyles((ViewGroup) ret);
                    ViewHolder holder = new ViewHolder();
                    holder.firstImage = (NetworkImageView) ret.findViewById(R.id.image_1);
                    holder.secondImage = (NetworkImageView) ret.findViewById(R.id.image_2);
                    holder.thirdImage = (NetworkImageView) ret.findViewById(R.id.image_3);
                    ret.setTag(R.id.view_holder_tag_id_2, holder);
                } else {
                    ret = convertView;
                }
                Media firstMedia = media.get(position * 3);
                ViewHolder holder = (ViewHolder) ret.getTag(R.id.view_holder_tag_id_2);

                holder.firstImage.setImageUrl(firstMedia.getImageLink(), ApiClient.getImageLoader());
                // Slots past the end of the list get a null URL instead of a media link: with 7
                // media, row 2 fills only its first slot.
                holder.secondImage.setImageUrl((position * 3) + 1 < media.size() ? media.get((position * 3) + 1).getImageLink() : null, ApiClient.getImageLoader());
                holder.thirdImage.setImageUrl((position * 3) + 2 < media.size() ? media.get((position * 3) + 2).getImageLink() : null, ApiClient.getImageLoader());
                // Listeners are set again on every bind because each captures position; a recycled
                // row would otherwise report the row it first showed.
                holder.firstImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onResponse(position * 3);
                    }
                });
                holder.secondImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty slots in the last row ignore taps instead of reporting an index
                        // past the list.
                        if (position * 3 + 1 < media.size()) {
                            clickListener.onResponse(position * 3 + 1);
                        }
                    }
                });
                holder.thirdImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (position * 3 + 2 < media.size()) {
                            clickListener.onResponse(position * 3 + 2);
                        }
                    }
                });

            } else if (rowType != InstagramRowType.collage) {
                // Grid rows map one to one onto media, so the position is the media index.
                Media currentMedia = media.get(position);
                if (convertView == null) {
                    ret = inflater.inflate(R.layout.list_item_instagram_grid, parent, false);
                    config.applyStyles((ViewGroup) ret);
                    ViewHolder holder = new ViewHolder();
                    holder.firstImage = (NetworkImageView) ret.findViewById(R.id.image);
                    ret.setTag(R.id.view_holder_tag_id, holder);
                } else {
                    ret = convertView;
                }
                // The grid holder sits under a different tag id from the collage holder.
                ViewHolder holder = (ViewHolder) ret.getTag(R.id.view_holder_tag_id);

                holder.firstImage.setImageUrl(currentMedia.getImageLink(), ApiClient.getImageLoader());
                ret.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onResponse(position);
                    }
                });
            } else {
                ret = convertView;
            }
        } else {
            if (convertView == null) {
                // The loading row is inflated without a parent, and its tag names it for tests.
                ret = inflater.inflate(R.layout.list_item_product_suggest_loading, null);
                ret.setTag(R.id.testing_name_tag_id, "PRODUCT_RESULT LOADING");
            } else {
                ret = convertView;
            }
            // Hidden while loading, though getCount already leaves this row out then.
            ret.setVisibility(loading ? View.GONE : View.VISIBLE);
        }

        return ret;
    }

    public int getCount() {
        if (rowType == InstagramRowType.collage) {
            // With 7 media this gives 3 rows, plus 1 for the loading row while not loading.
            return ((media.size() + 2) / 3) + (loading ? 0 : 1);
        } else {
            return media.size() + (loading ? 0 : 1);
        }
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

    /**
     * Reports empty when there are no media, even though getCount still counts the loading row
     * then.
     */
    public boolean isEmpty() {
        return media.isEmpty();
    }

    /**
     * Changes the row count, so the list is refreshed at once.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    /**
     * Must be set again after each load, since getView clears it after one run.
     */
    public void setLoadMoreListener(Runnable runnable) {
        loadMoreListener = runnable;
    }



    /**
     * Caches the image views of one row; grid rows use only firstImage.
     */
    private static class ViewHolder {
        public NetworkImageView firstImage;
        public NetworkImageView secondImage;
        public NetworkImageView thirdImage;
    }
}
