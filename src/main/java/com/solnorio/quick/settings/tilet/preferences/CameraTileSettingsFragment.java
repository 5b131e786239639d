package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.CameraTile;

/**
 * A preference fragment that deals with the
 * settings related to {@link com.solnorio.quick.settings.tilet.tilesServices.CameraTile}
 */
public class CameraTileSettingsFragment extends BaseTileSettingsFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_camera_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), CameraTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().
                getString(R.string.key_component_camera_tile)
        );
    }

    /**
     * Skipped while the tile component is disabled.
     */
    @Override
    protected void refreshTileState() {
        // Request new listening state if the component is enabled.
        if (isTileEnabled()) {
            CameraTile.requestListeningState(getContext(), componentName);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only the mode key triggers a refresh. Other preference changes are ignored.
        if (key.equals(getResources().getString(R.string.key_camera_tile_mode))) {
            refreshTileState();
        }
    }

    @Override
    public void onResume() {
        // Registration here is paired with the removal in onPause(), so the listener is active only
        // between the two calls.
        super.onResume();
        // Register SharedPreferences changes listener.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister SharedPreferences changes listener.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.camera_tile_settings);
    }
}
