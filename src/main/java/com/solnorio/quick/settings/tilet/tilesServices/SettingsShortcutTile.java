/*
 * Opens the system settings screen when tapped. refreshTile always shows a fixed label and icon in
 * the active state, because there is nothing to toggle. onClick passes an ACTION_SETTINGS intent
 * to the inherited startIntentSafely and only then hands the click on to the base class.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Tile that opens the system settings.
 */
public class SettingsShortcutTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.settings_shortcut_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_settings_shortcut_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        startIntentSafely(new Intent(Settings.ACTION_SETTINGS));
        super.onClick();
    }
}
