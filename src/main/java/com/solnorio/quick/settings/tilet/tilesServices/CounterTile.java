/*
 * Keeps a click count in the default shared preferences as a decimal string and shows it in a
 * formatted label. Each click adds one before refreshing.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.preference.PreferenceManager;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that counts its clicks. The count is stored as a string, as its settings
 * screen reads and resets it.
 */
public class CounterTile extends BaseTileService {

    private int getCounterValue() {
        // With nothing stored, the default "0" parses to 0, so a fresh tile shows a count of 0.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.key_counter_tile_counter_value), "0"));
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.counter_tile_formatted_label, getCounterValue()));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_counter_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Reads then writes, so a stored "4" becomes "5". apply updates the in-memory preferences
        // at once, so the refresh below already shows 5.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(getString(R.string.key_counter_tile_counter_value), Integer.toString(getCounterValue() + 1))
                .apply();
        refreshTile();
        super.onClick();
    }
}
