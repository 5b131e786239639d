/*
 * Opens the messaging app. onClick hands a main selector intent for the messaging category,
 * together with the tile label, to the inherited startIntentOrShowResolveActivityDialog.
 * refreshTile keeps a fixed label and icon, always active.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Tile that opens the default messaging app.
 */
public class TextTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.text_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_text_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Without a messaging app the intent resolves to nothing.
        startIntentOrShowResolveActivityDialog(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
                Intent.CATEGORY_APP_MESSAGING), R.string.text_tile_label);
        super.onClick();
    }
}
