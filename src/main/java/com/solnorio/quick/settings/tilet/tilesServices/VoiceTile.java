/*
 * Starts a voice command. onClick hands an ACTION_VOICE_COMMAND intent with the tile label to the
 * inherited startIntentOrShowResolveActivityDialog, then passes the click up. refreshTile keeps a
 * fixed label and icon, with the tile always active because nothing is toggled.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Tile that starts a voice command.
 */
public class VoiceTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.voice_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_voice_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Without a voice assistant the intent resolves to nothing.
        startIntentOrShowResolveActivityDialog(new Intent(Intent.ACTION_VOICE_COMMAND), R.string.voice_tile_label);
        super.onClick();
    }
}
