/*
 * Opens the Keep app from a quick settings tile by starting its share receiver activity through an
 * explicit component. If that start throws ActivityNotFoundException, it falls back to the
 * package's launch intent when TileUtils reports Keep as installed. When neither route works, it
 * shows the resolve-activity dialog.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.utils.TileUtils;

/**
 * Quick settings tile that opens Google Keep.
 * <p>
 * Falls back to the app's launch intent when the share receiver activity can't be started.
 */
public class KeepTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tileKeep = getQsTile();
            tileKeep.setLabel(getString(R.string.keep_tile_label));
            tileKeep.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_lightbulb_outline_white_24dp));
            tileKeep.setState(Tile.STATE_ACTIVE);
            tileKeep.updateTile();
        }
    }

    @Override
    public void onClick() {
        Intent intent = new Intent();
        // The component names both the package and the activity class, so nothing else can resolve
        // this intent.
        intent.setComponent(new ComponentName("com.google.android.keep", "com.google.android.keep.activities.ShareReceiverActivity"));
        try {
            startIntentSafely(intent);
        } catch (ActivityNotFoundException e) {
            if (TileUtils.isKeepInstalled(this)) {
                try {
                    // The second attempt uses the package's launcher entry; an
                    // ActivityNotFoundException here ends in the same dialog as the not-installed
                    // case.
                    startIntentSafely(getPackageManager().getLaunchIntentForPackage("com.google.android.keep"));
                } catch (ActivityNotFoundException e1) {
                    showResolveActivityDialog(R.string.keep_tile_label);
                }
            } else {
                showResolveActivityDialog(R.string.keep_tile_label);
            }
        }
        super.onClick();
    }
}
