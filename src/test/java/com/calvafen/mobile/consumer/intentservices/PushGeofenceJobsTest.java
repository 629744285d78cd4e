/*
 * Drives the app's push, installation-registration and geofence paths end to end under
 * Robolectric, against the shared test backend. Before each test the manifest's broadcast
 * receivers are registered by hand, so that broadcasts sent here reach them. A broadcast then
 * starts an IntentService, which runStartedService runs on its own thread and waits for. register
 * and tickPreferences bring the app to a registered installation with chosen notification
 * settings, and the tests then check notifications, acknowledgements, visits and registered
 * fences. The last known location and the registered fences are static state, so both are cleared
 * after each test.
 */
package com.calvafen.mobile.consumer.intentservices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.widget.ListView;

import com.calvafen.mobile.consumer.AppTestBase;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.DevSettings;
import com.calvafen.mobile.consumer.account.GcmRegistration;
import com.calvafen.mobile.consumer.broadcastreceivers.GeofenceBroadcastReceiver;
import com.calvafen.mobile.consumer.ui.misc.NotificationPreferenceActivity;
import com.calvafen.mobile.consumer.ui.misc.WaitForMobileConfigActivity;
import com.calvafen.mobile.consumer.ui.promotion.PromotionDetailActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushGeofenceJobsTest extends AppTestBase {

    /**
     * The Robolectric application on which receivers, services and the notification manager are
     * looked up for the whole test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The system delivers broadcasts to the receivers the manifest declares; Robolectric does not
     * register them from this build's manifest, so they are registered here as declared.
     */
    @Before
    public void registerManifestReceivers() throws ReflectiveOperationException {
        // Only receivers that answer one of these actions are registered, so a broadcast with any
        // other action reaches no manifest receiver in these tests.
        String[] actions = {"com.google.android.c2dm.intent.RECEIVE", Intent.ACTION_BOOT_COMPLETED,
                GeofenceBroadcastReceiver.class.getName() + ".ACTION_GET_GEOFENCE_DETAILS",
                GeofenceBroadcastReceiver.class.getName() + ".ACTION_UPDATE_GEOFENCES"};
        Map<String, IntentFilter> filters = new LinkedHashMap<>();
        Map<String, String> permissions = new LinkedHashMap<>();
        for (String action : actions) {
            // The query is limited to this app's package, so each hit names one of its own
            // receiver classes and the permission that class declares.
            for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(
                    new Intent(action).setPackage(app.getPackageName()), 0)) {
                // Keyed by class name, so a receiver that answers two actions gets one filter
                // holding both and is registered once; LinkedHashMap keeps the order in which
                // classes were first found.
                filters.computeIfAbsent(info.activityInfo.name, name -> new IntentFilter()).addAction(action);
                permissions.put(info.activityInfo.name, info.activityInfo.permission);
            }
        }
        for (Map.Entry<String, IntentFilter> entry : filters.entrySet()) {
            // Each receiver class needs a public no-argument constructor; without one, setup ends
            // with a ReflectiveOperationException.
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(entry.getKey()).getDeclaredConstructor().newInstance();
            // Registered with its declared permission, so a broadcast reaches it only when the
            // sender holds that permission, which is why the tests grant permissions before
            // sending.
            app.registerReceiver(receiver, entry.getValue(), permissions.get(entry.getKey()), null, Context.RECEIVER_EXPORTED);
        }
    }

    @After
    public void clearLocationAndFences() {
        // The location and the fences live outside the test instance, so clearing both keeps one
        // test's place and regions from leaking into the next.
        LocationServices.FusedLocationApi.setLastLocation(null);
        dropFences();
    }

    private static void dropFences() {
        List<String> ids = new ArrayList<>();
        for (Geofence fence : LocationServices.GeofencingApi.getGeofences()) {
            ids.add(fence.getRequestId());
        }
        // Removes every fence listed by request id; the ids are gathered first so that the removal
        // does not run while that list is being walked.
        LocationServices.GeofencingApi.removeGeofences(null, ids);
    }

    private static void locate(double latitude, double longitude) {
        // Only latitude and longitude are set, and the tests compare fences against these by
        // latitude.
        Location here = new Location("fused");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        LocationServices.FusedLocationApi.setLastLocation(here);
    }

    /**
     * Returns null when no registered fence has that request id, which the awaits read as not
     * registered yet.
     */
    private static Geofence fence(String id) {
        for (Geofence fence : LocationServices.GeofencingApi.getGeofences()) {
            if (fence.getRequestId().equals(id)) {
                return fence;
            }
        }
        return null;
    }

    private static String fenceIds() {
        List<String> ids = new ArrayList<>();
        for (Geofence fence : LocationServices.GeofencingApi.getGeofences()) {
            ids.add(fence.getRequestId());
        }
        // Sorted so that the comparison does not depend on registration order; for example, GF2,
        // updateRegionGeofenceId and GF1 give "[GF1, GF2, updateRegionGeofenceId]", since
        // uppercase G sorts before lowercase u.
        java.util.Collections.sort(ids);
        return ids.toString();
    }

    /**
     * Registration as a start of the app runs it, now that the app points at the backend. The
     * registration the Application started may reach the backend as well; it is let answer first.
     */
    private String register() {
        // Gives the application's own start-up registration up to two seconds to store an id,
        // running main-looper tasks meanwhile, so the registration below does not race it.
        long settle = System.currentTimeMillis() + 2000;
        while (keptId() == null && System.currentTimeMillis() < settle) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // Taken before the new registration so the await accepts only a backend record stamped at
        // or after it; an older record for the same id would not do.
        long since = System.currentTimeMillis();
        GcmRegistration.registerInBackground();
        await("installation id", () -> keptId() != null && backend.installations().stream().anyMatch(i ->
                keptId().equals(i.get("InstallationID").getAsString()) && i.get("registered").getAsLong() >= since));
        return keptId();
    }

    private static String keptId() {
        return CalvaFenApplication.getInstance().getInstallationId();
    }

    /** Opens the notification settings through their deep link and ticks the named preferences. */
    private void tickPreferences(String... titles) {
        // launch runs before the deep link; the wait screen forwards to the settings screen, and
        // that forwarded intent is started by hand because Robolectric does not start activities
        // on its own.
        launch();
        WaitForMobileConfigActivity wait = start(new Intent(Intent.ACTION_VIEW, Uri.parse("com.calvafen://notifications"))
                .setClass(app, WaitForMobileConfigActivity.class));
        NotificationPreferenceActivity settings = start(nextStarted(wait));
        ListView list = settings.findViewById(android.R.id.list);
        for (String title : titles) {
            // Every row whose title matches is clicked, once for each time the title is given; a
            // title with no row is passed over without error.
            for (int i = 0; i < list.getCount(); i++) {
                if (title.contentEquals(((android.preference.Preference) list.getItemAtPosition(i)).getTitle())) {
                    shadowOf(list).performItemClick(i);
                }
            }
        }
    }

    /** Runs the next service the app started, on a worker thread as the system runs an IntentService. */
    private void runStartedService() {
        // Takes the oldest service intent not yet taken; each call takes one, so the calls must
        // match the services the app started.
        Intent intent = shadowOf(app).getNextStartedService();
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            IntentService service = Robolectric.buildIntentService((Class<IntentService>) type, intent).create().get();
            // onHandleIntent is protected, so it is looked up on IntentService and opened with
            // setAccessible before the worker calls it.
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            // A one-slot array lets the worker thread hand its failure back to the test thread,
            // which rethrows it after the thread ends.
            Throwable[] failure = new Throwable[1];
            Thread worker = new Thread(() -> {
                try {
                    handle.invoke(service, intent);
                } catch (ReflectiveOperationException e) {
                    // InvocationTargetException wraps whatever onHandleIntent threw; its cause is
                    // kept so the assertion shows the app's own exception.
                    failure[0] = e.getCause();
                }
            });
            worker.start();
            // The test thread waits here until the worker ends; the service's simple name labels
            // the wait if it does not end.
            await(type.getSimpleName(), () -> !worker.isAlive());
            if (failure[0] != null) {
                throw new AssertionError(failure[0]);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void registersDeviceAndKeepsItsInstallationId() {
        String id = register();
        JsonObject installation = installation(id);
        // The backend record must carry the platform and the same push token that the app stored.
        assertEquals("ANDROID", installation.get("DeviceOS").getAsString());
        assertEquals(GcmRegistration.getStoredRegistrationId().get(), installation.get("PushRegistrationID").getAsString());

        // A later registration sends the kept id, so the backend updates that installation.
        int count = backend.installations().size();
        GcmRegistration.registerInBackground();
        // Compared with the timestamp captured before, so the wait ends only once the second
        // registration updated the same record; the size check below shows that no record was
        // added.
        await("second registration", () -> installation(id).get("registered").getAsLong()
                > installation.get("registered").getAsLong());
        assertEquals(count, backend.installations().size());
        assertEquals(id, CalvaFenApplication.getInstance().getInstallationId());
    }

    private JsonObject installation(String id) {
        // Finds the backend record by installation id and fails the test when none matches.
        for (JsonObject installation : backend.installations()) {
            if (id.equals(installation.get("InstallationID").getAsString())) {
                return installation;
            }
        }
        throw new AssertionError("backend has no installation " + id);
    }

    private void push(String id, String campaignId, String title) {
        // Built as a GCM message for this package; the ids and title go into the JSON payload
        // unescaped, so callers pass text without quotes or backslashes.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message_type", "gcm").putExtra("gcmType", "NOTIFICATION")
                .putExtra("notification", "{\"id\":\"" + id + "\",\"campaignId\":\"" + campaignId + "\",\"title\":\""
                        + title + "\",\"message\":\"20% off\",\"smallImageIcon\":\"ic_offer\","
                        + "\"deepLink\":\"com.calvafen://promotion/PR1\"}"));
        // Idling the main looper delivers the broadcast, and its receiver starts the service that
        // runStartedService then runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedService();
    }

    @Test
    public void pushShowsNotificationAndTapOpensItsLinkAndAcknowledges() throws Exception {
        String id = register();
        tickPreferences("New offers");
        // Sent as the messaging host does: it holds the permission the receiver requires.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        push("N9", "CMP9", "Shirt sale");
        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertEquals("Shirt sale", shown.extras.getString(Notification.EXTRA_TITLE));
        // A second push with the same link leaves the first one's tap to the first one.
        push("N10", "CMP10", "Belt sale");
        // Both pushes share one deep link, and both are shown.
        assertEquals(2, notifications().size());

        // The tap is imitated by starting the first notification's saved content intent; had the
        // second push replaced it, the acknowledgement below would name N10 and CMP10.
        WaitForMobileConfigActivity wait = start(shadowOf(shown.contentIntent).getSavedIntent());
        Intent target = nextStarted(wait);
        assertEquals(PromotionDetailActivity.class.getName(), target.getComponent().getClassName());
        // The acknowledgement is sent in the background, so it is awaited rather than read at
        // once.
        await("acknowledgement", () -> !backend.acknowledgements().isEmpty());
        JsonObject ack = backend.acknowledgements().get(0);
        assertEquals("CMP9", ack.get("campaignId").getAsString());
        assertEquals("N9", ack.get("notificationId").getAsString());
        assertEquals(id, ack.get("installationId").getAsString());
    }

    @Test
    public void notificationPreferencesReachTheBackend() {
        String id = register();
        tickPreferences("New offers", "Nearby store offers");
        // Awaits the last setting ticked, then reads the other two from the same record: the
        // ticked New offers as TRUE and the unticked expiring setting as FALSE.
        await("settings", () -> "TRUE".equals(string(installation(id), "NearbyNotifications")));
        assertEquals("TRUE", string(installation(id), "NewNotifications"));
        assertEquals("FALSE", string(installation(id), "ExpiringNotifications"));
    }

    private static String string(JsonObject object, String key) {
        // Returns null when the record lacks the key, so the await keeps polling until the setting
        // arrives.
        return object.has(key) ? object.get(key).getAsString() : null;
    }

    @Test
    public void geofencesRefreshAtStartOnBootAndOnRegionChange() throws Exception {
        // The location is set before launch so that the start-up fetch has a place to load fences
        // around.
        locate(37.7876, -122.4066);
        launch();
        await("fences at start", () -> fence("updateRegionGeofenceId") != null);
        // Three fetched fences, plus the region fence that marks where a new fetch is due.
        assertEquals("[GF1, GF2, GF3, updateRegionGeofenceId]", fenceIds());

        // A reboot drops the fences; without a location the stored ones are registered again.
        dropFences();
        LocationServices.FusedLocationApi.setLastLocation(null);
        // Granted before sending, because setup registered each receiver with the permission it
        // declares.
        shadowOf(app).grantPermissions("android.permission.RECEIVE_BOOT_COMPLETED");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Two started services are run here, each call taking the next one the app started.
        runStartedService();
        runStartedService();
        assertEquals("[GF1, GF2, GF3, updateRegionGeofenceId]", fenceIds());
        // With no location, the region fence is rebuilt around the stored centre, which is still
        // the start-up place.
        assertEquals(37.7876, fence("updateRegionGeofenceId").getLatitude(), 0.001);

        // Leaving the update region fetches the fences around the new place.
        locate(40.7243, -73.9987);
        // Transition 2 is Geofence.GEOFENCE_TRANSITION_EXIT, so this reports leaving the region
        // fence.
        LocationServices.GeofencingApi.trigger(app, "updateRegionGeofenceId", 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedService();
        assertEquals("[GF1, GF2, GF3, updateRegionGeofenceId]", fenceIds());
        // The region fence now centres on the new place, which shows that the fetch used the
        // location set above.
        assertEquals(40.7243, fence("updateRegionGeofenceId").getLatitude(), 0.001);

        // A fetch that fails leaves the fences registered.
        DevSettings.Environment.setCustomUrl(backend.baseUrl() + "gone/");
        locate(37.7876, -122.4066);
        LocationServices.GeofencingApi.trigger(app, "updateRegionGeofenceId", 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedService();
        // The same ids remain after the failed fetch, so the fences already held were kept.
        assertEquals("[GF1, GF2, GF3, updateRegionGeofenceId]", fenceIds());
    }

    @Test
    public void enteringGeofenceShowsItsNotificationAndNoneShowsNothing() throws Exception {
        // The location is set before register so that the fences fetched at start surround it.
        locate(37.7876, -122.4066);
        String id = register();
        tickPreferences("Nearby store offers");
        await("fences", () -> fence("GF1") != null);

        // Transition 1 is Geofence.GEOFENCE_TRANSITION_ENTER.
        LocationServices.GeofencingApi.trigger(app, "GF1", 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedService();
        assertEquals(1, notifications().size());
        assertEquals("Welcome to Union Square", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // GF2's action is NONE; a second entry into GF1 within the cool-down asks nothing.
        LocationServices.GeofencingApi.trigger(app, "GF2", 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedService();
        LocationServices.GeofencingApi.trigger(app, "GF1", 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedService();
        // Still one notification: GF2 added none, and the repeated GF1 entry added none.
        assertEquals(1, notifications().size());
        List<JsonObject> visits = backend.geofenceVisits();
        // Two visits reach the backend, GF1 first and GF2 second; the repeated GF1 entry sends
        // none.
        assertEquals(2, visits.size());
        assertEquals("GF2", visits.get(1).get("geofenceId").getAsString());
        assertEquals(id, visits.get(1).get("installationId").getAsString());
    }
}
