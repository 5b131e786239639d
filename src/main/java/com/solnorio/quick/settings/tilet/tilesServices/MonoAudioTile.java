/*
 * Reads master_mono from Settings.System, where any non-zero value counts as on, and flips it
 * between 0 and 1 on click. The write is tried without checking a permission first. Any exception
 * it throws ends in a generic alert instead of a settings dialog, and the tile is left as it was.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that toggles mono audio (Settings.System master_mono).
 */
public class MonoAudioTile extends BaseTileService {

    private boolean isMonoAudioOn() {
        // An unset value reads as 0, so mono audio counts as off until it has been written.
        return Settings.System.getInt(getContentResolver(), "master_mono", 0) != 0;
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.mono_audio_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_mono_audio_white_24dp));
            tile.setState(isMonoAudioOn() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        try {
            // Its screen offers no grant, so a refused write only ends in the alert.
            Settings.System.putInt(getContentResolver(), "master_mono", isMonoAudioOn() ? 0 : 1);
            // Only reached when putInt did not throw, so the tile is redrawn from the value now
            // stored.
            refreshTile();
        } catch (Exception e) {
            // Exception is caught broadly, so a security refusal and any other failure lead to the
            // same alert.
            showTileAlertDialog(R.string.mono_audio_tile_label, R.drawable.animated_mono_audio_white_24dp, R.string.something_went_wrong);
        }
        super.onClick();
    }
}
