/*
 * Makes every Quick Settings tile of this app that the user has added refresh itself, one tile at
 * a time, while an ongoing progress notification shows how far the run has got. The constructor
 * builds that notification, creating a low-importance channel on Android O and later, and prepares
 * one minimum-priority background thread. restartActiveTiles starts the thread only when no
 * notification with the restart id is showing and at least one tile is added. The thread then
 * announces the start locally, asks each added tile to listen, updates progress, pauses 1.5
 * seconds per tile, and finally cancels the notification and announces completion.
 */
package com.solnorio.quick.settings.tilet.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.ActivityATile;
import com.solnorio.quick.settings.tilet.tilesServices.ActivityBTile;
import com.solnorio.quick.settings.tilet.tilesServices.ActivityCTile;
import com.solnorio.quick.settings.tilet.tilesServices.ActivityDTile;
import com.solnorio.quick.settings.tilet.tilesServices.ActivityETile;
import com.solnorio.quick.settings.tilet.tilesServices.AdaptiveBrightnessTile;
import com.solnorio.quick.settings.tilet.tilesServices.AlarmTile;
import com.solnorio.quick.settings.tilet.tilesServices.AlwaysOnTile;
import com.solnorio.quick.settings.tilet.tilesServices.AmbientDisplayTile;
import com.solnorio.quick.settings.tilet.tilesServices.AnimationsTile;
import com.solnorio.quick.settings.tilet.tilesServices.ApplicationATile;
import com.solnorio.quick.settings.tilet.tilesServices.ApplicationBTile;
import com.solnorio.quick.settings.tilet.tilesServices.ApplicationCTile;
import com.solnorio.quick.settings.tilet.tilesServices.ApplicationDTile;
import com.solnorio.quick.settings.tilet.tilesServices.ApplicationETile;
import com.solnorio.quick.settings.tilet.tilesServices.ApplicationsTile;
import com.solnorio.quick.settings.tilet.tilesServices.AwakeWhilePluggedInTile;
import com.solnorio.quick.settings.tilet.tilesServices.BaseTileService;
import com.solnorio.quick.settings.tilet.tilesServices.BatteryDetailsTile;
import com.solnorio.quick.settings.tilet.tilesServices.BatterySaverTile;
import com.solnorio.quick.settings.tilet.tilesServices.BluetoothTile;
import com.solnorio.quick.settings.tilet.tilesServices.BrightnessTile;
import com.solnorio.quick.settings.tilet.tilesServices.CaffeineTile;
import com.solnorio.quick.settings.tilet.tilesServices.CalculatorTile;
import com.solnorio.quick.settings.tilet.tilesServices.CalendarTile;
import com.solnorio.quick.settings.tilet.tilesServices.CallTile;
import com.solnorio.quick.settings.tilet.tilesServices.CameraTile;
import com.solnorio.quick.settings.tilet.tilesServices.CellularDataTile;
import com.solnorio.quick.settings.tilet.tilesServices.ClipboardTile;
import com.solnorio.quick.settings.tilet.tilesServices.ContactATile;
import com.solnorio.quick.settings.tilet.tilesServices.ContactBTile;
import com.solnorio.quick.settings.tilet.tilesServices.ContactCTile;
import com.solnorio.quick.settings.tilet.tilesServices.ContactDTile;
import com.solnorio.quick.settings.tilet.tilesServices.ContactETile;
import com.solnorio.quick.settings.tilet.tilesServices.CounterTile;
import com.solnorio.quick.settings.tilet.tilesServices.DataRoamingTile;
import com.solnorio.quick.settings.tilet.tilesServices.DemoModeTile;
import com.solnorio.quick.settings.tilet.tilesServices.DensityTile;
import com.solnorio.quick.settings.tilet.tilesServices.DiceTile;
import com.solnorio.quick.settings.tilet.tilesServices.DoubleTapToCheckTile;
import com.solnorio.quick.settings.tilet.tilesServices.EmailTile;
import com.solnorio.quick.settings.tilet.tilesServices.FontSizeTile;
import com.solnorio.quick.settings.tilet.tilesServices.HeadsUpNotificationsTile;
import com.solnorio.quick.settings.tilet.tilesServices.ImmersiveModeTile;
import com.solnorio.quick.settings.tilet.tilesServices.InputMethodTile;
import com.solnorio.quick.settings.tilet.tilesServices.InvertColorsTile;
import com.solnorio.quick.settings.tilet.tilesServices.KeepTile;
import com.solnorio.quick.settings.tilet.tilesServices.LiftToCheckTile;
import com.solnorio.quick.settings.tilet.tilesServices.LocationTile;
import com.solnorio.quick.settings.tilet.tilesServices.LockTile;
import com.solnorio.quick.settings.tilet.tilesServices.MapsTile;
import com.solnorio.quick.settings.tilet.tilesServices.MediaVolumeTile;
import com.solnorio.quick.settings.tilet.tilesServices.MemoryTile;
import com.solnorio.quick.settings.tilet.tilesServices.MonoAudioTile;
import com.solnorio.quick.settings.tilet.tilesServices.MonochromacyTile;
import com.solnorio.quick.settings.tilet.tilesServices.MultiWindowTile;
import com.solnorio.quick.settings.tilet.tilesServices.NetworkTrafficTile;
import com.solnorio.quick.settings.tilet.tilesServices.NfcTile;
import com.solnorio.quick.settings.tilet.tilesServices.NotificationLightTile;
import com.solnorio.quick.settings.tilet.tilesServices.NotificationLogTile;
import com.solnorio.quick.settings.tilet.tilesServices.OrientationLockTile;
import com.solnorio.quick.settings.tilet.tilesServices.PowerTile;
import com.solnorio.quick.settings.tilet.tilesServices.RecentsScreenTile;
import com.solnorio.quick.settings.tilet.tilesServices.ReminderTile;
import com.solnorio.quick.settings.tilet.tilesServices.RestartActiveTilesTile;
import com.solnorio.quick.settings.tilet.tilesServices.RingerModeTile;
import com.solnorio.quick.settings.tilet.tilesServices.ScreenshotTile;
import com.solnorio.quick.settings.tilet.tilesServices.SettingsShortcutTile;
import com.solnorio.quick.settings.tilet.tilesServices.ShortcutATile;
import com.solnorio.quick.settings.tilet.tilesServices.ShortcutBTile;
import com.solnorio.quick.settings.tilet.tilesServices.ShortcutCTile;
import com.solnorio.quick.settings.tilet.tilesServices.ShortcutDTile;
import com.solnorio.quick.settings.tilet.tilesServices.ShortcutETile;
import com.solnorio.quick.settings.tilet.tilesServices.SleepTile;
import com.solnorio.quick.settings.tilet.tilesServices.SleepTimeoutTile;
import com.solnorio.quick.settings.tilet.tilesServices.StopwatchTile;
import com.solnorio.quick.settings.tilet.tilesServices.StorageTile;
import com.solnorio.quick.settings.tilet.tilesServices.StreetViewTile;
import com.solnorio.quick.settings.tilet.tilesServices.SyncTile;
import com.solnorio.quick.settings.tilet.tilesServices.TextTile;
import com.solnorio.quick.settings.tilet.tilesServices.TimerTile;
import com.solnorio.quick.settings.tilet.tilesServices.TouchSoundsTile;
import com.solnorio.quick.settings.tilet.tilesServices.UpTimeTile;
import com.solnorio.quick.settings.tilet.tilesServices.UsbDebuggingTile;
import com.solnorio.quick.settings.tilet.tilesServices.VibrateForCallsTile;
import com.solnorio.quick.settings.tilet.tilesServices.VibrateOnTapTile;
import com.solnorio.quick.settings.tilet.tilesServices.VoiceTile;
import com.solnorio.quick.settings.tilet.tilesServices.VolumesTile;
import com.solnorio.quick.settings.tilet.tilesServices.VpnTile;
import com.solnorio.quick.settings.tilet.tilesServices.WeatherTile;
import com.solnorio.quick.settings.tilet.tilesServices.WebSearchTile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * A class to restart tiles.
 * </p>
 */
