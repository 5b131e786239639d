/*
 * Quick Settings tile with a fixed label and icon whose click passes the restart of the app's
 * active tiles to NotificationRestarter.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.utils.NotificationRestarter;

public class RestartActiveTilesTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.settings_restart_active_tiles_title));
            Icon icon = Icon.createWithResource(getApplicationContext(), R.drawable.ic_restart_active_tiles_white_24dp);
            tile.setIcon(icon);
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {

        // System dialogs are closed before the restart starts. A new NotificationRestarter is
        // created on each click, and super.onClick runs last.
        closeSystemDialogs();

        NotificationRestarter notificationRestarter = new NotificationRestarter(this);
        notificationRestarter.restartActiveTiles();

        super.onClick();
    }
}
