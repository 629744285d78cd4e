/*
 * Holds one navigation menu entry that Gson fills from JSON through the serialized names, with
 * getters that give defaults instead of null. A missing type or icon type reads as UNKNOWN, a
 * missing visibility reads as ALWAYS, and a missing child list reads as an empty list. Text, icon
 * URL and deep link come back as Guava Optionals. Children are the same type, so a menu forms a
 * tree. The deep-link string is kept raw and is parsed into a DeepLink only when getDeepLink is
 * called.
 */
package com.calvafen.mobile.consumer.mobileconfig.menu;

import android.net.Uri;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.deeplink.DeepLink;

import java.util.LinkedList;
import java.util.List;

public class NavMenuItem {

    @SerializedName("type")
    private NavMenuItemType type;

    @SerializedName("iconType")
    private NavMenuItemIconType iconType;

    @SerializedName("visibility")
    private NavMenuItemVisibilityType visibility;

    @SerializedName("icon")
    private String iconUrl;

    @SerializedName("menuName")
    private String text;

    @SerializedName("deeplink")
    private String deepLink;

    @SerializedName("children")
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

    /**
     * An empty string counts as absent here, unlike getText, where an empty menu name is still
     * present.
     */
    public Optional<String> getIconUrl() {
        if (iconUrl != null && !iconUrl.isEmpty()) {
            return Optional.of(iconUrl);
        } else {
            return Optional.absent();
        }
    }

    public void setIconUrl(final String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Optional<String> getText() {
        return Optional.fromNullable(text);
    }

    public void setText(final String text) {
        this.text = text;
    }

    public Optional<String> getDeepLinkUri() {
        if (deepLink != null && !deepLink.isEmpty()) {
            return Optional.of(deepLink);
        } else {
            return Optional.absent();
        }
    }

    public void setDeepLink(final String deepLink) {
        this.deepLink = deepLink;
    }

    /**
     * An empty or null deep link takes the Optional.absent() path without calling DeepLink.fromUri.
     */
    public Optional<DeepLink> getDeepLink() {
        if (getDeepLinkUri().isPresent()) {
            // The stored string goes through Uri.parse and then DeepLink.fromUri, and Optional.of
            // requires that fromUri return a non-null value.
            return Optional.of(DeepLink.fromUri(Uri.parse(getDeepLinkUri().get())));
        } else {
            return Optional.absent();
        }
    }

    public List<NavMenuItem> getChildren() {
        // When no list was set, a new LinkedList is returned on each call, so adding to it does
        // not change the item. Once a list is set, that same list is returned and any edits to it
        // reach the item.
        return children == null ? new LinkedList<NavMenuItem>() : children;
    }

    public void setChildren(final List<NavMenuItem> children) {
        this.children = children;
    }
}
