package com.calvafen.mobile.consumer.account;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.model.NotificationItem;
import com.calvafen.mobile.consumer.model.NotificationType;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.NotificationActionModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.NotificationModel;
import com.calvafen.mobile.consumer.ui.misc.WaitForMobileConfigActivity;
import com.calvafen.mobile.consumer.util.IconResolver;
import com.calvafen.mobile.consumer.util.ImageFetcher;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Handles various notification functions like displaying, dismissing, and styling push notifications
 */
public class NotificationHelper {

    private static final CalvaFenLogger log = new CalvaFenLogger(NotificationHelper.class);
    /**
     * Holds the campaignId:id key of every notification shown. This class only adds entries and
     * never removes them.
     */
    private static final String SHOWN_NOTIFICATIONS_KEY = NotificationHelper.class.getCanonicalName() + "shownNotifications";
    private static final String KEY_PREFIX = NotificationHelper.class.getCanonicalName();
    private static final String ID_EXTRA = KEY_PREFIX + ".ID";
    private static final String DATA_EXTRA = KEY_PREFIX + ".DATA";
    /**
     * Notification IDs are random so each new notification appears beside earlier ones. Two
     * notifications that draw the same value replace each other.
     */
    private static final Random random = new Random();

    private NotificationHelper() {
    }

    /**
     * Whether a given notification has already been shown on this device.
     *
     * @param campaignId The campaign that the notification would have been a part of
     * @param id         The notification to check
     * @return true if a notification with that ID has already been shown to the user, false if not.
     */
    public synchronized static boolean wasShown(String campaignId, String id) {

        // Synchronized on the class, like markShown, so a read never overlaps a write of the set.
        return CalvaFenApplication.getDefaultPreferences().getStringSet(SHOWN_NOTIFICATIONS_KEY, Sets.newHashSet())
                .contains(buildShownKey(campaignId, id));
    }

    /**
     * Stores a notification as having already been shown to the user.
     *
     * @param campaignId The notification's campaign
     * @param id The notification's ID
     */
    private synchronized static void markShown(String campaignId, String id) {

        // Copy the stored set; the instance returned by the preferences must not be modified
        Set<String> previousShownNotifications = new HashSet<>(
                CalvaFenApplication.getDefaultPreferences().getStringSet(
                        SHOWN_NOTIFICATIONS_KEY,
                        Sets.newHashSet()));

        previousShownNotifications.add(buildShownKey(campaignId, id));
        // commit() writes to disk before returning. When called from showNotification this runs
        // off the UI thread.
        CalvaFenApplication.getDefaultPreferences().edit()
                .putStringSet(SHOWN_NOTIFICATIONS_KEY, previousShownNotifications)
                .commit();
    }

    private static String buildShownKey(String campaignId, String id) {
        // Example: campaign "spring" and ID "42" give "spring:42".
        return campaignId + ":" + id;
    }

    /**
     * If the specified Intent is a request to dismiss a notification, handle it. Otherwise, do nothing.
     *
     * @param intent The Intent to consider
     * @return true if the Intent has been handled; in this case, the Intent should not be used again!
     */
    public static boolean maybeDismissNotification(Intent intent) {

        log.debug("maybeDismissNotification called with intent " + CalvaFenLogger.describeIntent(intent));

        Context context = CalvaFenApplication.getInstance();
        // The opening is acknowledged through the other NotificationHelper for every intent,
        // including intents this method then declines.
        com.calvafen.mobile.consumer.notifications.NotificationHelper.acknowledgeOpened(context, intent);

        // Without a registration ID the intent is left unhandled and the notification is not
        // cancelled.
        if (!hasNotificationExtras(intent) || CalvaFenApplication.getInstance().getInstallationId() == null) {
            return false;
        }

        // Having notification extras (ID and DATA) means we're ready to handle the notification
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // ID_EXTRA holds the random ID that was passed to notify(), so this cancels exactly the
        // notification that was tapped.
        manager.cancel(intent.getExtras().getInt(ID_EXTRA));

        NotificationItem data = extractNotificationData(intent);
        ApiRequestFactory.acknowledgeNotificationOpened(
                data.getCampaignId(),
                data.getId(),
                CalvaFenApplication.getInstance().getInstallationId());

        // Notification has been handled; everything is good
        return true;
    }

    public static void showNotification(NotificationItem data)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Must run off the main thread because buildNotification can block while fetching the
        // large image.
        Preconditions.checkState(Looper.myLooper() != Looper.getMainLooper(),
                "May not be run on UI thread!");

        // Recorded as shown before it is displayed, even if showing it fails
        markShown(data.getCampaignId(), data.getId());

