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
        e(R.xml.recents_screen_tile_settings);
    }

    @Override
    protected void loadConstantString() {
        constantString = q().getString(R.string.constant_recents_screen_tile);
    }

    @Override
    protected void createComponentName() {
        componentName = new ComponentName(p(), RecentsScreenTile.class);
    }

    @Override
    protected void findComponentPreference() {
        componentPreference = (SwitchPreference) c().findPreference(q().getString(R.string.key_component_recents_screen_tile));
    }

    @Override
    protected void findSecondaryPreference() {
        secondaryPreference = (SwitchPreference) c().findPreference(q().getString(R.string.key_recents_screen_tile_accessibility_service));
    }

    @Override
    protected void refreshListeningState() {
        if (isComponentEnabled()) {
            RecentsScreenTile.requestListeningState(p(), componentName);
        }
    }
}
