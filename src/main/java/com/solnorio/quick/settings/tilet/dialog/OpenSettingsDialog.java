/*
 * A notice dialog with a resource message, Cancel, and a Settings button. The button starts the
 * settings activity on the screen named by the tile constant, and both buttons close the dialog.
 */
package com.solnorio.quick.settings.tilet.dialog;

import android.content.Context;

import com.solnorio.quick.settings.tilet.R;

/**
 * Tells what a tile needs, with a button that opens the tile's settings screen.
 */
public class OpenSettingsDialog extends TilesDialog {

    /**
     * @param context         the context.
     * @param headerTextRes   the header text string resource.
     * @param headerImageRes  the header image drawable resource.
     * @param messageRes      the message string resource.
     * @param tileConstantRes the tile constant string resource, naming the screen to open.
     * @param dismissListener told on dismiss.
     */
    public OpenSettingsDialog(Context context, int headerTextRes, int headerImageRes, int messageRes,
                              final int tileConstantRes, DialogFactory.DismissListener dismissListener) {
        // Header, icon and message are shown only for non-zero resources.
        super(context, headerTextRes, headerImageRes, messageRes, dismissListener);
        addButton(BUTTON_NEGATIVE, android.R.string.cancel, null);
        addButton(BUTTON_POSITIVE, R.string.settings, new Runnable() {
            @Override
            public void run() {
                // openTileSettings clears the existing task, so the activity starts fresh and
                // reads the constant.
                openTileSettings(tileConstantRes);
            }
        });
    }
}
