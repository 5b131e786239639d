/*
 * Reuses the adb grant dialog with the permission fixed to Manifest.permission.DUMP; the caller
 * supplies the header and dismiss handling.
 */
package com.solnorio.quick.settings.tilet.dialog;

import android.Manifest;
import android.content.Context;

/**
 * Tells how to grant the DUMP permission, which demo mode needs, with adb.
 */
public class DemoModeDialog extends AdbPermissionDialog {

    /**
     * @param context         the context.
     * @param headerTextRes   the header text string resource.
     * @param headerImageRes  the header image drawable resource.
     * @param dismissListener told on dismiss.
     */
    public DemoModeDialog(Context context, int headerTextRes, int headerImageRes, DialogFactory.DismissListener dismissListener) {
        // The message then shows "adb shell pm grant " + this package + "
        // android.permission.DUMP".
        super(context, headerTextRes, headerImageRes, Manifest.permission.DUMP, dismissListener);
    }
}
