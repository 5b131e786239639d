package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.AdaptiveBrightnessTile;

/**
 * Manage Adaptive Brightness Tile Preferences.
 *
 */
public class AdaptiveBrightnessTileSettingsFragment extends ModifySystemSettingsTileFragment {
    /**
     * Settings for the adaptive brightness tile; its second switch refers to the modify system
     * settings permission.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        e(R.xml.adaptive_brightness_tile_settings);
    }

    @Override
    protected void loadConstantString() {
        constantString = q().getString(R.string.constant_adaptive_brightness_tile);
    }

    @Override
    protected void createComponentName() {
        componentName = new ComponentName(p(), AdaptiveBrightnessTile.class);
    }

    @Override
    protected void findComponentPreference() {
        componentPreference = (SwitchPreference) c().findPreference(q().getString(R.string.key_component_adaptive_brightness_tile));
    }

    @Override
    protected void findSecondaryPreference() {
        // This uses the shared brightness tile permission key, not a key named after this one tile
        // the way the component key is.
        secondaryPreference =
                (SwitchPreference) c().findPreference(q().getString(R.string.key_brightness_tile_modify_system_settings_permission));
    }

    @Override
    protected void refreshListeningState() {
        // This if has no braces: only the next call is guarded, so any line added under it would
        // run even while the component is disabled.
        if (isComponentEnabled())
            AdaptiveBrightnessTile.requestListeningState(p(), componentName);
    }
}
