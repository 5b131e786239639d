/*
 * Quick Settings tile that opens the recent-apps screen by sending an action intent to
 * TilesAccessibilityService. refreshTile writes a fixed label and icon. onClick first checks that
 * the accessibility service is enabled and offers the settings screen, tagged with this tile's
 * constant, when it is not.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.utils.TileUtils;
import com.solnorio.quick.settings.tilet.utils.TilesAccessibilityService;

public class RecentsScreenTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            // The label and icon never change, so each refresh writes the same values and marks
            // the tile ACTIVE.
            tile.setLabel(getString(R.string.recents_screen_tile_label));
            Icon icon = Icon.createWithResource(getApplicationContext(), R.drawable.ic_recents_screen_24dp);
            tile.setIcon(icon);
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {

        // The recents action depends on the app's accessibility service. If the service fails to
        // start, the generic error alert is shown instead.
        if (TileUtils.isAccessibilityServiceEnabled(this)) {
            try {
                Intent launch = new Intent(this, TilesAccessibilityService.class)
                        .setAction("com.solnorio.quick.settings.tilet.accessibility.service.action.perform.global.action.recents");
                startService(launch);
            } catch (Exception e) {
                showTileAlertDialog(R.string.recents_screen_tile_label,
                        R.drawable.animated_recents_screen_white_24dp,
                        R.string.something_went_wrong);
            }
        } else {
            showOpenSettingsDialog(R.string.recents_screen_tile_label,
                    R.drawable.animated_recents_screen_white_24dp,
                    R.string.recents_screens_tile_alert_dialog_message,
                    R.string.constant_recents_screen_tile);
        }
    }
}
