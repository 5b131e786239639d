/*
 * Toggles vibration for calls in the system settings. The tile state follows isVibrateForCallsOn
 * on each refresh. onClick needs the write grant and writes the inverse inside a try; on any
 * exception it shows the inherited alert dialog instead of refreshing. Without the grant the open
 * settings dialog appears and nothing is written.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that toggles vibration for calls (Settings.System VIBRATE_WHEN_RINGING).
 */
public class VibrateForCallsTile extends BaseTileService {

    /**
     * A missing setting counts as off.
     */
    private boolean isVibrateForCallsOn() {
        return Settings.System.getInt(getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0) != 0;
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.vibrate_for_calls_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_vibrate_for_calls_white_24dp));
            tile.setState(isVibrateForCallsOn() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Writing Settings.System needs the modify system settings grant of the tile's screen.
        if (Settings.System.canWrite(this)) {
            try {
                // Newer systems refuse this setting to apps, which ends in the alert.
                Settings.System.putInt(getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, isVibrateForCallsOn() ? 0 : 1);
                // Reached only when the write went through, so the tile shows the new value.
                refreshTile();
            } catch (Exception e) {
                // Every exception from the write is caught here. The tile keeps the state from its
                // last refresh, and a general error message is shown.
                showTileAlertDialog(R.string.vibrate_for_calls_tile_label, R.drawable.animated_vibrate_for_calls_white_24dp,
                        R.string.something_went_wrong);
            }
        } else {
            showOpenSettingsDialog(R.string.vibrate_for_calls_tile_label, R.drawable.animated_vibrate_for_calls_white_24dp,
                    R.string.vibrate_for_calls_tile_alert_dialog_message, R.string.constant_vibrate_for_calls_tile);
        }
        super.onClick();
    }
}
