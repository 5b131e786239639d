/*
 * Takes a screenshot through TilesSuIntentService once WRITE_EXTERNAL_STORAGE is granted; without
 * the grant a click only shows the open-settings dialog. The tile holds no state, so refreshTile
 * sets a fixed label, icon and active state.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.utils.TilesSuIntentService;

/**
 * Tile that takes a screenshot as root into the pictures folder.
 */
public class ScreenshotTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.screenshot_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_screenshot_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // The file is written to shared storage, which needs the grant of the tile's screen.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // The panel is closed first, so that the capture shows the screen under it.
            closeSystemDialogs();
            // The capture is handed to the service with the application context, and the tile does
            // not wait for it or learn its result.
            TilesSuIntentService.startScreenCapture(getApplicationContext());
        } else {
            // The dialog's message and constant are the tile's own, so the settings screen it
            // points to is this tile's.
            showOpenSettingsDialog(R.string.screenshot_tile_label, R.drawable.animated_screenshot_white_24dp,
                    R.string.screenshot_tile_alert_dialog_message, R.string.constant_screenshot_tile);
        }
        super.onClick();
    }
}
