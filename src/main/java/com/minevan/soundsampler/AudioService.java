package com.minevan.soundsampler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Foreground service that keeps audio running; MainActivity.serviceStarted tracks whether it has
 * started and not yet been destroyed.
 */
public class AudioService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        createChannel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity.serviceStarted = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    /**
     * Notification channels exist only from API 26, so older versions skip this; any failure is
     * swallowed.
     */
    private void createChannel() {
        try {
            // Create the NotificationChannel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Audio Service Channel";
                int importance = NotificationManager.IMPORTANCE_LOW;
                // Must match CHANNEL_ID in onStartCommand, or the foreground notification points
                // at a channel that was never created.
                String CHANNEL_ID = "AudioServiceChannel";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);

                // Register the channel with the system
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        }
        catch (Exception e) {

        }

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Set before anything can fail; if startForeground throws below, the service stops
            // itself and onDestroy clears it.
            MainActivity.serviceStarted = true;
            Context context=this;
            Intent notificationIntent = new Intent(context, MainActivity.class);
            // Tapping the notification brings back the existing MainActivity instead of stacking a
            // new one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            int SDK_INT = android.os.Build.VERSION.SDK_INT;
            // API 31 and later require an explicit mutability flag on PendingIntents.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


            String CHANNEL_ID = "AudioServiceChannel";
            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle("Sound sampler Lite")
                    .setContentText("Playing audio in background")
                    .setSmallIcon(R.drawable.notification)
                    .setContentIntent(pendingIntent)
                    .build();

        // For Android 14 (Upside Down Cake) and above
        if (SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // Android 14 is API level 34
            // From API 34 startForeground must name a foreground service type; media playback is
            // declared here.
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            // For Android versions below 14
            startForeground(1, notification);
        }

        }
        catch (Exception e) {
            stopSelf();
        }

        // If we get killed, the system restarts the service
        return START_STICKY;
    }
}
