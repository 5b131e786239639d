/*
 * Toggles USB debugging in the global settings. The tile state follows isUsbDebuggingOn on each
 * refresh. onClick writes the inverse only when the app holds WRITE_SECURE_SETTINGS; otherwise it
 * opens the inherited showOpenSettingsDialog with this tile's texts and constant. The click is
 * passed on to the base class in both cases.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that toggles USB debugging (Settings.Global ADB_ENABLED).
 */
public class UsbDebuggingTile extends BaseTileService {

    /**
     * A missing setting counts as off.
     */
    private boolean isUsbDebuggingOn() {
        // Any nonzero value counts as on.
        return Settings.Global.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.usb_debugging_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_usb_debugging_white_24dp));
            tile.setState(isUsbDebuggingOn() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Writing Settings.Global needs WRITE_SECURE_SETTINGS, which only adb can grant.
        if (checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            // Writes 0 or 1 from the current reading, then refreshes so the tile state matches the
            // stored value at once.
            Settings.Global.putInt(getContentResolver(), Settings.Global.ADB_ENABLED, isUsbDebuggingOn() ? 0 : 1);
            refreshTile();
        } else {
            showOpenSettingsDialog(R.string.usb_debugging_tile_label, R.drawable.animated_usb_white_24dp,
                    R.string.usb_debugging_tile_alert_dialog_message, R.string.constant_usb_debugging_tile);
        }
        super.onClick();
    }
}