public class NotificationRestarter {

    /**
     * Restartable tile classes.
     */
    private final Class[] tileClasses = {
            ActivityATile.class,
            ActivityBTile.class,
            ActivityCTile.class,
            ActivityDTile.class,
            ActivityETile.class,
            AdaptiveBrightnessTile.class,
            AlarmTile.class,
            AlwaysOnTile.class,
            AmbientDisplayTile.class,
            AnimationsTile.class,
            ApplicationATile.class,
            ApplicationBTile.class,
            ApplicationCTile.class,
            ApplicationDTile.class,
            ApplicationETile.class,
            ApplicationsTile.class,
            AwakeWhilePluggedInTile.class,
            BatteryDetailsTile.class,
            BatterySaverTile.class,
            BluetoothTile.class,
            BrightnessTile.class,
            CaffeineTile.class,
            CalculatorTile.class,
            CalendarTile.class,
            CallTile.class,
            CameraTile.class,
            CellularDataTile.class,
            ClipboardTile.class,
            ContactATile.class,
            ContactBTile.class,
            ContactCTile.class,
            ContactDTile.class,
            ContactETile.class,
            CounterTile.class,
            DataRoamingTile.class,
            DemoModeTile.class,
            DensityTile.class,
            DiceTile.class,
            DoubleTapToCheckTile.class,
            EmailTile.class,
            FontSizeTile.class,
            HeadsUpNotificationsTile.class,
            ImmersiveModeTile.class,
            InputMethodTile.class,
            InvertColorsTile.class,
            KeepTile.class,
            LiftToCheckTile.class,
            LocationTile.class,
            LockTile.class,
            MapsTile.class,
            MediaVolumeTile.class,
            MemoryTile.class,
            MonoAudioTile.class,
            MonochromacyTile.class,
            MultiWindowTile.class,
            NetworkTrafficTile.class,
            NfcTile.class,
            NotificationLightTile.class,
            NotificationLogTile.class,
            OrientationLockTile.class,
            PowerTile.class,
            RecentsScreenTile.class,
            ReminderTile.class,
            RestartActiveTilesTile.class,
            RingerModeTile.class,
            ScreenshotTile.class,
            SettingsShortcutTile.class,
            ShortcutATile.class,
            ShortcutBTile.class,
            ShortcutCTile.class,
            ShortcutDTile.class,
            ShortcutETile.class,
            SleepTile.class,
            SleepTimeoutTile.class,
            StopwatchTile.class,
            StorageTile.class,
            StreetViewTile.class,
            SyncTile.class,
            TextTile.class,
            TimerTile.class,
            TouchSoundsTile.class,
            UpTimeTile.class,
            UsbDebuggingTile.class,
            VibrateForCallsTile.class,
            VibrateOnTapTile.class,
            VoiceTile.class,
            VolumesTile.class,
            VpnTile.class,
            WeatherTile.class,
            WebSearchTile.class
    };

