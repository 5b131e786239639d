/*
 * Reads and flips the secure doze_enabled value. refreshTile draws the fixed label and icon with a
 * state taken from isAmbientDisplayOn. onClick writes only when isWriteSecureSettingsGranted,
 * given the label, icon and message, returns true; super.onClick runs either way.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile for the ambient display (Settings.Secure doze_enabled).
 */
public class AmbientDisplayTile extends BaseTileService {

    /**
     * Is the ambient display on? An unset value counts as on, the system default.
     */
    private boolean isAmbientDisplayOn() {
        // Any nonzero value counts as on, so a stored 2 also shows the tile active.
        return Settings.Secure.getInt(getContentResolver(), "doze_enabled", 1) != 0;
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tileAmbientDisplay = getQsTile();
            tileAmbientDisplay.setLabel(getString(R.string.ambient_display_tile_label));
            tileAmbientDisplay.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_ambient_display_white_24dp));
            tileAmbientDisplay.setState(isAmbientDisplayOn() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tileAmbientDisplay.updateTile();
        }
    }

    @Override
    public void onClick() {
        if (isWriteSecureSettingsGranted(R.string.ambient_display_tile_label, R.drawable.ic_ambient_display_white_24dp, R.string.ambient_display_tile_alert_dialog_message)) {
            // A fresh read is inverted: unset or nonzero writes 0, and 0 writes 1. refreshTile
            // then redraws the state.
            Settings.Secure.putInt(getContentResolver(), "doze_enabled", isAmbientDisplayOn() ? 0 : 1);
            refreshTile();
        }
        super.onClick();
    }
}
