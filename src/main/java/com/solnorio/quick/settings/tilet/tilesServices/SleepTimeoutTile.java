/*
 * Steps the screen timeout along a fixed ladder. onClick first checks the write grant, then
 * stepTimeout reads the current value and writes the next step, and refreshTile reads it again to
 * label the tile in seconds or minutes. Without the grant an open settings dialog appears instead
 * and nothing is written.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that steps the screen timeout (Settings.System SCREEN_OFF_TIMEOUT).
 */
public class SleepTimeoutTile extends BaseTileService {

    /**
     * The timeouts in milliseconds that a click steps through: 15 s, 30 s, 1, 2, 5, 10 and 30 min
     */
    private static final int[] TIMEOUTS = {15000, 30000, 60000, 120000, 300000, 600000, 1800000};

    /**
     * A missing setting counts as the shortest timeout.
     */
    private int getTimeout() {
        return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, TIMEOUTS[0]);
    }

    /**
     * Writes the first step longer than the current timeout, or the first step after the last.
     */
    private void stepTimeout() {
        // Begins with the shortest step, so a timeout of 30 min or more wraps round to 15 s.
        int next = TIMEOUTS[0];
        for (int timeout : TIMEOUTS) {
            // The setting is read again on each pass. A value off the ladder, such as 45000, still
            // lands on the next step, 60000, and 30000 moves to 60000.
            if (timeout > getTimeout()) {
                next = timeout;
                break;
            }
        }
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, next);
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            // Under a minute in seconds, else in whole minutes, so 90 s shows as 1 min.
            tile.setLabel(getTimeout() < 60000 ? getString(R.string.sleep_timeout_tile_formatted_label_seconds, getTimeout() / 1000) :
                    getString(R.string.sleep_timeout_tile_formatted_label_minutes, getTimeout() / 60000));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_sleep_timeout_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Writing Settings.System needs the modify system settings grant of the tile's screen.
        if (Settings.System.canWrite(this)) {
            stepTimeout();
            // Reads the setting just written, so the label shows the new step at once.
            refreshTile();
        } else {
            showOpenSettingsDialog(R.string.sleep_timeout_tile_label, R.drawable.animated_sleep_timeout_white_24dp,
                    R.string.sleep_timeout_tile_alert_dialog_message, R.string.constant_sleep_timeout_tile);
        }
        super.onClick();
    }
}
