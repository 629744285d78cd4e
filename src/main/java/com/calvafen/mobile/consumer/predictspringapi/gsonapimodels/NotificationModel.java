/*
 * Models a push notification read by Gson, including its list of NotificationActionModel actions.
 * isValid passes id, campaignId, title, icon and deepLink to the inherited notNull check. message
 * and largeImageUrl are not part of that check, and their getters turn null into an empty string
 * or an absent Optional.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiModel;

import java.util.List;

public class NotificationModel extends ApiModel {

    @SerializedName("id")
    private String id;

    @SerializedName("campaignId")
    private String campaignId;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    /**
     * The JSON key smallImageIcon is read into icon, and getIcon returns that value.
     */
    @SerializedName("smallImageIcon")
    private String icon;

    @SerializedName("largeImageUrl")
    private String largeImageUrl;

    @SerializedName("deepLink")
    private String deepLink;

    @SerializedName("actions")
    private List<NotificationActionModel> actions;

    @Override
    public boolean isValid() {
        return notNull(id, campaignId, title, icon, deepLink);
    }

    public String getId() {
        return id;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return Strings.nullToEmpty(message);
    }

    public String getIcon() {
        return icon;
    }

    public Uri getDeepLink() {
        // Uri.parse does not validate its input, so a malformed deep link still yields a Uri
        // object here rather than an error.
        return Uri.parse(deepLink);
    }

    /**
     * The raw string is wrapped by Optional.fromNullable rather than returned directly.
     */
    public Optional<String> getLargeImageUrl() {
        return Optional.fromNullable(largeImageUrl);
    }

    public List<NotificationActionModel> getActions() {
        // When the key is absent, Lists.newArrayList() is stored in the field, so later calls return that same
        // stored object.
        if (actions == null) {
            actions = Lists.newArrayList();
        }
        return actions;
    }
}
