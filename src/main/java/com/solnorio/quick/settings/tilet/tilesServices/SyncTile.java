/*
 * Toggles the master auto-sync for all accounts. The tile state mirrors
 * ContentResolver.getMasterSyncAutomatically on each refresh, and onClick writes the inverse and
 * refreshes at once so the tile shows the new value.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.ContentResolver;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that toggles the master auto-sync of all accounts.
 */
public class SyncTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.sync_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_sync_white_24dp));
            tile.setState(ContentResolver.getMasterSyncAutomatically() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // WRITE_SYNC_SETTINGS is granted at install, so no dialog guards the write.
        ContentResolver.setMasterSyncAutomatically(!ContentResolver.getMasterSyncAutomatically());
        refreshTile();
        super.onClick();
    }
}
