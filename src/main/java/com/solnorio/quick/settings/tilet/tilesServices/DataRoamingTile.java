/*
 * Shows the global data roaming flag as the tile state and flips it between 0 and 1 on a click.
 * Without WRITE_SECURE_SETTINGS the click writes nothing and instead calls showOpenSettingsDialog
 * with the roaming message and a resource naming this tile.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that toggles data roaming (Settings.Global DATA_ROAMING).
 */
public class DataRoamingTile extends BaseTileService {

    private boolean isDataRoamingOn() {
        // An unset value counts as off, and any nonzero value counts as on.
        return Settings.Global.getInt(getContentResolver(), Settings.Global.DATA_ROAMING, 0) != 0;
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.data_roaming_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_data_roaming_white_24dp));
            tile.setState(isDataRoamingOn() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Writing Settings.Global needs WRITE_SECURE_SETTINGS, which only adb can grant.
        if (checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            // Any nonzero reading is written back as 0, so a stored 2 turns off rather than on.
            Settings.Global.putInt(getContentResolver(), Settings.Global.DATA_ROAMING, isDataRoamingOn() ? 0 : 1);
            // Rereads the setting so the tile shows what was written.
            refreshTile();
        } else {
            showOpenSettingsDialog(R.string.data_roaming_tile_label, R.drawable.animated_input_antenna_white_24dp,
                    R.string.data_roaming_tile_alert_dialog_message, R.string.constant_data_roaming_tile);
        }
        super.onClick();
    }
}