        // A notification suppressed by user preferences is still marked shown, so wasShown reports
        // true for it.
        if (shouldShowNotification(data)) {
            NotificationManager manager = (NotificationManager)
                    CalvaFenApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

            // The same ID goes into every content intent, which lets maybeDismissNotification
            // cancel this notification later.
            int id = random.nextInt();
            manager.notify(id, buildNotification(data, CalvaFenApplication.getInstance(), id));
        } else {
            log.debug(String.format("Not showing notification %s / %s because of user preferences",
                    data.getCampaignId(), data.getId()));
        }
    }

    private static boolean hasNotificationExtras(Intent intent) {

        if (intent == null) {
            return false;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }

        // Both extras are required; an intent carrying only one of them is not treated as a
        // notification tap.
        return extras.containsKey(ID_EXTRA) && extras.containsKey(DATA_EXTRA);
    }

    private static NotificationItem extractNotificationData(Intent intent) {
        Preconditions.checkArgument(hasNotificationExtras(intent));
        // Only reached after the extras were checked. The DATA bundle is the one written by
        // buildContentIntent.
        return NotificationItem.fromBundle(intent.getExtras().getBundle(DATA_EXTRA));
    }

    private static Notification buildNotification(NotificationItem data, Context context, int id)
            throws InterruptedException, ExecutionException, TimeoutException {

        Preconditions.checkState(Looper.myLooper() != Looper.getMainLooper(),
                "May not be run on UI thread");

        NotificationModel notificationData = data.getNotification();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(data.getIconResId())
                .setContentTitle(notificationData.getTitle())
                .setContentText(notificationData.getMessage())
                .setAutoCancel(true);

        // The launcher icon is also reused below as the large icon of the expanded picture.
        Bitmap avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        builder.setLargeIcon(avatar);

        // Each enabled preference adds one system default. With all three off, defaults stays 0
        // and no default light, sound or vibration is used. Example: lights and vibrate on give
        // DEFAULT_LIGHTS | DEFAULT_VIBRATE.
        int defaults = 0;
        if (isLightsEnabled()) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        if (isSoundsEnabled()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (isVibrateEnabled()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);

        builder.setContentIntent(buildContentIntent(data, context, notificationData.getDeepLink(), id));

        // Invalid actions are logged and left out; the valid ones keep their order.
        for (NotificationActionModel action : notificationData.getActions()) {
            if (action.isValid()) {
                PendingIntent intent = buildContentIntent(data, context, action.getDeepLink(), id);
                builder.addAction(
                        IconResolver.getIconResource(action.getIcon(), R.drawable.ic_stat_promo1),
                        action.getText(),
                        intent
                );
            } else {
                log.warn("Model is invalid: " + action);
            }
        }

        builder.setAutoCancel(true);

        if (notificationData.getLargeImageUrl().isPresent()) {
            NotificationCompat.BigPictureStyle styledBuilder =
                    new NotificationCompat.BigPictureStyle(builder).setSummaryText(notificationData.getMessage());
            if (avatar != null) {
                styledBuilder.bigLargeIcon(avatar);
            }

            // This blocks, which is why this method must not be run on the UI thread!
            Bitmap bitmap = ImageFetcher.fetchBitmapSync(
                    notificationData.getLargeImageUrl().get(),
                    0,
                    ViewStyler.dpToPx(256, context),
                    ApiClient.getRequestQueue(),
                    15);

            styledBuilder.bigPicture(bitmap);

            return styledBuilder.build();
        }

        return builder.build();
    }

    private static PendingIntent buildContentIntent(
            NotificationItem data,
            Context context,
            final Uri deepLink,
            int id) {

        // Create and return a pending intent that will go to the right activity when the notification is pressed.
        Intent contentIntent = WaitForMobileConfigActivity.createViewIntent(context, deepLink);
        contentIntent.putExtra(ID_EXTRA, id);
        contentIntent.putExtra(DATA_EXTRA, data.toBundle());
        // The notification ID is the request code, so each notification keeps its own
        // PendingIntent; FLAG_UPDATE_CURRENT only refreshes intents within the same notification.
        return PendingIntent.getActivity(context, id, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static boolean shouldShowNotification(NotificationItem data) {

        // Types other than these three are never shown. Every preference defaults to false, so
        // nothing is shown until the user turns on the matching one.
        return (data.getType() == NotificationType.IN_STORE && isInStoreEnabled()) ||
                (data.getType() == NotificationType.PROMOTIONAL && isPromotionalEnabled()) ||
                (data.getType() == NotificationType.EXPIRY && isExpiringEnabled());
    }

    private static boolean isPromotionalEnabled() {
        return CalvaFenApplication.getDefaultPreferences().
                getBoolean("pref_key_notifications_promotional", false);
    }

    private static boolean isExpiringEnabled() {
        return CalvaFenApplication.getDefaultPreferences().
                getBoolean("pref_key_notifications_expiring", false);
    }

    private static boolean isInStoreEnabled() {
        return CalvaFenApplication.getDefaultPreferences().
                getBoolean("pref_key_notifications_in_store", false);
    }

    private static boolean isLightsEnabled() {
        return CalvaFenApplication.getDefaultPreferences().
                getBoolean("pref_key_notifications_lights", false);
    }

    private static boolean isSoundsEnabled() {
        return CalvaFenApplication.getDefaultPreferences().
                getBoolean("pref_key_notifications_sounds", false);
    }

    private static boolean isVibrateEnabled() {
        return CalvaFenApplication.getDefaultPreferences().
                getBoolean("pref_key_notifications_vibrate", false);
    }

}
