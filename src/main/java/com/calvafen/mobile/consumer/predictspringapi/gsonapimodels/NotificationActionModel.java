/*
 * Describes one action attached to a notification: an icon, a text and a deep link string that
 * getDeepLink turns into an Android Uri. isValid passes all three fields to the inherited notNull
 * check.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiModel;

public class NotificationActionModel extends ApiModel {

    @SerializedName("icon")
    private String icon;

    @SerializedName("text")
    private String text;

    @SerializedName("deepLink")
    private String deepLink;

    @Override
    public boolean isValid() {
        return notNull(icon, text, deepLink);
    }

    public String getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public Uri getDeepLink() {
        return Uri.parse(deepLink);
    }
}
