/*
 * Shows a paged, single-column feed of media posts, fetched with ApiRequestFactory.getRecentMedia
 * and appended whenever the adapter asks for more. onAttach restores the loaded items, the next
 * offset and the first visible position from InstagramMediaCache, and onPause writes them back, so
 * returning to the screen resumes where the user left off. onStop cancels the page request in
 * flight by its tag.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.instagram.InstagramMediaCache;
import com.calvafen.mobile.consumer.instagram.ProductFeedAdapter;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.Media;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.RecentMediaResponse;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

import java.util.LinkedList;
import java.util.List;

public class InstagramFeedListFragment extends AbstractBaseFragment {

    private static final CalvaFenLogger log = new CalvaFenLogger(InstagramFeedListFragment.class);

    private GridView gridView;

    private ProductFeedAdapter adapter;

    private List<Media> mediaList = new LinkedList<Media>();

    private String feedRequestTag;

    /**
     * Offset for the next page request; each response advances it by the number of items returned.
     */
    private int pageOffset = 0;

    private int savedPosition;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must run before onCreateView, which hands mediaList to the adapter.
        mediaList = InstagramMediaCache.getInstance().getMedia();
        savedPosition = InstagramMediaCache.getInstance().getSelectedIndex();
        pageOffset = InstagramMediaCache.getInstance().getNextStartIndex();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gridView = (GridView) inflater.inflate(R.layout.fragment_instagram, container, false);
        adapter = new ProductFeedAdapter(getActivity(), getActivityTracker(), mediaList, MobileConfigManager.getInstance().getStyler());
        adapter.setLoadMoreListener(new Runnable() {
            @Override
            public void run() {
                loadPage();
            }
        });
        gridView.setNumColumns(1);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setAdapter(adapter);
        loadPage();
        // The layout listener restores the saved row on each layout pass; it is removed after 500
        // ms, so only layouts within that window reset the selection.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // removeOnGlobalLayoutListener exists from API 16 on; older versions need the
                // earlier removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    gridView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                } else {
                    gridView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                }
            }
        }, 500);
        return gridView;
    }

    private void loadPage() {
        feedRequestTag = ApiRequestFactory.getRecentMedia(pageOffset, new Response.Listener<RecentMediaResponse>() {
            @Override
            public void onResponse(RecentMediaResponse response) {
                // For example, an offset of 20 and a 10-item response move the next request to 30.
                // An empty response leaves the offset unchanged and passes true to setLoading.
                pageOffset = pageOffset + response.getSocialMedia().size();
                mediaList.addAll(response.getSocialMedia());
                adapter.setLoading(response.getSocialMedia().isEmpty());
                if (!response.getSocialMedia().isEmpty()) {
                    adapter.notifyDataSetChanged();
                    // The load-more listener is set again only after a non-empty page, so an empty
                    // page does not re-arm it.
                    adapter.setLoadMoreListener(new Runnable() {
                        @Override
                        public void run() {
                            loadPage();
                        }
                    });
                }
            }
        }, new ApiErrorListener2());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the list, the next offset and the first visible row, the same three values
        // onAttach reads back.
        InstagramMediaCache.getInstance().saveMedia(mediaList, pageOffset, gridView.getFirstVisiblePosition());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the latest request's tag is kept, so this cancels the most recent page request.
        ApiClient.cancelRequests(feedRequestTag);
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the selection is applied after the current layout pass finishes.
                    gridView.setSelection(savedPosition);
                }
            });
        }
    };

    @Override
    protected CalvaFenLogger getLogger() {
        return log;
    }
}
