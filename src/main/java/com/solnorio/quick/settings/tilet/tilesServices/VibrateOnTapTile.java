/*
 * Toggles vibration on tap. isVibrateOnTapOn reads the system setting both for the tile state and
 * for the click. onClick writes the inverse only with the write grant, then refreshes so the tile
 * shows the stored value. Without the grant the inherited showOpenSettingsDialog opens instead and
 * nothing changes.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that toggles vibration on tap (Settings.System HAPTIC_FEEDBACK_ENABLED).
 */
public class VibrateOnTapTile extends BaseTileService {

    /**
     * A missing setting counts as off.
     */
    private boolean isVibrateOnTapOn() {
        return Settings.System.getInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.vibrate_on_tap_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_vibrate_on_tap_white_24dp));
            tile.setState(isVibrateOnTapOn() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Writing Settings.System needs the modify system settings grant of the tile's screen.
        if (Settings.System.canWrite(this)) {
            // Any nonzero value counts as on, so the write always stores 0 or 1, flipping the
            // current reading.
            Settings.System.putInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, isVibrateOnTapOn() ? 0 : 1);
            refreshTile();
        } else {
            showOpenSettingsDialog(R.string.vibrate_on_tap_tile_label, R.drawable.animated_vibrate_on_tap_white_24dp,
                    R.string.vibrate_on_tap_tile_alert_dialog_message, R.string.constant_vibrate_on_tap_tile);
        }
        super.onClick();
    }
}
