/*
 * Shows how to grant a permission over adb. The message resource is formatted with the permission
 * name and a ready-made grant command for this package, and OK only closes the dialog.
 */
package com.solnorio.quick.settings.tilet.dialog;

import android.content.Context;

import com.solnorio.quick.settings.tilet.R;

/**
 * Tells how to grant this app a permission from a computer with adb:
 * {@code adb shell pm grant <package> <permission>}.
 */
public class AdbPermissionDialog extends TilesDialog {

    /**
     * @param context         the context.
     * @param headerTextRes   the header text string resource.
     * @param headerImageRes  the header image drawable resource.
     * @param permission      the permission to grant, e.g. android.permission.WRITE_SECURE_SETTINGS.
     * @param dismissListener told on dismiss.
     */
    public AdbPermissionDialog(Context context, int headerTextRes, int headerImageRes, String permission,
                               DialogFactory.DismissListener dismissListener) {
        super(context, headerTextRes, headerImageRes, 0, dismissListener);
        // Example: for android.permission.DUMP the second argument is "adb shell pm grant " + this
        // package name + " android.permission.DUMP".
        setMessage(context.getString(R.string.dialog_adb_permission_message, permission,
                "adb shell pm grant " + context.getPackageName() + " " + permission));
        addButton(BUTTON_POSITIVE, android.R.string.ok, null);
    }
}
