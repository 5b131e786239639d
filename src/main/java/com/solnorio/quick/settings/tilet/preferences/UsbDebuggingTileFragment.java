/*
 * Settings screen for the USB debugging tile, built on a secure-settings base fragment. It
 * supplies the XML resource, tile constant, component name, component switch and the
 * write-secure-settings permission switch. It also supplies a label string resource id and an
 * animated icon drawable resource id as fields for the base class. It asks UsbDebuggingTile to
 * refresh its listening state only when the tile is enabled.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.UsbDebuggingTile;

public class UsbDebuggingTileFragment extends BaseSecureTileFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        this.addPreferencesFromResource(R.xml.usb_debugging_tile_settings);

    }

    @Override
    protected void initTileConstant() {
        this.tileConstant = this.getResources().getString(R.string.constant_usb_debugging_tile);
    }

    @Override
    protected void initComponentName() {
        this.componentName = new ComponentName(this.getContext(), UsbDebuggingTile.class);
    }

    @Override
    protected void initComponentPreference() {
        this.componentPreference = (SwitchPreference) this.getPreferenceManager()
                .findPreference(this.getResources()
                        .getString(R.string.key_component_usb_debugging_tile));
    }

    @Override
    protected void initPermissionPreference() {
        // The key must name a SwitchPreference in usb_debugging_tile_settings, because
        // findPreference returns null for an unknown key.
        this.permissionPreference = (SwitchPreference) this.getPreferenceManager()
                .findPreference(this.getResources()
                        .getString(R.string.key_usb_debugging_tile_write_secure_settings_permission));
    }

    @Override
    protected void refreshTileState() {

        if (this.isTileEnabled()) {
            // A disabled tile sends no request.
            UsbDebuggingTile.requestListeningState(this.getContext(), this.componentName);
        }

    }

    @Override
    protected void initLabel() {
        // Stores a string resource id, not resolved text.
        this.labelRes = R.string.usb_debugging_tile_label;
    }

    @Override
    protected void initIcon() {
        // Stores a drawable resource id for the animated icon.
        this.iconRes = R.drawable.animated_usb_white_24dp;
    }

}
