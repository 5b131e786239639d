/*
 * A quick settings tile with a fixed label, map icon and active state. A click passes the tile's
 * constant, label and animated icon to showAwarenessDialog before the base onClick runs.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile for Google Maps.
 */
public class MapsTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tileMaps = getQsTile();
            tileMaps.setLabel(getString(R.string.maps_tile_label));
            tileMaps.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_map_white_24dp));
            // The state never changes, so the tile always shows as active.
            tileMaps.setState(Tile.STATE_ACTIVE);
            tileMaps.updateTile();
        }
    }

    @Override
    public void onClick() {
        showAwarenessDialog(R.string.constant_maps_tile, R.string.maps_tile_label, R.drawable.animated_map_white_24dp);
        super.onClick();
    }
}
