/*
 * Binds the caffeine tile's screen to BaseTileSettingsFragment. It inflates caffeine_tile_settings
 * and names CaffeineTile as the component that the switch enables or disables. It asks
 * CaffeineTile to re-listen only while that component is enabled.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.CaffeineTile;

/**
 * Settings for the caffeine tile: whether starting it closes Quick Settings, and whether its
 * notification has a settings button.
 */
public class CaffeineTileFragment extends BaseTileSettingsFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.caffeine_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getString(R.string.constant_caffeine_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), CaffeineTile.class);
    }

    @Override
    protected void initComponentPreference() {
        // A key absent from the inflated XML leaves the field null, and the base class then wires
        // no component switch.
        componentPreference = (SwitchPreference) findPreference(getString(R.string.key_component_caffeine_tile));
    }

    @Override
    protected void refreshTileState() {
        if (isTileEnabled())
            CaffeineTile.requestListeningState(getContext(), componentName);
    }
}
