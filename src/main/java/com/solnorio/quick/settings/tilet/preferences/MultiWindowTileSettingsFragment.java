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
    /**
     * Settings for the multi window tile; its second switch refers to the accessibility service
     * entry.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        e(R.xml.multi_window_tile_settings);
    }

    @Override
    protected void loadConstantString() {
        constantString = q().getString(R.string.constant_multi_window_tile);
    }

    @Override
    protected void createComponentName() {
        componentName = new ComponentName(p(), MultiWindowTile.class);
    }

    @Override
    protected void findComponentPreference() {
        componentPreference = (SwitchPreference) c().findPreference(q().getString(R.string.key_component_multi_window_tile));
    }

    @Override
    protected void findSecondaryPreference() {
        // The cast assumes a SwitchPreference under the accessibility service key; a different
        // type in the XML throws ClassCastException.
        secondaryPreference = (SwitchPreference) c().findPreference(q().getString(R.string.key_multi_window_tile_accessibility_service));
    }

    @Override
    protected void refreshListeningState() {
        // The request is skipped while the component is disabled, so only an enabled tile is asked
        // to refresh.
        if (isComponentEnabled()) {
            MultiWindowTile.requestListeningState(p(), componentName);
        }
    }
}
