/*
 * Puts the screen to sleep when tapped. refreshTile always draws a fixed label and icon in the
 * active state, since no state is read. onClick passes a shell command string with the application
 * context to TilesSuIntentService.startPowerAction, which does the work, and then hands the click
 * on to the base class.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.utils.TilesSuIntentService;

/**
 * Tile that turns the screen off by sending the power key event as root.
 */
public class SleepTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.sleep_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_sleep_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Key code 26 is KEYCODE_POWER. Without root the service notifies the user instead.
        TilesSuIntentService.startPowerAction(getApplicationContext(), "input keyevent 26");
        super.onClick();
    }
}
