/*
 * Keeps the last die roll in memory, labels the tile with it once a roll exists, and rolls again
 * on each click before refreshing.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

import java.util.Random;

/**
 * Quick settings tile that rolls a six-sided die and shows the roll as its label.
 */
public class DiceTile extends BaseTileService {

    /**
     * One generator per service instance, reused across clicks.
     */
    private final Random random = new Random();

    /**
     * The last roll, 1 to 6, or 0 before the first roll of this service.
     */
    private int roll;

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(roll == 0 ? getString(R.string.dice_tile_label) : getString(R.string.dice_tile_formatted_label, roll));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_dice_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // nextInt(6) yields 0 to 5, so the roll is 1 to 6 and never the 0 that means no roll yet.
        roll = random.nextInt(6) + 1;
        refreshTile();
        super.onClick();
    }
}
