/*
 * A fixed notice: the caller's header text, no icon, the resolve-activity message, and OK, which
 * only closes the dialog.
 */
package com.solnorio.quick.settings.tilet.dialog;

import android.content.Context;

import com.solnorio.quick.settings.tilet.R;

/**
 * Tells that no app on the device can do what the tile asks.
 */
public class ResolveActivityDialog extends TilesDialog {

    /**
     * @param context         the context.
     * @param headerTextRes   the header text string resource, usually the tile label.
     * @param dismissListener told on dismiss.
     */
    public ResolveActivityDialog(Context context, int headerTextRes, DialogFactory.DismissListener dismissListener) {
        // Passing 0 for the image leaves the icon out.
        super(context, headerTextRes, 0, R.string.dialog_resolve_activity_message, dismissListener);
        addButton(BUTTON_POSITIVE, android.R.string.ok, null);
    }
}
