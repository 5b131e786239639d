/*
 * Builds the recents screen tile's settings screen and fills the inherited fields for the
 * accessibility parent. These are the tile constant, the RecentsScreenTile component, the
 * component switch and a switch keyed to this tile's accessibility service. refreshTileState asks
 * RecentsScreenTile to update only while isTileEnabled() is true.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.RecentsScreenTile;

/**
 * Manage Recents Screen Tile Preferences.
 *
 */
public class RecentsScreenTileSettingsFragment extends AccessibilityTileSettingsFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.recents_screen_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_recents_screen_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), RecentsScreenTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_recents_screen_tile));
    }

    @Override
    protected void initPermissionPreference() {
        // The permission switch points at the accessibility service key rather than a settings
        // permission.
        permissionPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_recents_screen_tile_accessibility_service));
    }

    @Override
    protected void refreshTileState() {
        if (isTileEnabled()) {
            // A disabled tile is skipped, so no listening request reaches a component that is
            // turned off.
            RecentsScreenTile.requestListeningState(getContext(), componentName);
        }
    }
}
