/*
 * Checks that MainActivity starts AudioService as a foreground media-playback service when
 * background play is on and notifications are allowed. It also checks that the service is stopped
 * when the activity pauses with nothing playing, or after the setting is switched off. startMain
 * launches the activity as the launcher would. runStartedService then creates and starts the
 * service from the intent the activity queued, since Robolectric only records service starts. The
 * denied case walks the explanation dialog, the permission request and a denied result, and
 * expects a toast and no service.
 */
package com.minevan.soundsampler;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: background play behind AudioService's notification (setting "playsoundsinbackgroundnew"). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPlayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can pause and resume the same activity instance after startMain.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void backgroundPlayOn() {
        MainActivity.fullScreenMode = false;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("playsoundsinbackgroundnew", true).commit();
    }

    private void startMain() {
        // ACTION_MAIN with CATEGORY_LAUNCHER mirrors a launcher start; the activity is fully set
        // up and idled before tests inspect the queued service or dialog.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Loop.idle(200);
    }

    /** Starts the service MainActivity asked for, as the system does. */
    private ServiceController<AudioService> runStartedService() {
        // getNextStartedService consumes the recorded start, so each call expects a separate start
        // request; startCommand(0, 1) passes flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AudioService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(AudioService.class, started).create().startCommand(0, 1);
    }

    private void assertServiceStopped() {
        // Likewise consumes one recorded stop request per call, so a stop already checked is not
        // seen again.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(AudioService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void grantedPermissionStartsServiceWithNotification() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        startMain();
        ServiceController<AudioService> service = runStartedService();
        assertTrue(MainActivity.serviceStarted);

        // Pins the foreground contract: title, small icon, media-playback service type, a content
        // intent back to MainActivity, the AudioServiceChannel channel, and exactly one posted
        // notification.
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Sound sampler Lite", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.notification, n.getSmallIcon().getResId());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK, service.get().getForegroundServiceType());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(n.getChannelId(), nm.getNotificationChannel("AudioServiceChannel").getId());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        main.pause(); // nothing plays: the service goes
        assertServiceStopped();
        // Destroying the service is what clears the static serviceStarted flag that its start had
        // set.
        service.destroy();
        assertFalse(MainActivity.serviceStarted);
    }

    @Test
    public void pauseKeepsPadsPlayingUntilSettingGoesOff() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        startMain();
        runStartedService();
        // Waits up to 5000 for the tapped pad to report playing before the activity is paused.
        SoundButton looping = MainActivity.buttonList.get(8); // TYPE4 pad
        Loop.tap(looping);
        assertTrue(Loop.until(looping::isPlaying, 5000));

        // While a pad plays, pausing requests no stop and the pad keeps sounding.
        main.pause();
        assertNull(shadowOf(app).getNextStoppedService());
        assertTrue(looping.isPlaying());

        // Turning the setting off takes effect at the next resume, which stops the service; the
        // pause after that silences the pad as well.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("playsoundsinbackgroundnew", false).commit();
        main.resume();
        assertServiceStopped();
        main.pause();
        assertFalse(looping.isPlaying());
    }

    @Test
    public void deniedPermissionGivesTheToast() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        startMain();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("Notifications are needed"));
        // The positive button of the explanation dialog is what triggers the actual
        // POST_NOTIFICATIONS request, whose denied result is then delivered by hand.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(" You have to allow notification in order app to play audio files in background.",
                ShadowToast.getTextOfLatestToast());
        // After the denial no service has been started, only the toast shown.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
