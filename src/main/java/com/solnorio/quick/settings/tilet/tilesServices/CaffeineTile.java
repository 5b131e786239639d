/*
 * Keeps the screen on by holding a wake lock inside a foreground service, toggled from a Quick
 * Settings tile. Clicks never touch the lock directly: onClick sends a start or stop action to
 * this same service through startService, and onStartCommand dispatches it to startCaffeine or
 * stopCaffeine. While caffeine runs, an ongoing notification offers stop and optionally settings,
 * and two receivers stop it when the screen turns off or a stop broadcast arrives. Whether the
 * wake lock is held decides the tile's state and icon and which action the next click sends.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.service.quicksettings.Tile;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.solnorio.quick.settings.tilet.MainActivity;
import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.utils.TileUtils;

public class CaffeineTile extends BaseTileService {

    /**
     * Created once and reused across runs; isHeld is what marks caffeine as on.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Both receivers exist only while caffeine runs; stopCaffeine unregisters them and sets them
     * back to null.
     */
    private ScreenOffReceiver screenOffReceiver;
    private StopReceiver stopReceiver;

    /**
     * Starting through an intent makes the service a started one, so it keeps running beyond the
     * tile binding until stopSelf in stopCaffeine.
     */
    private void startCaffeineService() {
        Intent startIntent = new Intent(getApplicationContext(), CaffeineTile.class);
        startIntent.setAction("ACTION_START_CAFFEINE_SERVICE");
        startService(startIntent);
    }

    private void stopCaffeineService() {
        Intent stopIntent = new Intent(getApplicationContext(), CaffeineTile.class);
        stopIntent.setAction("ACTION_STOP_CAFFEINE_SERVICE");
        startService(stopIntent);
    }

    /**
     * Start caffeine.
     */
    private void startCaffeine() {
        // A second start while caffeine runs changes nothing: the lock and receivers are held once.
        if (wakeLock != null && wakeLock.isHeld()) {
            return;
        }
        // The foreground notification is posted before the lock is taken; its resource id doubles
        // as the request code of the pending intents in buildNotification.
        startForeground(getNotificationId(), buildNotification());

        if (wakeLock == null) {
            // Screen-bright plus full wake lock tagged with the class name; acquire below has no
            // timeout, so the lock stays held until stopCaffeine or onDestroy releases it.
            wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK, CaffeineTile.class.getSimpleName());
        }
        wakeLock.acquire();

        screenOffReceiver = new ScreenOffReceiver();
        // Turning the screen off ends caffeine through ScreenOffReceiver.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        stopReceiver = new StopReceiver();
        // A broadcast carrying the stop action string also ends caffeine, besides the
        // notification's service intent.
        registerReceiver(stopReceiver, new IntentFilter("ACTION_STOP_CAFFEINE_SERVICE"));

        refreshTile();
        // The shade is collapsed only when the action preference is not the without-collapsing
        // value, which is also its default.
        if (!isWithoutCollapsingAction()) {
            closeSystemDialogs();
        }
    }

    /**
     * Stop caffeine.
     */
    private void stopCaffeine() {
        // Release is guarded because a stop intent can arrive when nothing is held, e.g. a second
        // tap on the notification's stop action.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // The receivers go with the lock, as a still bound service is not destroyed.
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
        if (stopReceiver != null) {
            unregisterReceiver(stopReceiver);
            stopReceiver = null;
        }
        refreshTile();
        // Passing true removes the notification with the foreground state; stopSelf then ends the
        // started state.
        stopForeground(true);
        stopSelf();
    }

    private Notification buildNotification() {
        Intent stopIntent = new Intent(getApplicationContext(), CaffeineTile.class).setAction("ACTION_STOP_CAFFEINE_SERVICE");
        // Tapping the notification body and its stop action both send the stop action to this
        // service; FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same request
        // code.
        PendingIntent stopPendingIntent = PendingIntent.getService(getApplicationContext(), getNotificationId(), stopIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent openIntent = new Intent(getApplicationContext(), MainActivity.class);
        openIntent.putExtra(getString(R.string.constant_tile), getString(R.string.constant_caffeine_tile));
        // The settings action opens MainActivity with an extra naming the caffeine tile.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openPendingIntent = PendingIntent.getActivity(getApplicationContext(), getNotificationId(), openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder;
        String channelId = getString(R.string.caffeine_tile_label);
        // Channels exist only from Android O; the channel id is the tile label string, and
        // registering an existing channel id again does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.caffeine_tile_label);
            String channelDescription = getString(R.string.description_caffeine_tile);
            notificationBuilder = new NotificationCompat.Builder(this, channelId);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this, channelId);
        }
        notificationBuilder.setSmallIcon(R.drawable.ic_caffeine_white_24dp);
        notificationBuilder.setContentTitle(getString(R.string.caffeine_tile_service_notification_title));
        notificationBuilder.setLargeIcon(TileUtils.getLargeIcon(getApplicationContext()));
        notificationBuilder.setContentText(getString(R.string.caffeine_tile_service_notification_content_text));
        notificationBuilder.setSubText(getString(R.string.caffeine_tile_label));
        notificationBuilder.setContentIntent(stopPendingIntent);
        notificationBuilder.setOngoing(true);
        notificationBuilder.addAction(R.drawable.ic_stop_white_24dp, getString(R.string.stop), stopPendingIntent);
        if (isSettingsActionEnabled()) {
            notificationBuilder.addAction(R.drawable.ic_settings_white_24dp, getString(R.string.settings), openPendingIntent);
        }
        return notificationBuilder.build();
    }


    /**
     * Without-collapsing is the default when the preference is unset.
     */
    private boolean isWithoutCollapsingAction() {
        String caffeineAction = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_caffeine_tile_action),
                getResources().getString(R.string.key_tile_action_start_service_without_collapsing));
        return TextUtils.equals(caffeineAction, getString(R.string.key_tile_action_start_service_without_collapsing));
    }

    private boolean isSettingsActionEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.key_caffeine_tile_running_service_notification_action),
                        getResources().getBoolean(R.bool.key_caffeine_tile_running_service_notification_action_default_value));
    }

    private int getNotificationId() {
        return getResources().getInteger(R.integer.notification_id_caffeine_tile);
    }

    @Override
    protected void refreshTile() {
        // Refresh Tile
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.caffeine_tile_label));
            // State and icon both follow wakeLock.isHeld, so they match whatever start or stop ran
            // last.
            tile.setState(wakeLock != null && wakeLock.isHeld() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.setIcon(wakeLock != null && wakeLock.isHeld() ?
                    Icon.createWithResource(getApplicationContext(), R.drawable.ic_caffeine_white_24dp) :
                    Icon.createWithResource(getApplicationContext(), R.drawable.ic_caffeine_off_white_24dp));
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // When tile is clicked
        if (wakeLock != null && wakeLock.isHeld()) {
            stopCaffeineService();
        } else {
            startCaffeineService();
        }
        super.onClick();
    }

    @Override
    public void onDestroy() {
        // On Service destroyed
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        // The receivers are still set here only if the service is destroyed while caffeine runs,
        // since stopCaffeine clears them; an IllegalArgumentException from unregistering is logged
        // instead of thrown.
        if (screenOffReceiver != null) {
            try {
                unregisterReceiver(screenOffReceiver);
            } catch (IllegalArgumentException e) {
                Log.w(getClass().getSimpleName(), e.getMessage() != null ? e.getMessage() : e.toString());
            }
        }

        if (stopReceiver != null) {
            try {
                unregisterReceiver(stopReceiver);
            } catch (IllegalArgumentException e) {
                Log.w(getClass().getSimpleName(), e.getMessage() != null ? e.getMessage() : e.toString());
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null && !TextUtils.isEmpty(intent.getAction())) {
            if (TextUtils.equals("ACTION_START_CAFFEINE_SERVICE", intent.getAction())) {
                startCaffeine();
            } else if (TextUtils.equals("ACTION_STOP_CAFFEINE_SERVICE", intent.getAction())) {
                stopCaffeine();
            }
        }
        // Not sticky: if the process is killed the service is not recreated, so caffeine stays
        // off.
        return START_NOT_STICKY;
    }

    /**
     * Stops go through the service intent rather than calling stopCaffeine directly, so every stop
     * passes through onStartCommand.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && !TextUtils.isEmpty(intent.getAction())) {
                if (TextUtils.equals(Intent.ACTION_SCREEN_OFF, intent.getAction())) {
                    stopCaffeineService();
                }
            }
        }
    }

    private class StopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && !TextUtils.isEmpty(intent.getAction())) {
                if (TextUtils.equals("ACTION_STOP_CAFFEINE_SERVICE", intent.getAction())) {
                    stopCaffeineService();
                }
            }
        }
    }
}
