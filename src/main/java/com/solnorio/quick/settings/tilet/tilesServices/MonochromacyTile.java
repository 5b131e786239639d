/*
 * Toggles the Settings.Secure daltonizer. The on state is read from the enabled flag alone, so a
 * daltonizer running in any mode counts as on. Turning it on writes both the mode and the enabled
 * flag. Turning it off clears only the enabled flag and leaves the stored mode as it is. Both
 * writes need WRITE_SECURE_SETTINGS; without it the click only opens the settings dialog.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that toggles the monochromacy color correction (the daltonizer in mode 0).
 */
public class MonochromacyTile extends BaseTileService {

    private boolean isMonochromacyOn() {
        // An unset flag reads as 0, which is off.
        return Settings.Secure.getInt(getContentResolver(), "accessibility_display_daltonizer_enabled", 0) != 0;
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.monochromacy_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_monochromacy_white_24dp));
            tile.setState(isMonochromacyOn() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Writing Settings.Secure needs WRITE_SECURE_SETTINGS, which only adb can grant.
        if (checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            // Because the state is the enabled flag alone, a daltonizer already on in another mode
            // is switched off here rather than changed to monochromacy.
            if (isMonochromacyOn()) {
                Settings.Secure.putInt(getContentResolver(), "accessibility_display_daltonizer_enabled", 0);
            } else {
                // Mode 0 of the daltonizer is monochromacy; it is set before the daltonizer is on.
                Settings.Secure.putInt(getContentResolver(), "accessibility_display_daltonizer", 0);
                Settings.Secure.putInt(getContentResolver(), "accessibility_display_daltonizer_enabled", 1);
            }
            // The refresh reads the enabled flag back, so the tile matches what was stored.
            refreshTile();
        } else {
            showOpenSettingsDialog(R.string.monochromacy_tile_label, R.drawable.animated_tonality_white_24dp,
                    R.string.monochromacy_tile_alert_dialog_message, R.string.constant_monochromacy_tile);
        }
        super.onClick();
    }
}
