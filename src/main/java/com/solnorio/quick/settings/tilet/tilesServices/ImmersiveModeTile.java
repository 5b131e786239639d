/*
 * Treats immersive mode as on only when the global policy_control string equals the full-immersive
 * value exactly. refreshTile shows that as the tile state. onClick, with WRITE_SECURE_SETTINGS,
 * either clears the setting or writes the full value and then refreshes; without the grant it only
 * shows the open-settings dialog. Any other policy value, such as one that names single packages,
 * counts as off, and a click replaces it with the full value.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that toggles full immersive mode for every app through Settings.Global
 * policy_control.
 */
public class ImmersiveModeTile extends BaseTileService {

    /**
     * The policy_control value that hides the status and navigation bars in every app.
     */
    private static final String IMMERSIVE_FULL = "immersive.full=*";

    private boolean isImmersiveModeOn() {
        // The constant is the receiver of equals, so an unset setting, read as null, gives false
        // instead of throwing.
        return IMMERSIVE_FULL.equals(Settings.Global.getString(getContentResolver(), "policy_control"));
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.immersive_mode_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_immersive_mode_white_24dp));
            tile.setState(isImmersiveModeOn() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Writing Settings.Global needs WRITE_SECURE_SETTINGS, which only adb can grant.
        if (checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            // Turning it off unsets the policy rather than writing another one.
            Settings.Global.putString(getContentResolver(), "policy_control", isImmersiveModeOn() ? null : IMMERSIVE_FULL);
            // The refresh reads policy_control again, so the tile shows whatever the write left
            // stored.
            refreshTile();
        } else {
            showOpenSettingsDialog(R.string.immersive_mode_tile_label, R.drawable.animated_border_outer_white_24dp,
                    R.string.immersive_mode_tile_alert_dialog_message, R.string.constant_immersive_mode_tile);
        }
        super.onClick();
    }
}
