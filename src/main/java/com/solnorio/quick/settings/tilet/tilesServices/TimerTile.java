/*
 * Opens the clock app's timers or sets a new timer. onClick builds the intent in getTimerIntent
 * from the default preferences on every click, so a change in the tile's settings takes effect on
 * the next click. The intent goes with the tile label to startIntentOrShowResolveActivityDialog.
 * refreshTile keeps a fixed label and always shows the tile active.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.service.quicksettings.Tile;
import android.text.TextUtils;

import com.solnorio.quick.settings.tilet.R;

/**
 * Tile that shows the clock app's timers, or sets a timer of the duration chosen in its settings.
 */
public class TimerTile extends BaseTileService {

    /**
     * Builds the intent for the stored action. A missing action counts as showing the timers.
     */
    private Intent getTimerIntent() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Any stored action other than the open timer key, an unknown one included, sets a timer.
        if (TextUtils.equals(preferences.getString(getString(R.string.key_timer_tile_action),
                getString(R.string.key_timer_tile_action_open_timer)), getString(R.string.key_timer_tile_action_open_timer))) {
            // Showing the timers takes no extras, so the duration and skip UI preferences play no
            // part on this path.
            return new Intent(AlarmClock.ACTION_SHOW_TIMERS);
        }
        // The duration is stored in seconds, as the timer length extra expects.
        return new Intent(AlarmClock.ACTION_SET_TIMER)
                .putExtra(AlarmClock.EXTRA_LENGTH, preferences.getInt(getString(R.string.key_timer_tile_timer_default_duration),
                        getResources().getInteger(R.integer.key_timer_default_duration_value)))
                .putExtra(AlarmClock.EXTRA_SKIP_UI, preferences.getBoolean(getString(R.string.key_timer_tile_skip_ui), false));
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.timer_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_timer_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Without a clock app that handles timers the intent resolves to nothing.
        startIntentOrShowResolveActivityDialog(getTimerIntent(), R.string.timer_tile_label);
        super.onClick();
    }
}
