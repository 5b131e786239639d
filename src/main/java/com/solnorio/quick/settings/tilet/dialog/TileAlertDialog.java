/*
 * Passes the header, icon and message resources to the base dialog unchanged and adds OK. Its null
 * action means the click only closes the dialog.
 */
package com.solnorio.quick.settings.tilet.dialog;

import android.content.Context;

/**
 * An alert of a tile: header, icon, message and OK.
 */
public class TileAlertDialog extends TilesDialog {

    /**
     * @param context         the context.
     * @param headerTextRes   the header text string resource.
     * @param headerImageRes  the header image drawable resource.
     * @param messageRes      the message string resource.
     * @param dismissListener told on dismiss.
     */
    public TileAlertDialog(Context context, int headerTextRes, int headerImageRes, int messageRes,
                           DialogFactory.DismissListener dismissListener) {
        super(context, headerTextRes, headerImageRes, messageRes, dismissListener);
        addButton(BUTTON_POSITIVE, android.R.string.ok, null);
    }
}
