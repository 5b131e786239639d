/*
 * Quick Settings tile whose only action is opening the in-app reminder dialog. showReminderDialog
 * builds the dialog through DialogFactory on first use, keeps it in the dialog field and shows it,
 * going through unlockAndRun when the device is locked or secure. The dismiss listener and any
 * failed show clear the field, so the next click builds a new dialog. refreshTile only writes a
 * fixed label and icon.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.quicksettings.Tile;
import android.util.Log;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.dialog.DialogFactory;
import com.solnorio.quick.settings.tilet.dialog.ReminderDialog;

public class ReminderTile extends BaseTileService {

    /**
     * Null whenever no usable dialog exists. The show method, the dismiss listener and the
     * deferred Runnable all share it.
     */
    private ReminderDialog dialog;

    private void showReminderDialog() {

        // A dialog still visible from an earlier click makes this call closeSystemDialogs before
        // the dialog is reused.
        if (dialog != null && dialog.isShowing()) {
            closeSystemDialogs();
        }

        if (dialog == null) {

            DialogFactory dialogFactory = (new DialogFactory.Builder(getApplicationContext()))
                    .setDismissListener(new DialogFactory.DismissListener() {
                        @Override
                        public void onDismiss() {
                            // Clearing the field on dismiss makes the next click build a new
                            // dialog instead of reusing the dismissed one.
                            if (dialog != null) {
                                dialog = null;
                            }
                        }
                    })
                    .build();

            // The int under the bundle key selects the reminder dialog in DialogFactory, and the
            // cast below depends on that mapping.
            Bundle bundle = new Bundle();
            bundle.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog),
                    (R.string.tiles_dialog_fragment_bundle_dialog_reminder));

            dialog = (ReminderDialog) dialogFactory.createDialog(bundle);
        }

        if (isLocked() || isSecure()) {
            unlockAndRun(new Runnable() {
                @Override
                public void run() {
                    // Checked again since the Runnable runs only after the unlock, when a
                    // dismissal may have cleared the field.
                    if (dialog != null && !dialog.isShowing()) {
                        try {
                            showDialog(dialog);
                        } catch (Exception e) {
                            Log.w(getClass().getSimpleName(), e.getMessage() != null ? e.getMessage() : e.toString());
                            if (dialog != null) {
                                dialog = null;
                            }
                        }
                    }
                }
            });
        } else {
            if (dialog != null && !dialog.isShowing()) {
                try {
                    showDialog(dialog);
                } catch (Exception e) {
                    // Logs the message, or the exception text when the message is null, then drops
                    // the dialog so the next click rebuilds it.
                    Log.w(getClass().getSimpleName(), e.getMessage() != null ? e.getMessage() : e.toString());
                    if (dialog != null) {
                        dialog = null;
                    }
                }
            }
        }
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.reminder_tile_label));
            Icon icon = Icon.createWithResource(getApplicationContext(), R.drawable.ic_reminder_white_24dp);
            tile.setIcon(icon);
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        showReminderDialog();
        super.onClick();
    }
}
