/*
 * Mirrors and flips the global heads_up_notifications_enabled integer. refreshTile maps any
 * non-zero value to the active state. onClick writes the opposite value, 0 or 1, when
 * WRITE_SECURE_SETTINGS is held and then refreshes; without the grant it only shows the
 * open-settings dialog.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that toggles heads-up notifications (Settings.Global
 * heads_up_notifications_enabled).
 */
public class HeadsUpNotificationsTile extends BaseTileService {

    /**
     * Heads-up notifications are on by default, so an unset value counts as on.
     */
    private boolean isHeadsUpOn() {
        return Settings.Global.getInt(getContentResolver(), "heads_up_notifications_enabled", 1) != 0;
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.heads_up_notifications_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_heads_up_notifications_white_24dp));
            tile.setState(isHeadsUpOn() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Writing Settings.Global needs WRITE_SECURE_SETTINGS, which only adb can grant.
        if (checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            // The current value is read just before the write, so a click is an exact flip: a
            // stored 2 counts as on and becomes 0, and an unset value counts as on and also
            // becomes 0.
            Settings.Global.putInt(getContentResolver(), "heads_up_notifications_enabled", isHeadsUpOn() ? 0 : 1);
            // The tile is redrawn from the value read back, not from the value just written.
            refreshTile();
        } else {
            // Without the grant nothing is written and the tile keeps its state.
            showOpenSettingsDialog(R.string.heads_up_notifications_tile_label, R.drawable.animated_heads_up_notifications_white_24dp,
                    R.string.heads_up_notifications_tile_alert_dialog_message, R.string.constant_heads_up_notifications_tile);
        }
        super.onClick();
    }
}
