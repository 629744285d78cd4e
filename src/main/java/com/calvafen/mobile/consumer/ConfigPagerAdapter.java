package com.calvafen.mobile.consumer;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calvafen.mobile.consumer.deeplink.DeepLink;
import com.calvafen.mobile.consumer.deeplink.InstagramLink;
import com.calvafen.mobile.consumer.deeplink.LoyaltyLink;
import com.calvafen.mobile.consumer.deeplink.SearchLink;
import com.calvafen.mobile.consumer.deeplink.WishlistLink;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigLayout;
import com.calvafen.mobile.consumer.ui.misc.HomeStoryFragment;
import com.calvafen.mobile.consumer.ui.misc.InstagramListFragment;
import com.calvafen.mobile.consumer.ui.misc.LayoutFragment;
import com.calvafen.mobile.consumer.ui.misc.LoyaltyFragment;
import com.calvafen.mobile.consumer.ui.search.SearchResultsFragment;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.wishlist.WishlistFragment;

import java.util.List;

/**
 * One tab per mobile config layout, in Position order. A layout whose deep link names the
 * Instagram feed, loyalty, a search or the wishlist shows that screen; a paginated layout shows
 * the story pager, and any other layout is built by LayoutFragment.
 */
public class ConfigPagerAdapter extends FragmentStatePagerAdapter {

    private static final CalvaFenLogger LOG = new CalvaFenLogger(ConfigPagerAdapter.class);

    private final MobileConfig config;
    private List<MobileConfigLayout> layouts;

    public ConfigPagerAdapter(Context context, MobileConfig config, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.config = config;
        this.layouts = config.getLayoutCells();
    }

    /**
     * Rebuilds every tab, so each one fetches its layout again from LayoutCache, which the update
     * check has already refreshed.
     */
    public void reloadLayouts() {
        LOG.debug("Reloading tab layouts");
        layouts = config.getLayoutCells();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        MobileConfigLayout layout = layouts.get(position);
        if (layout.getDeepLink().isPresent()) {
            DeepLink deepLink = DeepLink.fromUri(Uri.parse(layout.getDeepLink().get()));
            if (deepLink instanceof InstagramLink) {
                return new InstagramListFragment();
            } else if (deepLink instanceof LoyaltyLink) {
                return new LoyaltyFragment();
            } else if (deepLink instanceof SearchLink) {
                SearchLink searchLink = (SearchLink) deepLink;
                return SearchResultsFragment.newInstance(searchLink.getProductQuery(), searchLink.getSearchParams());
            } else if (deepLink instanceof WishlistLink) {
                return new WishlistFragment();
            }
        }
        if (layout.isPaginate()) {
            return HomeStoryFragment.newInstance(layout.getLayoutId());
        }
        return LayoutFragment.newInstance(layout.getLayoutId());
    }

    /**
     * Every tab counts as changed, so reloadLayouts replaces all fragments.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return layouts.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTabTitle(position);
    }

    public CharSequence getTabTitle(int position) {
        return layouts.get(position).getLabel();
    }

    public MobileConfigLayout getLayoutConfig(int position) {
        return layouts.get(position);
    }
}