    /**
     * The context.
     */
    private final Context context;

    /**
     * The notification manager.
     */
    private final NotificationManager notificationManager;

    /**
     * The notification builder.
     */
    private final NotificationCompat.Builder notificationBuilder;

    /**
     * The thread responsible to restart the active tiles.
     */
    private final Thread thread;

    /**
     * Default constructor.
     *
     * @param context the context.
     */
    public NotificationRestarter(final Context context) {
        this.context = context;

        // The manager is shared by channel creation here and by the thread's progress updates,
        // cancel and active-notification lookup.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is the text of a string resource, so a change to that string makes the
        // app use a different channel on O and later.
        String channelId = context.getString(R.string.settings_advanced);
        // Channels exist only from API 26, so the channel is created only there; older versions
        // get a builder with the same id and no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.settings_restart_active_tiles_title);
            String channelDescription = context.getString(R.string.settings_restart_active_tiles_summary);
            notificationBuilder = new NotificationCompat.Builder(context, channelId);
            // IMPORTANCE_LOW shows the notification without sound; creating a channel that already
            // exists does not reset the importance the user chose.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context, channelId);
        }
        notificationBuilder.setSmallIcon(R.drawable.ic_tiles_white_24dp);
        notificationBuilder.setColor(TileUtils.getNotificationColor(context));
        notificationBuilder.setContentTitle(context.getString(R.string.settings_restart_active_tiles_summary_processing));
        notificationBuilder.setSubText(context.getString(R.string.settings_restart_active_tiles_title));
        // Together with low importance, this keeps the many notify calls made during the loop from
        // alerting again after the first one.
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setAutoCancel(false);
        // Ongoing and not auto-cancelled, so the user cannot dismiss it during a run; the thread
        // removes it explicitly once the last tile is done.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setProgress(0, 0, true);

