/*
 * Takes the tile state from PowerManager.isPowerSaveMode. On a click it writes the opposite value
 * to the global low_power setting, then refreshes. The write runs only when
 * isWriteSecureSettingsGranted(...) returns true.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Context;
import android.graphics.drawable.Icon;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile for the battery saver. The state comes from PowerManager; a click writes
 * Settings.Global low_power.
 */
public class BatterySaverTile extends BaseTileService {

    /**
     * Asked afresh on each call, so refreshTile and onClick always see the current mode.
     */
    private boolean isPowerSaveMode() {
        return ((PowerManager) getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tileBatterySaver = getQsTile();
            tileBatterySaver.setLabel(getString(R.string.battery_saver_tile_label));
            tileBatterySaver.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_battery_saver_white_24dp));
            tileBatterySaver.setState(isPowerSaveMode() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tileBatterySaver.updateTile();
        }
    }

    @Override
    public void onClick() {
        if (isWriteSecureSettingsGranted(R.string.battery_saver_tile_label, R.drawable.ic_battery_saver_white_24dp, R.string.battery_saver_tile_alert_dialog_message)) {
            // The new value comes from PowerManager's current mode, not from the stored setting:
            // in saver mode 0 is written, otherwise 1.
            Settings.Global.putInt(getContentResolver(), "low_power", isPowerSaveMode() ? 0 : 1);
            refreshTile();
        }
        super.onClick();
    }
}
