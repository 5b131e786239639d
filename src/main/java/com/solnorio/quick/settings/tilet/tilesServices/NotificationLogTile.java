/*
 * Shows a fixed label and always-active tile. A click builds an explicit intent for a named
 * activity of the Settings app, starts it when the package manager can resolve it, and otherwise
 * shows the resolve dialog.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Tile that opens the system notification log, an activity of the Settings app.
 */
public class NotificationLogTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.notification_log_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_notification_log_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // setClassName takes the package and the full class name, and the $ marks a nested class
        // of the Settings class.
        Intent intent = new Intent().setClassName("com.android.settings",
                "com.android.settings.Settings$NotificationStationActivity");
        // Not every Settings app has this activity. An explicit intent always "resolves" to its own
        // component, so the package manager is asked instead.
        if (getPackageManager().resolveActivity(intent, 0) != null) {
            // Only reached once the package manager has resolved the activity.
            startIntentSafely(intent);
        } else {
            // The same label resource titles the dialog on devices without the activity.
            showResolveActivityDialog(R.string.notification_log_tile_label);
        }
        super.onClick();
    }
}
