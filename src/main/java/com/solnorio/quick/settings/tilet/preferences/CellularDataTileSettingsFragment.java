/*
 * Builds the cellular data tile's settings screen, filling the action list at view creation with
 * only the actions this device and app can perform. The open cellular network settings entry is
 * always present. The data usage entry depends on TileUtils.canOpenDataUsageSettings, and the
 * state change entry depends on the MODIFY_PHONE_STATE grant held in canChangeDataState. While the
 * fragment is resumed, a change to the stored action asks CellularDataTile to refresh its
 * listening state when the tile component is enabled.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.Manifest;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.ListPreference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.CellularDataTile;
import com.solnorio.quick.settings.tilet.utils.TileUtils;

import java.util.ArrayList;

/**
 * A preference fragment that deals with the
 * settings related to {@link com.solnorio.quick.settings.tilet.tilesServices.CellularDataTile}
 */
public class CellularDataTileSettingsFragment extends BaseTileSettingsFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Whether the app may switch mobile data on and off (it holds MODIFY_PHONE_STATE); only then is
     * the state change action offered.
     */
    private boolean canChangeDataState;

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_cellular_data_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), CellularDataTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().
                getString(R.string.key_component_cellular_data_tile)
        );
    }

    @Override
    protected void refreshTileState() {
        // Request new listening state if the component is enabled.
        if (isTileEnabled()) {
            CellularDataTile.requestListeningState(getContext(), componentName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The permission is checked each time the view is built, so a change in the grant shows up
        // the next time the view is created.
        canChangeDataState = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.MODIFY_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;

        // Entries and values are parallel lists: the label at index i belongs to the stored value
        // at index i, so every add must be paired. With both optional actions available, the lists
        // hold three items in the order cellular settings, data usage, state change; with neither,
        // only the cellular settings item.
        ArrayList<String> entries = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        // Add mandatory actions
        entries.add(getResources().getString(R.string.settings_cellular_data_tile_open_cellular_network_settings));
        values.add(getResources().getString(R.string.key_cellular_data_tile_action_open_cellular_networks_settings));

        // Add data usage if it can be shown
        if (TileUtils.canOpenDataUsageSettings(getContext())) {
            entries.add(getResources().getString(R.string.settings_cellular_data_tile_action_open_data_usage_settings));
            values.add(getResources().getString(R.string.key_cellular_data_tile_action_open_data_usage));
        }

        // Add state change action
        if (canChangeDataState) {
            entries.add(getResources().getString(R.string.settings_cellular_data_tile_action_change_cellular_data_state));
            values.add(getResources().getString(R.string.key_cellular_data_tile_action_change_cellular_data_state));
        }

        // The lookup and cast assume that the XML inflated by onCreatePreferences holds a
        // ListPreference under this key; the arrays built above replace any entries it declared.
        ListPreference actionPreference = (ListPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_cellular_data_tile_action));
        actionPreference.setEntries(entries.toArray(new String[entries.size()]));
        actionPreference.setEntryValues(values.toArray(new String[values.size()]));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // TextUtils.equals accepts a null key without throwing, unlike calling equals on the key
        // directly.
        if (TextUtils.equals(key, getResources().getString(R.string.key_cellular_data_tile_action))) {
            refreshTileState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register SharedPreferences changes listener.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Pairing this with the registration in onResume keeps the listener active only while the
        // fragment is resumed, so no tile refresh is requested while it is paused.
        super.onPause();
        // Unregister SharedPreferences changes listener.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.cellular_data_tile_settings);
    }
}
