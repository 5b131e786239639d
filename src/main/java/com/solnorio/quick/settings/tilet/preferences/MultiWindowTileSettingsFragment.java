/*
 * Builds the multi-window tile's settings screen and fills the inherited fields that the
 * accessibility parent works with. These are the tile constant, the MultiWindowTile component, the
 * component switch and a switch keyed to this tile's accessibility service. refreshTileState asks
 * MultiWindowTile to update only while isTileEnabled() is true.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.MultiWindowTile;

/**
 * Manage Multi Window Tile Preferences.
 *
 */
public class MultiWindowTileSettingsFragment extends AccessibilityTileSettingsFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.multi_window_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_multi_window_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), MultiWindowTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_multi_window_tile));
    }

    @Override
    protected void initPermissionPreference() {
        // Unlike the system-settings fragments, the permission switch here points at the
        // accessibility service key rather than a settings permission.
        permissionPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_multi_window_tile_accessibility_service));
    }

    @Override
    protected void refreshTileState() {
        if (isTileEnabled()) {
            // Because of the isTileEnabled() guard, a disabled tile component is not asked to
            // listen.
            MultiWindowTile.requestListeningState(getContext(), componentName);
        }
    }
}