        // The thread is only created here; restartActiveTiles starts it, and a Thread can be
        // started only once, so each instance performs at most one run.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is rebuilt on the thread, so it reflects the tiles added at the moment
                // the run begins; an empty list skips the broadcasts and the notification
                // entirely.
                List<Class> tilesThatCanBeRestarted = getRestartableTiles();
                if (tilesThatCanBeRestarted != null && tilesThatCanBeRestarted.size() > 0) {
                    // The started and done intents go through LocalBroadcastManager, so only
                    // receivers registered inside this app's process get them; their actions come
                    // from string resources.
                    Intent startedIntent = new Intent(context.getString(R.string.intent_restart_active_tiles_action_started));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(startedIntent);
                    // The count of added tiles sets the progress maximum; for example, 4 added
                    // tiles produce the texts 1/4, 2/4, 3/4 and 4/4 in turn.
                    int maxProgress = tilesThatCanBeRestarted.size();
                    for (int i = 0; i < maxProgress; i++) {
                        ComponentName tileService = new ComponentName(context, tilesThatCanBeRestarted.get(i));
                        // Asking the system for the tile's listening state gives the tile service
                        // a chance to start listening and refresh what it shows.
                        BaseTileService.requestListeningState(context, tileService);
                        // The sub text switches from the title set in the constructor to the
                        // simple class name of the tile being processed.
                        notificationBuilder.setSubText(tilesThatCanBeRestarted.get(i).getSimpleName());
                        // %1s and %2s print the boxed integers as strings, so the third of seven
                        // tiles reads 3/7.
                        notificationBuilder.setContentText(String.format(Locale.getDefault(), "%1s/%2s", i + 1, maxProgress));
                        // Progress uses i + 1 so the bar reaches maxProgress exactly on the last
                        // tile.
                        notificationBuilder.setProgress(maxProgress, i + 1, false);
                        // Notifying with the same id each time replaces the one notification
                        // rather than stacking new ones, and that id is what hasActiveNotification
                        // looks for.
                        notificationManager.notify(getNotificationId(), getNotification());
                        try {
                            // Each tile adds a 1.5 second pause, so 20 added tiles keep the
                            // notification up for at least 30 seconds.
                            Thread.sleep(1500);
                        } catch (Exception ex) {
                            // An interrupted or failed sleep is only logged, and the loop goes on
                            // with the next tile.
                            Log.w(getClass().getSimpleName(), ex.getMessage() != null ? ex.getMessage() : ex.toString());
                        }
                    }
                    // Removing the notification after the last tile ends the run and lets a new
                    // NotificationRestarter pass the hasActiveNotification check again.
                    notificationManager.cancel(getNotificationId());
                    Intent doneIntent = new Intent(context.getString(R.string.intent_restart_active_tiles_action_done));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(doneIntent);
                }
            }
        });
        // Minimum priority, because the loop spends nearly all of its time sleeping and should not
        // compete with other work.
        thread.setPriority(Thread.MIN_PRIORITY);
    }

    /**
     * Returns the notification.
     *
     * @return the notification.
     */
    private Notification getNotification() {
        // Each call builds a new Notification from the builder's current state, so it carries the
        // latest sub text, content text and progress.
        return notificationBuilder.build();
    }

    /**
     * Checks if the notification has already been shown.
     *
     * @return true, if notification is active, otherwise false.
     */
    private boolean hasActiveNotification() {
        // getActiveNotifications returns only the notifications this app has posted that are still
        // showing.
        StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
        boolean hasActiveNotification = false;
        // The scan goes on after a match; the result is true when any active notification has the
        // restart id, whatever its tag.
        for (StatusBarNotification statusBarNotification : statusBarNotifications) {
            if (statusBarNotification.getId() == getNotificationId()) {
                hasActiveNotification = true;
            }
        }
        return hasActiveNotification;
    }

    /**
     * Returns a list of restartable tiles.
     *
     * @return a list of restartable tiles.
     */
    private List<Class> getRestartableTiles() {
        List<Class> tilesThatCanBeRestarted = new ArrayList<Class>();
        for (Class tileClass : tileClasses) {
            // Null entries in the class array are skipped rather than passed to ComponentName.
            if (tileClass != null) {
                ComponentName tileService = new ComponentName(context, tileClass);
                // Only tiles that TileUtils.isTileAdded reports are kept, in the array's
                // alphabetical order, which is also the order in which they are restarted.
                if (TileUtils.isTileAdded(context, tileService)) {
                    tilesThatCanBeRestarted.add(tileClass);
                }
            }
        }
        // Never null; the list is empty when none of the listed tiles is added.
        return tilesThatCanBeRestarted;
    }

    /**
     * Returns notification id.
     *
     * @return the notification id.
     */
    private int getNotificationId() {
        // The id is read from an integer resource on every call, so progress updates, the active
        // check and the cancel all share one value.
        return context.getResources().getInteger(R.integer.notification_id_restart_active_tiles);
    }

    /**
     * Restarts the active tiles.
     * This method will show a notification and run a thread in the
     * background to make the tiles asking for
     * {@link android.service.quicksettings.TileService#onStartListening()},
     * with the aim to update their values.
     */
    public void restartActiveTiles() {
        // Two guards: a run whose notification is already showing blocks a new one, and the tile
        // list must be non-empty; each call to getRestartableTiles queries every tile class again.
        if (thread != null && !hasActiveNotification() && getRestartableTiles() != null && getRestartableTiles().size() > 0) {
            thread.start();
        }
    }

}
