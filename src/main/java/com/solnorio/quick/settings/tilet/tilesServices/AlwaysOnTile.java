/*
 * Reads and flips the secure doze_always_on value. refreshTile draws the fixed label and icon with
 * a state taken from isAlwaysOn. onClick writes only when isWriteSecureSettingsGranted, given the
 * label, icon and message, returns true; super.onClick runs either way.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile for the always-on display (Settings.Secure doze_always_on).
 */
public class AlwaysOnTile extends BaseTileService {

    /**
     * Is the always-on display on? An unset value counts as off.
     */
    private boolean isAlwaysOn() {
        // Any nonzero value counts as on, not only 1.
        return Settings.Secure.getInt(getContentResolver(), "doze_always_on", 0) != 0;
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tileAlwaysOn = getQsTile();
            tileAlwaysOn.setLabel(getString(R.string.always_on_tile_label));
            tileAlwaysOn.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_always_on_white_24dp));
            tileAlwaysOn.setState(isAlwaysOn() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tileAlwaysOn.updateTile();
        }
    }

    @Override
    public void onClick() {
        if (isWriteSecureSettingsGranted(R.string.always_on_tile_label, R.drawable.ic_always_on_white_24dp, R.string.always_on_tile_alert_dialog_message)) {
            // The value is inverted from a fresh read: unset or 0 is written as 1, and anything
            // else as 0. The tile is then redrawn.
            Settings.Secure.putInt(getContentResolver(), "doze_always_on", isAlwaysOn() ? 0 : 1);
            refreshTile();
        }
        super.onClick();
    }
}
