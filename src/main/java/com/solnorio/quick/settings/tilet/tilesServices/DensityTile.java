/*
 * Labels the tile with the current display density and, on a click, shows one DensityDialog held
 * in a field. The field is null until the first click and is set back to null by the dialog's
 * dismiss listener or by a failed show. While set, it is reused, so repeated clicks never stack
 * dialogs.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;
import android.util.Log;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.dialog.DensityDialog;
import com.solnorio.quick.settings.tilet.dialog.DialogFactory;

/**
 * Quick settings tile that shows the current screen density and opens the density dialog.
 */
public class DensityTile extends BaseTileService {

    /**
     * The dialog on screen, or null; dismissing it clears the field so the next click builds a new
     * one.
     */
    private DensityDialog densityDialog;

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            // The densityDpi of this service's resources, such as 420, fills the format, and it is
            // read only at refresh time.
            tile.setLabel(getString(R.string.density_tile_formatted_label, getResources().getDisplayMetrics().densityDpi));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_density_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        if (densityDialog == null) {
            densityDialog = new DensityDialog(getApplicationContext(), new DialogFactory.DismissListener() {
                @Override
                public void onDismiss() {
                    densityDialog = null;
                }
            });
        }
        // A click while the dialog is already up does nothing beyond the base onClick.
        if (!densityDialog.isShowing()) {
            try {
                showDialog(densityDialog);
            } catch (Exception e) {
                // A failed show drops the dialog so that the next click builds it again.
                Log.w(getClass().getSimpleName(), e.getMessage() != null ? e.getMessage() : e.toString());
                densityDialog = null;
            }
        }
        super.onClick();
    }
}
