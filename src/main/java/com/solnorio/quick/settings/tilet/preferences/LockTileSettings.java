/*
 * Settings screen for the lock tile, built on DeviceAdminTileFragment. It loads its XML layout and
 * fills inherited fields with the tile constant, the LockTile ComponentName and the enable switch.
 * In initAdminPreferences it also stores the device-admin switch.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.LockTile;

public class LockTileSettings extends DeviceAdminTileFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.lock_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_lock_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), LockTile.class);
    }

    @Override
    protected void initComponentPreference() {
        // The cast throws if this key holds a non-switch preference; a missing key yields null.
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_lock_tile));
    }

    @Override
    protected void initAdminPreferences() {
        // The device-admin switch goes into adminSwitch, a field separate from
        // componentPreference, and both are looked up by key in the same preference screen.
        adminSwitch = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_lock_tile_device_admin));
    }

    @Override
    protected void refreshTileState() {

    }

}
