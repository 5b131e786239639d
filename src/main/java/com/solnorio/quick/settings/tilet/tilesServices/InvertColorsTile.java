/*
 * Reflects and flips the secure setting "accessibility_display_inversion_enabled" as a quick
 * settings tile. A click toggles the value only when WRITE_SECURE_SETTINGS is granted; otherwise
 * it shows a dialog built from the tile's label, icon and message. refreshTile reads the same
 * setting back to choose the icon and state. Creating the service schedules
 * InvertColorsTileJobService and removing the tile cancels it, so the two calls stay paired.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.jobServices.InvertColorsTileJobService;

/**
 * Quick settings tile that toggles color inversion.
 */
public class InvertColorsTile extends BaseTileService {

    /**
     * Toggles the invert colors setting.
     */
    private void toggleColorInversion() {
        try {
            // Reads and writes in one step: 0 becomes 1, and any other value, such as 1, becomes
            // 0. getInt without a default throws SettingNotFoundException when the setting has
            // never been written, which sends control to the error alert.
            Settings.Secure.putInt(getContentResolver(), "accessibility_display_inversion_enabled", (Settings.Secure.getInt(getContentResolver(), "accessibility_display_inversion_enabled") == 0) ? 1 : 0);
        } catch (Settings.SettingNotFoundException e) {
            showTileAlertDialog(R.string.invert_colors_tile_label, R.drawable.animated_invert_colors_white_24dp, R.string.something_went_wrong);
        }
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tileInvertColor = getQsTile();
            try {
                tileInvertColor.setIcon(Settings.Secure.getInt(getContentResolver(), "accessibility_display_inversion_enabled") == 0 ? Icon.createWithResource(getApplicationContext(), R.drawable.ic_invert_colors_off_white_24dp) : Icon.createWithResource(getApplicationContext(), R.drawable.ic_invert_colors_white_24dp));
                tileInvertColor.setState(Settings.Secure.getInt(getContentResolver(), "accessibility_display_inversion_enabled") == 0 ? Tile.STATE_INACTIVE : Tile.STATE_ACTIVE);
            } catch (Settings.SettingNotFoundException e) {
                // When the setting is absent, the tile falls back to the inversion-on icon with an
                // inactive state.
                tileInvertColor.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_invert_colors_white_24dp));
                tileInvertColor.setLabel(getString(R.string.invert_colors_tile_label));
                tileInvertColor.setState(Tile.STATE_INACTIVE);
            }
            tileInvertColor.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Toggling writes a secure setting, which the platform allows only with
        // WRITE_SECURE_SETTINGS; without it the user gets the settings dialog instead.
        if (checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            toggleColorInversion();
        } else {
            showOpenSettingsDialog(R.string.invert_colors_tile_label, R.drawable.animated_invert_colors_white_24dp, R.string.invert_colors_tile_alert_dialog_message, R.string.constant_invert_colors_tile);
        }
        super.onClick();
    }

    @Override
    public void onCreate() {
        InvertColorsTileJobService.scheduleJob(this);
        super.onCreate();
    }

    @Override
    public void onTileRemoved() {
        InvertColorsTileJobService.cancelJob(this);
        super.onTileRemoved();
    }
}
