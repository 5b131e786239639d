/*
 * Turns system broadcasts into tile refreshes. After boot it either schedules the periodic restart
 * job or restarts all added tiles at once, and after a locale change it always restarts them all.
 * Changes to the next alarm, the ringer mode or the sync status refresh only the matching tile,
 * and only when the user has added it. Every full restart uses a new NotificationRestarter,
 * because each instance can run only once.
 */
package com.solnorio.quick.settings.tilet.utils;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.jobServices.ScheduledRestartActiveTilesJobService;
import com.solnorio.quick.settings.tilet.tilesServices.AlarmTile;
import com.solnorio.quick.settings.tilet.tilesServices.RingerModeTile;
import com.solnorio.quick.settings.tilet.tilesServices.SyncTile;

/**
 * <p>
 * A {@link BroadcastReceiver} subclass to restart the active tiles on boot or locale change
 * and to refresh the alarm, ringer mode and sync tiles.
 * </p>
 */
public class TilesBroadcastReceiver extends BroadcastReceiver {

    /**
     * On receive method.
     *
     * @param context the context.
     * @param intent  the broadcast intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The null and empty action checks come first, so no branch below has to guard against a
        // missing action.
        if (intent != null && intent.getAction() != null && !TextUtils.isEmpty(intent.getAction())) {
            if (TextUtils.equals(Intent.ACTION_BOOT_COMPLETED, intent.getAction())) {
                // The preference holds a string, and the disabled value is also its default, so a
                // missing preference counts as disabled; any other stored value schedules the job
                // instead of restarting now.
                if (!TextUtils.equals(
                        PreferenceManager.getDefaultSharedPreferences(context).getString(
                                context.getResources().getString(
                                        R.string.key_restart_tiles_scheduled_job_service
                                ),
                                context.getResources().getString(
                                        R.string.key_restart_tiles_scheduled_job_service_disabled
                                )
                        ),
                        context.getResources().getString(
                                R.string.key_restart_tiles_scheduled_job_service_disabled
                        )
                )) {
                    ScheduledRestartActiveTilesJobService.schedule(context);
                } else {
                    // The job is disabled, so the tiles are restarted once, right after boot.
                    new NotificationRestarter(context).restartActiveTiles();
                }
            } else if (TextUtils.equals(Intent.ACTION_LOCALE_CHANGED, intent.getAction())) {
                // The tiles are restarted after a locale change, for example so that they can show
                // their text in the new language.
                new NotificationRestarter(context).restartActiveTiles();
            } else if (TextUtils.equals(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED, intent.getAction())) {
                // Each single-tile refresh checks TileUtils.isTileAdded first, so a tile that is
                // not in Quick Settings is never asked to listen.
                ComponentName tileService = new ComponentName(context, AlarmTile.class);
                if (TileUtils.isTileAdded(context, tileService)) {
                    AlarmTile.requestListeningState(context, tileService);
                }
            } else if (TextUtils.equals(AudioManager.RINGER_MODE_CHANGED_ACTION, intent.getAction())) {
                ComponentName tileService = new ComponentName(context, RingerModeTile.class);
                if (TileUtils.isTileAdded(context, tileService)) {
                    RingerModeTile.requestListeningState(context, tileService);
                }
            } else if (TextUtils.equals("com.android.sync.SYNC_CONN_STATUS_CHANGED", intent.getAction())) {
                ComponentName tileService = new ComponentName(context, SyncTile.class);
                if (TileUtils.isTileAdded(context, tileService)) {
                    SyncTile.requestListeningState(context, tileService);
                }
            }
        }
    }

}
