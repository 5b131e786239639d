/*
 * Shows the time since boot as the tile label, worked out again on each refreshTile. Nothing ticks
 * it, so between refreshes the label stays as last drawn until a click redraws it.
 * formatElapsedTime is given whole seconds, so any fraction of a second is dropped.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.os.SystemClock;
import android.service.quicksettings.Tile;
import android.text.format.DateUtils;

import com.solnorio.quick.settings.tilet.R;

/**
 * Tile whose label shows the time since boot.
 */
public class UpTimeTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            // The elapsed realtime counts deep sleep too. For example, 3700 s gives "Up 1:01:40".
            tile.setLabel(getString(R.string.up_time_tile_formatted_label,
                    DateUtils.formatElapsedTime(SystemClock.elapsedRealtime() / 1000)));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_up_time_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // A click only brings the label up to date.
        refreshTile();
        super.onClick();
    }
}
