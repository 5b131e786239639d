/*
 * Builds the orientation lock tile's settings screen and fills the inherited fields for the
 * modify-system-settings parent from resources. These are the tile constant, the
 * OrientationLockTile component, the component switch and the permission switch. refreshTileState
 * asks the tile to update only while isTileEnabled() is true.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.OrientationLockTile;

/**
 * Manage Orientation Lock Tile Preferences.
 *
 */
public class OrientationLockTileSettingsFragment extends ModifySystemSettingsTileFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.orientation_lock_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_orientation_lock_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), OrientationLockTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_orientation_lock_tile));
    }

    @Override
    protected void initPermissionPreference() {
        // This is the switch for the tile's own modify-system-settings permission key. It has to
        // exist in orientation_lock_tile_settings as a SwitchPreference.
        permissionPreference =
                (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_orientation_lock_tile_modify_system_settings_permission));
    }

    @Override
    protected void refreshTileState() {
        if (isTileEnabled()) {
            // While isTileEnabled() is false, OrientationLockTile receives no request.
            OrientationLockTile.requestListeningState(getContext(), componentName);
        }
    }
}
