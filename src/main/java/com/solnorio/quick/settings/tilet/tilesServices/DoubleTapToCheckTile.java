/*
 * Shows the secure doze_pulse_on_double_tap value as the tile state, flips it between 0 and 1 on a
 * click, and refreshes afterwards. Without WRITE_SECURE_SETTINGS nothing is written, and
 * showOpenSettingsDialog opens with this tile's message and constant instead.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile for Double tap to check (Doze pulse on double tap).
 */
public class DoubleTapToCheckTile extends BaseTileService {

    private boolean isDoubleTapToCheckOn() {
        // Read from Settings.Secure, not Global; an unset value counts as off and any nonzero
        // value as on.
        return Settings.Secure.getInt(getContentResolver(), "doze_pulse_on_double_tap", 0) != 0;
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.double_tap_to_check_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_double_tap_to_check_white_24dp));
            tile.setState(isDoubleTapToCheckOn() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Writing Settings.Secure needs WRITE_SECURE_SETTINGS, which only adb can grant.
        if (checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            // The name must match the one read in isDoubleTapToCheckOn, or the tile would show a
            // different setting from the one it writes.
            Settings.Secure.putInt(getContentResolver(), "doze_pulse_on_double_tap", isDoubleTapToCheckOn() ? 0 : 1);
            refreshTile();
        } else {
            showOpenSettingsDialog(R.string.double_tap_to_check_tile_label, R.drawable.animated_double_tap_to_check_white_24dp,
                    R.string.double_tap_to_check_tile_alert_dialog_message, R.string.constant_double_tap_to_check_tile);
        }
        super.onClick();
    }
}
