package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.net.Uri;

import com.google.a.a.h;
import com.google.a.a.n;
import com.google.a.b.r;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiModel;

import java.util.List;

/**
 * A push notification as parsed by Gson. message, largeImageUrl and actions are not part of the
 * isValid check.
 */
public class NotificationModel extends ApiModel {

    @SerializedName("id")
    private String id;

    @SerializedName("campaignId")
    private String campaignId;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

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
        return n.a(message);
    }

    public String getIcon() {
        return icon;
    }

    public Uri getDeepLink() {
        return Uri.parse(deepLink);
    }

    /**
     * The raw string is wrapped by h.c rather than returned directly.
     */
    public h<String> getLargeImageUrl() {
        return h.c(largeImageUrl);
    }

    public List<NotificationActionModel> getActions() {
        // When the key is absent, r.a() is stored in the field, so later calls return that same
        // stored object.
        if (actions == null) {
            actions = r.a();
        }
        return actions;
    }
}
