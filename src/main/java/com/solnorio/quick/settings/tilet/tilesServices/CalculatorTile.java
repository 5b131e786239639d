/*
 * Tile that launches the calculator app of one fixed package, with a dialog as fallback when that
 * app is unavailable or cannot be started; refreshTile always shows the same active tile.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.utils.TileUtils;

public class CalculatorTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        // Refresh Tile
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.calculator_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_calculator_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // When tile is clicked
        if (TileUtils.isCalculatorAvailable(this)) {
            // TileUtils gates the launch; the launch intent is copied before starting, and an
            // ActivityNotFoundException ends in the same dialog as an unavailable app.
            Intent calculator = getPackageManager().getLaunchIntentForPackage("com.google.android.calculator");
            try {
                startIntentSafely(new Intent(calculator));
            } catch (ActivityNotFoundException e) {
                showResolveActivityDialog(R.string.calculator_tile_label);
            }
        } else {
            showResolveActivityDialog(R.string.calculator_tile_label);
        }
        super.onClick();
    }
}
