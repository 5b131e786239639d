/*
 * Reads notification_light_pulse from Settings.System, where any non-zero value counts as on, and
 * flips it between 0 and 1 on click. The write is tried without checking a permission first. Any
 * exception it throws ends in a generic alert, and the tile is then left as it was.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that toggles the pulsing notification light (Settings.System
 * notification_light_pulse).
 */
public class NotificationLightTile extends BaseTileService {

    private boolean isNotificationLightOn() {
        // An unset value reads as 0, so the light counts as off until it has been written.
        return Settings.System.getInt(getContentResolver(), "notification_light_pulse", 0) != 0;
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.notification_light_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_notification_light_white_24dp));
            tile.setState(isNotificationLightOn() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        try {
            // Its screen offers no grant, so a refused write only ends in the alert.
            Settings.System.putInt(getContentResolver(), "notification_light_pulse", isNotificationLightOn() ? 0 : 1);
            // Only reached when putInt did not throw, so the tile is redrawn from the value now
            // stored.
            refreshTile();
        } catch (Exception e) {
            // Exception is caught broadly, so every failure of the write shows the same message.
            showTileAlertDialog(R.string.notification_light_tile_label, R.drawable.animated_notification_light_white_24dp, R.string.something_went_wrong);
        }
        super.onClick();
    }
}
