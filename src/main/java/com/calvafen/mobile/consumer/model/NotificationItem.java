/*
 * Pairs a validated notification model with its notification type. It resolves an icon resource
 * for the notification and stores both values in a Bundle for hand-off between components.
 */
package com.calvafen.mobile.consumer.model;

import android.os.Bundle;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.NotificationModel;
import com.calvafen.mobile.consumer.util.IconResolver;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

public class NotificationItem {
    private static final CalvaFenLogger LOG = new CalvaFenLogger(NotificationItem.class);
    private final NotificationModel notification;
    private final NotificationType type;

    public NotificationItem(NotificationType type, NotificationModel notification) {
        // Null model, invalid model and null type are all rejected here. A successful fromBundle
        // therefore always gives a valid item.
        Preconditions.checkNotNull(notification);
        Preconditions.checkArgument(notification.isValid());
        Preconditions.checkNotNull(type);
        this.notification = notification;
        this.type = type;
    }

    public NotificationType getType() {
        return type;
    }

    public String getId() {
        return notification.getId();
    }

    public String getCampaignId() {
        return notification.getCampaignId();
    }

    public int getIconResId() {
        // Falls back to the default promo icon when the notification's icon does not resolve.
        return IconResolver.getIconResource(notification.getIcon(), R.drawable.ic_stat_promo1);
    }

    public NotificationModel getNotification() {
        return notification;
    }

    public Bundle toBundle() {
        Gson gson = new Gson();
        Bundle result = new Bundle();
        result.putString("model", gson.toJson(notification));
        // The type is stored by position in the enum, not by name.
        result.putInt("type", type.ordinal());
        return result;
    }

    public static NotificationItem fromBundle(Bundle bundle) {
        Gson gson = new Gson();
        NotificationModel model = gson.fromJson(bundle.getString("model"), NotificationModel.class);
        // The stored ordinal is mapped back by index, so reordering or removing NotificationType
        // constants changes or breaks bundles written earlier. An index out of range throws.
        NotificationType type = NotificationType.values()[bundle.getInt("type")];
        return new NotificationItem(type, model);
    }

}
