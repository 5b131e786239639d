/*
 * Shows a fixed label and icon in an always active state. On a click it starts the system's
 * manage-applications screen through startIntentSafely, then hands on to the base onClick.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that opens the system's list of installed apps.
 */
public class ApplicationsTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tileApplications = getQsTile();
            tileApplications.setLabel(getString(R.string.applications_tile_label));
            tileApplications.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_applications_white_24dp));
            // Always active, since the tile opens a screen and has no on or off state to reflect.
            tileApplications.setState(Tile.STATE_ACTIVE);
            tileApplications.updateTile();
        }
    }

    @Override
    public void onClick() {
        startIntentSafely(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        super.onClick();
    }
}
