/*
 * Queries ActivityManager for fresh memory figures on every refresh and formats the available and
 * total bytes into the label; the tile holds no state and always shows active.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.app.ActivityManager;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;
import android.text.format.Formatter;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that shows the available and the total memory of the device.
 */
public class MemoryTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            // A new MemoryInfo is filled in place by getMemoryInfo on each refresh, so no figures
            // carry over from an earlier one.
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            // formatShortFileSize turns each byte count into a short, rounded size in the device's
            // locale, and the formatted label takes available first, then total.
            tile.setLabel(getString(R.string.memory_tile_formatted_label, Formatter.formatShortFileSize(this, memoryInfo.availMem),
                    Formatter.formatShortFileSize(this, memoryInfo.totalMem)));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_memory_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // A click reads the memory again.
        refreshTile();
        // The base onClick runs after the label has already been updated.
        super.onClick();
    }
}
