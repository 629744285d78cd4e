package com.calvafen.mobile.consumer.mobileconfig.menu;

import android.net.Uri;

import com.google.a.a.h;
import com.google.b.a.b;
import com.calvafen.mobile.consumer.deeplink.DeepLink;

import java.util.LinkedList;
import java.util.List;

/**
 * Getters replace missing values with defaults, so callers never see a null type, icon type,
 * visibility or children list.
 */
public class NavMenuItem {

    @b(a = "type")
    private NavMenuItemType type;

    @b(a = "iconType")
    private NavMenuItemIconType iconType;

    @b(a = "visibility")
    private NavMenuItemVisibilityType visibility;

    @b(a = "icon")
    private String iconUrl;

    @b(a = "menuName")
    private String text;

    @b(a = "deeplink")
    private String deepLink;

    @b(a = "children")
    private List<NavMenuItem> children;

    public NavMenuItemType getType() {
        return type == null ? NavMenuItemType.UNKNOWN : type;
    }

    public void setType(final NavMenuItemType type) {
        this.type = type;
    }

    public NavMenuItemIconType getIconType() {
        return iconType == null ? NavMenuItemIconType.UNKNOWN : iconType;
    }

    public void setIconType(final NavMenuItemIconType iconType) {
        this.iconType = iconType;
    }

    public void setVisibilityType(final NavMenuItemVisibilityType visibility) {
        this.visibility = visibility;
    }

    public NavMenuItemVisibilityType getVisibilityType() {
        return visibility == null ? NavMenuItemVisibilityType.ALWAYS : visibility;
    }

    public h<String> getIconUrl() {
        if (iconUrl != null && !iconUrl.isEmpty()) {
            return h.b(iconUrl);
        } else {
            return h.e();
        }
    }

    public void setIconUrl(final String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Unlike the icon URL and deep link, an empty text is not filtered out here.
     */
    public h<String> getText() {
        return h.c(text);
    }

    public void setText(final String text) {
        this.text = text;
    }

    public h<String> getDeepLinkUri() {
        if (deepLink != null && !deepLink.isEmpty()) {
            return h.b(deepLink);
        } else {
            return h.e();
        }
    }

    public void setDeepLink(final String deepLink) {
        this.deepLink = deepLink;
    }

    /**
     * An empty or null deep link takes the h.e() path without calling DeepLink.fromUri.
     */
    public h<DeepLink> getDeepLink() {
        if (getDeepLinkUri().b()) {
            return h.b(DeepLink.fromUri(Uri.parse(getDeepLinkUri().c())));
        } else {
            return h.e();
        }
    }

    /**
     * The empty list is not stored, so adding to it leaves this item unchanged.
     */
    public List<NavMenuItem> getChildren() {
        return children == null ? new LinkedList<NavMenuItem>() : children;
    }

    public void setChildren(final List<NavMenuItem> children) {
        this.children = children;
    }
}
