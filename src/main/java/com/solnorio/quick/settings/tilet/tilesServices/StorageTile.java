/*
 * Shows the free internal storage on the tile and opens a storage screen when tapped. refreshTile
 * queries StatFs on the data directory every time it runs. onClick reads the stored action from
 * the default preferences and also asks TileUtils.isStorageAvailable before it picks the manage
 * storage intent.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.utils.TileUtils;

/**
 * Tile whose label shows the free internal storage. A click opens the storage settings or the
 * system's manage storage screen.
 */
public class StorageTile extends BaseTileService {

    /**
     * A missing preference counts as the storage settings action.
     */
    private boolean isManageStorageAction() {
        // Any stored value other than the manage storage key, an unknown one included, gives the
        // storage settings.
        return TextUtils.equals(PreferenceManager.getDefaultSharedPreferences(this).getString(
                getString(R.string.key_storage_tile_action), getString(R.string.key_storage_tile_action_storage_settings)),
                getString(R.string.key_storage_tile_action_manage_storage));
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            // getAvailableBytes counts the space free to apps, and the short file size format
            // rounds it, so the label is a rounded figure that is only current as of this refresh.
            tile.setLabel(getString(R.string.storage_tile_formatted_label, Formatter.formatShortFileSize(this,
                    new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes())));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_storage_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // A stored manage storage action falls back to the settings where the system lacks that
        // screen.
        startIntentSafely(new Intent(isManageStorageAction() && TileUtils.isStorageAvailable(this) ?
                StorageManager.ACTION_MANAGE_STORAGE : Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
        super.onClick();
    }
}
