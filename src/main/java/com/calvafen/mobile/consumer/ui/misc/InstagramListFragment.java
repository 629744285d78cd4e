/*
 * Shows a grid of recent social media posts that loads more pages on demand and keeps its list,
 * paging offset and tapped position across pause and resume through the shared InstagramMediaCache
 * singleton. onCreateView picks the column count from the configured row type. onResume restores
 * state from the cache, starts a page request and builds the adapter. Each response appends items
 * and advances the offset. onPause writes the state back, onStop cancels the latest request, and
 * onDestroyView clears the cache, so state survives a trip to the detail screen but not
 * destruction of the view.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.instagram.InstagramAdapter;
import com.calvafen.mobile.consumer.instagram.InstagramMediaCache;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.InstagramRowType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.Media;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.RecentMediaResponse;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.woodcraft.android.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class InstagramListFragment extends AbstractBaseFragment {

    private static final CalvaFenLogger LOG = new CalvaFenLogger(InstagramListFragment.class);

    /**
     * Posts shown so far; onResume replaces it with the cached list and loadMedia appends each
     * page to it.
     */
    private List<Media> mediaList = new LinkedList<>();
    private GridView gridView;
    /**
     * Start index passed to the next page request; it grows by the number of items each response
     * returns.
     */
    private int mediaOffset = 0;
    /**
     * Position restored into the grid after layout; it comes from the cache and is separate from
     * selectedIndex, which records the tapped post.
     */
    private int savedScrollPosition = 0;
    private InstagramAdapter adapter;
    private InstagramRowType rowType;
    /**
     * Tag of the most recent page request, used by onStop to cancel it; each loadMedia call
     * overwrites it.
     */
    private String pendingRequest;

    private int selectedIndex = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        gridView = (GridView) inflater.inflate(R.layout.fragment_instagram, container, false);

        rowType = MobileConfigManager.getInstance().getConfig().getInstagramRowType();
        // onePerRow and collage both use one column; threePerRow and any other value use three.
        switch (rowType) {
            case onePerRow:
                gridView.setNumColumns(1);
                break;
            case twoPerRow:
                gridView.setNumColumns(2);
                break;
            case threePerRow:
                gridView.setNumColumns(3);
                break;
            case collage:
                gridView.setNumColumns(1);
                break;
            default:
                gridView.setNumColumns(3);
        }

        return gridView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cached state is read before loadMedia so that the first request starts at the saved
        // offset rather than at zero.
        mediaList = InstagramMediaCache.getInstance().getMedia();
        savedScrollPosition = InstagramMediaCache.getInstance().getSelectedIndex();
        mediaOffset = InstagramMediaCache.getInstance().getNextStartIndex();
        loadMedia();

        // On a tap the adapter reports the position; the listener tracks the post id, remembers
        // the position for onPause and opens the feed list screen.
        adapter = new InstagramAdapter(getActivity(), InstagramMediaCache.getInstance().getMedia(), MobileConfigManager.getInstance().getStyler(), rowType, new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer position) {
                HashMap<String,Object> contextData = new HashMap<>();
                contextData.put("s.prop9", mediaList.get(position).getMediaId());
                getActivityTracker().trackWithProperties(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.INSTAGRAM_POST_DETAIL, mediaList.get(position).getMediaId()), contextData);
                selectedIndex = position;
                startActivity(InstagramFeedListActivity.createIntent(getActivity()));
            }
        });

        adapter.setLoadMoreListener(new Runnable() {
            @Override
            public void run() {
                loadMedia();
            }
        });

        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.invalidateViews();
        gridView.setAdapter(adapter);

        // The layout listener restores the scroll position on every layout pass until the delayed
        // task below removes it 500 ms later.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener removal method was renamed at JELLY_BEAN, so the older name is used
                // only below that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    gridView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                } else {
                    gridView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                }
            }
        }, 500);
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Restore the saved scroll position once the grid is laid out
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    switch (rowType) {
                        case collage:
                            // In collage mode the saved index is divided by three before
                            // selection, so saved index 7 selects grid item 2.
                            gridView.setSelection(savedScrollPosition / 3);
                            break;

                        default:
                            gridView.setSelection(savedScrollPosition);
                            break;
                    }
                }
            });
        }
    };

    private void loadMedia() {
        pendingRequest = ApiRequestFactory.getRecentMedia(mediaOffset, new Response.Listener<RecentMediaResponse>() {
            @Override
            public void onResponse(RecentMediaResponse recentMediaResponse) {
                // For example, an offset of 20 and a response of 12 items give a next offset of
                // 32.
                mediaOffset = mediaOffset + recentMediaResponse.getSocialMedia().size();
                mediaList.addAll(recentMediaResponse.getSocialMedia());

                // The adapter gets true when the page came back empty, and the load-more listener
                // is registered again only when items arrived.
                adapter.setLoading(recentMediaResponse.getSocialMedia().isEmpty());

                if (!recentMediaResponse.getSocialMedia().isEmpty()) {
                    adapter.notifyDataSetChanged();
                    adapter.setLoadMoreListener(new Runnable() {
                        @Override
                        public void run() {
                            loadMedia();
                        }
                    });
                }
            }
        }, new ApiErrorListener2());
    }

    @Override
    public void onPause() {
        super.onPause();

        // State is saved here and read back in onResume.
        InstagramMediaCache.getInstance().saveMedia(mediaList, mediaOffset, selectedIndex);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only the request tag stored last is cancelled.
        ApiClient.cancelRequests(pendingRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        InstagramMediaCache.getInstance().clearMedia();
    }

    @Override
    protected CalvaFenLogger getLogger() {
        return LOG;
    }
}
