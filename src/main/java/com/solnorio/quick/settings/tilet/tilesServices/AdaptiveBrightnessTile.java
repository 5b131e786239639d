/*
 * Mirrors and flips the Settings.System SCREEN_BRIGHTNESS_MODE value. refreshTile redraws the
 * label, icon and state from isAutomatic. onClick writes the opposite mode when the app may write
 * system settings. Otherwise it calls showOpenSettingsDialog with the tile's label, animated icon,
 * message and constant.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that switches the screen brightness mode between automatic and manual.
 */
public class AdaptiveBrightnessTile extends BaseTileService {

    /**
     * Whether the brightness mode is automatic; an unset mode counts as manual.
     */
    private boolean isAutomatic() {
        return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    @Override
    protected void refreshTile() {
        // getQsTile can return null, and then nothing is drawn.
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.adaptive_brightness_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_adaptive_brightness_white_24dp));
            tile.setState(isAutomatic() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Writing system settings needs the modify-system-settings grant, which its screen offers.
        if (Settings.System.canWrite(this)) {
            // The mode is read afresh and inverted: automatic is written as manual, and manual or
            // unset as automatic. refreshTile then shows the new state at once.
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, isAutomatic() ?
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL : Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            refreshTile();
        } else {
            showOpenSettingsDialog(R.string.adaptive_brightness_tile_label, R.drawable.animated_adaptive_brightness_white_24dp,
                    R.string.adaptive_brightness_tile_alert_dialog_message, R.string.constant_adaptive_brightness_tile);
        }
        // super.onClick runs on both branches, after the write or after the dialog call.
        super.onClick();
    }
}
