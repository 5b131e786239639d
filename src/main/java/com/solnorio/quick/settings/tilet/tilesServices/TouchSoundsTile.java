/*
 * Toggles touch sounds. isTouchSoundsOn reads the system setting both for the tile state and for
 * the click. onClick writes the inverse only with the write grant, then refreshes so the tile
 * shows the stored value. Without the grant the inherited showOpenSettingsDialog opens instead and
 * nothing changes.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that toggles touch sounds (Settings.System SOUND_EFFECTS_ENABLED).
 */
public class TouchSoundsTile extends BaseTileService {

    /**
     * A missing setting counts as off.
     */
    private boolean isTouchSoundsOn() {
        return Settings.System.getInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0) != 0;
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.touch_sounds_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_touch_sounds_white_24dp));
            tile.setState(isTouchSoundsOn() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Writing Settings.System needs the modify system settings grant of the tile's screen.
        if (Settings.System.canWrite(this)) {
            // Any nonzero value counts as on, so the write always stores 0 or 1, flipping the
            // current reading.
            Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, isTouchSoundsOn() ? 0 : 1);
            refreshTile();
        } else {
            showOpenSettingsDialog(R.string.touch_sounds_tile_label, R.drawable.animated_touch_sounds_white_24dp,
                    R.string.touch_sounds_tile_alert_dialog_message, R.string.constant_touch_sounds_tile);
        }
        super.onClick();
    }
}
