/*
 * Draws the tile from AlarmManager's next alarm clock and opens the alarm list on a tap.
 * refreshTile builds the label from that alarm's trigger time, or from a no-alarm string when
 * there is none. It marks the tile active only when an alarm exists.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.provider.AlarmClock;
import android.service.quicksettings.Tile;
import android.text.format.DateUtils;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that shows the next alarm and opens the alarms. TilesBroadcastReceiver
 * refreshes it when the next alarm changes.
 */
public class AlarmTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tileAlarm = getQsTile();
            // getNextAlarmClock gives null when no alarm clock is set, which selects both the
            // no-alarm label and the inactive state below.
            AlarmManager.AlarmClockInfo nextAlarm = ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock();
            // The label shows the weekday and time of the next alarm, or that none is set.
            tileAlarm.setLabel(nextAlarm != null ? DateUtils.formatDateTime(this, nextAlarm.getTriggerTime(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY) :
                    getString(R.string.alarm_tile_no_alarm_label));
            tileAlarm.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_alarm_white_24dp));
            tileAlarm.setState(nextAlarm != null ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tileAlarm.updateTile();
        }
    }

    @Override
    public void onClick() {
        // AlarmClock.ACTION_SHOW_ALARMS is handed to startIntentOrShowResolveActivityDialog
        // together with the tile label, and super.onClick runs afterwards.
        startIntentOrShowResolveActivityDialog(new Intent(AlarmClock.ACTION_SHOW_ALARMS), R.string.alarm_tile_label);
        super.onClick();
    }
}
