/*
 * Forwards each click to TilesAccessibilityService as a start intent carrying an action string,
 * but only when TileUtils reports the service enabled; otherwise the click opens the settings
 * dialog. The tile shows nothing about whether split screen is on, so refreshTile sets only a
 * fixed label, icon and active state.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.utils.TileUtils;
import com.solnorio.quick.settings.tilet.utils.TilesAccessibilityService;

/**
 * Toggles split screen through the accessibility service. The tile holds no state and always shows
 * active.
 */
public class MultiWindowTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.multi_window_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_multi_window_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Without the accessibility service enabled, the user is sent to settings instead.
        if (TileUtils.isAccessibilityServiceEnabled(this)) {
            try {
                // The intent carries no extras, so the action string is the only data passed to
                // the service.
                startService(new Intent(this, TilesAccessibilityService.class)
                        .setAction("com.solnorio.quick.settings.tilet.accessibility.service.action.perform.global.action.toggle.split.screen"));
            } catch (Exception e) {
                // startService can throw, for example when the app may not start a service at that
                // moment, and any such exception ends in the generic alert.
                showTileAlertDialog(R.string.multi_window_tile_label, R.drawable.animated_multi_window_white_24dp,
                        R.string.something_went_wrong);
            }
        } else {
            // The settings dialog takes the same animated icon as the failure alert, with its own
            // message and constant.
            showOpenSettingsDialog(R.string.multi_window_tile_label, R.drawable.animated_multi_window_white_24dp,
                    R.string.multi_window_tile_alert_dialog_message, R.string.constant_multi_window_tile);
        }
        super.onClick();
    }
}
