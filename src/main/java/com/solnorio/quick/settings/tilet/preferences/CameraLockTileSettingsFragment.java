/*
 * Supplies the camera lock tile's settings screen. Each init hook fills a field held by the
 * DeviceAdminTileFragment parent (tile constant, component name, component switch and device admin
 * switch) from resources, and onCreatePreferences inflates the matching preference XML.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.CameraLockTile;

/**
 * A preference fragment that deals with the
 * settings related to {@link com.solnorio.quick.settings.tilet.tilesServices.CameraLockTile}
 */
public class CameraLockTileSettingsFragment extends DeviceAdminTileFragment {
    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_camera_lock_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), CameraLockTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().
                getString(R.string.key_component_camera_lock_tile)
        );
    }

    @Override
    protected void initAdminPreferences() {
        // The admin switch is found by key in the inflated hierarchy, so the lookup succeeds only
        // after camera_lock_tile_settings has been added.
        adminSwitch = (SwitchPreference) getPreferenceManager().findPreference(getResources().
                getString(R.string.key_camera_lock_tile_device_admin)
        );
    }

    @Override
    protected void refreshTileState() {
        // Nothing to be done here, but it must be a concrete implementation nonetheless.
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // This XML must hold SwitchPreferences under key_component_camera_lock_tile and
        // key_camera_lock_tile_device_admin, since the lookups above cast them to that type.
        addPreferencesFromResource(R.xml.camera_lock_tile_settings);
    }
}
