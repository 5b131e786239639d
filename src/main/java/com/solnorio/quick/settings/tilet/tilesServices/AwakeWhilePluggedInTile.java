/*
 * Reads the global stay-on-while-plugged-in value to show the tile's state and flips it on a
 * click. It writes zero to turn it off, or a mask of all plug types to turn it on. The write runs
 * only when isWriteSecureSettingsGranted(...) returns true, and refreshTile follows it so the tile
 * shows the new value.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.os.BatteryManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that keeps the screen on while charging (Settings.Global
 * STAY_ON_WHILE_PLUGGED_IN), for every plug type.
 */
public class AwakeWhilePluggedInTile extends BaseTileService {

    /**
     * Is the screen kept on for any plug type? An unset value counts as off.
     */
    private boolean isAwakeWhilePluggedIn() {
        return Settings.Global.getInt(getContentResolver(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN, 0) != 0;
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tileAwake = getQsTile();
            tileAwake.setLabel(getString(R.string.awake_while_plugged_in_tile_label));
            tileAwake.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_awake_while_plugged_in_white_24dp));
            tileAwake.setState(isAwakeWhilePluggedIn() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tileAwake.updateTile();
        }
    }

    @Override
    public void onClick() {
        if (isWriteSecureSettingsGranted(R.string.awake_while_plugged_in_tile_label, R.drawable.ic_awake_while_plugged_in_white_24dp, R.string.awake_while_plugged_in_tile_alert_dialog_message)) {
            // Any nonzero value counts as on, so a value set for USB only is turned off by a
            // click, not widened to all plug types.
            Settings.Global.putInt(getContentResolver(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN, isAwakeWhilePluggedIn() ? 0 :
                    BatteryManager.BATTERY_PLUGGED_AC | BatteryManager.BATTERY_PLUGGED_USB | BatteryManager.BATTERY_PLUGGED_WIRELESS);
            refreshTile();
        }
        super.onClick();
    }
}
