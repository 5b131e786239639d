/*
 * Runs a stopwatch on the tile. onClick writes either the start time or the result to the default
 * preferences, and refreshTile derives the label and state from them. While a start time is
 * stored, refreshTile posts the ticker, which calls refreshTile again, so the label redraws about
 * every 100 ms. The redrawing ends when a stop or onStopListening removes the pending tick.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.quicksettings.Tile;
import android.text.format.DateUtils;

import com.solnorio.quick.settings.tilet.R;

import java.util.Locale;

/**
 * Tile that starts and stops a stopwatch. Its start time and last result live in preferences, so
 * the count goes on while the service is gone.
 */
public class StopwatchTile extends BaseTileService {

    /**
     * Ticks the label while the tile is listening and the stopwatch runs
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Refreshes the tile, which posts the next tick while the stopwatch runs
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            refreshTile();
        }
    };

    /**
     * The default preferences, where the tile's settings screen stores its values.
     */
    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * The elapsed realtime at start, 0 while stopped.
     */
    private long getStartTime() {
        return getPreferences().getLong(getString(R.string.key_stopwatch_tile_start_time), 0);
    }

    /**
     * The running time, or the last result while stopped, -1 before the first run.
     */
    private long getElapsedTime() {
        return getStartTime() != 0 ? SystemClock.elapsedRealtime() - getStartTime() :
                getPreferences().getLong(getString(R.string.key_stopwatch_tile_elapsed_time), -1);
    }

    /**
     * For example, 61234 ms gives "01:01", or "01:01.234" with milliseconds shown.
     */
    private String formatElapsedTime(long pElapsedTime) {
        String time = DateUtils.formatElapsedTime(pElapsedTime / 1000);
        return getPreferences().getBoolean(getString(R.string.key_stopwatch_tile_show_millis),
                getResources().getBoolean(R.bool.key_stopwatch_tile_show_millis_default_value)) ?
                String.format(Locale.getDefault(), "%1$s.%2$03d", time, pElapsedTime % 1000) : time;
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            // Only -1, the value before any run, shows the plain label; a stopped run goes on
            // showing its result.
            tile.setLabel(getElapsedTime() < 0 ? getString(R.string.stopwatch_tile_label) : formatElapsedTime(getElapsedTime()));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_stopwatch_white_24dp));
            tile.setState(getStartTime() != 0 ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
        // Removing first keeps at most one tick pending, even when a click and a tick both
        // refresh.
        handler.removeCallbacks(ticker);
        if (getStartTime() != 0) {
            // Once the stopwatch is stopped nothing is posted here, so the ticking ends by itself.
            handler.postDelayed(ticker, 100);
        }
    }

    @Override
    public void onClick() {
        // A start counts from zero again; a stop keeps the result for the label.
        if (getStartTime() != 0) {
            // The result is read before the start time is cleared, because getElapsedTime only
            // measures while a start time is stored. Both values go in one edit.
            getPreferences().edit().putLong(getString(R.string.key_stopwatch_tile_elapsed_time), getElapsedTime())
                    .putLong(getString(R.string.key_stopwatch_tile_start_time), 0).apply();
        } else {
            // The old result stays stored but is not shown while running, because getElapsedTime
            // then measures from this start.
            getPreferences().edit().putLong(getString(R.string.key_stopwatch_tile_start_time), SystemClock.elapsedRealtime())
                    .apply();
        }
        refreshTile();
        super.onClick();
    }

    @Override
    public void onStopListening() {
        // Stops redrawing while the panel is not listening; any later refreshTile picks up ticking
        // again from the stored start time.
        handler.removeCallbacks(ticker);
        super.onStopListening();
    }
}
