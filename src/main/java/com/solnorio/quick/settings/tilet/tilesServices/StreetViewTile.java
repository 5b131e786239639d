/*
 * Street View tile whose click only opens an awareness dialog, passing its constant, label and
 * animated icon to the inherited showAwarenessDialog. refreshTile always draws a fixed label and
 * icon in the active state, because no state is read.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile for Street View.
 */
public class StreetViewTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.street_view_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_street_view_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // As the maps tile, a click only opens the awareness dialog.
        showAwarenessDialog(R.string.constant_streetview_tile, R.string.street_view_tile_label,
                R.drawable.animated_street_view_white_24dp);
        super.onClick();
    }
}
