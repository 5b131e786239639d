/*
 * Ties a switch to the WRITE_SECURE_SETTINGS grant through one lazily built AdbPermissionDialog.
 * Any tap, on or off, builds the dialog on first use and shows it unless it is already on screen.
 * initLabel and initIcon run just before the dialog is built, so labelRes and iconRes are read at
 * that moment. The dialog's dismiss listener clears the field and re-syncs the switch, and onPause
 * dismisses a showing dialog so none stays up after the screen leaves.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.solnorio.quick.settings.tilet.dialog.AdbPermissionDialog;
import com.solnorio.quick.settings.tilet.dialog.DialogFactory;

/**
 * Base of the screens of tiles that write secure or global settings. Their permission switch
 * mirrors the WRITE_SECURE_SETTINGS grant, which only adb can give, so a tap shows the adb command
 * for this app.
 */
public abstract class BaseSecureTileFragment extends BasePermissionTileFragment {

    /**
     * The header string resource of the adb dialog
     */
    protected int labelRes;

    /**
     * The header drawable resource of the adb dialog
     */
    protected int iconRes;

    /**
     * The adb dialog, null while none is alive
     */
    private AdbPermissionDialog adbPermissionDialog;

    /**
     * Sets {@link #labelRes}
     */
    protected abstract void initLabel();

    /**
     * Sets {@link #iconRes}
     */
    protected abstract void initIcon();

    @Override
    boolean isPermissionGranted() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    void onPermissionPreferenceChange(boolean newValue) {
        if (adbPermissionDialog == null) {
            initLabel();
            initIcon();
            adbPermissionDialog = new AdbPermissionDialog(getContext(), labelRes, iconRes, Manifest.permission.WRITE_SECURE_SETTINGS,
                    new DialogFactory.DismissListener() {
                        @Override
                        public void onDismiss() {
                            // Clearing the field makes the next tap build a new dialog instead of
                            // reusing the dismissed one.
                            adbPermissionDialog = null;
                            refreshPermissionPreference();
                        }
                    });
        }
        // A second tap while the dialog is up does not show it again.
        if (!adbPermissionDialog.isShowing())
            adbPermissionDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adbPermissionDialog != null && adbPermissionDialog.isShowing())
            adbPermissionDialog.dismiss();
    }
}
