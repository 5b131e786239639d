/*
 * Builds the power tile's settings screen and lets the chosen power action drive tile refreshes.
 * Without the inherited hasRootAccess flag, onCreateView hides the action list and onResume resets
 * the stored action to the system power dialog value. Between onResume and onPause the fragment
 * listens to shared preferences, and a change to the action key triggers refreshTileState. That
 * method asks PowerTile to update only while isTileEnabled() is true. The other hooks fill the
 * inherited tile constant, component, component switch and accessibility service switch.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.PowerTile;

/**
 * Manage Power Tile Preferences.
 *
 */
public class PowerTileSettingsFragment extends AccessibilityTileSettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // This runs after onCreatePreferences has inflated the XML, so the action list is already
        // on the screen to be found or removed.
        ListPreference powerAction = (ListPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_power_tile_action));

        // This applies only when hasRootAccess is false. onResume pairs it by resetting the stored
        // action to the system power dialog value.
        if (!hasRootAccess) {
            getPreferenceScreen().removePreference(powerAction);
        }

        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.power_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_power_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), PowerTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_power_tile));
    }

    @Override
    protected void initPermissionPreference() {
        // The permission switch is keyed to this tile's accessibility service.
        permissionPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_power_tile_accessibility_service));
    }

    @Override
    protected void refreshTileState() {
        if (isTileEnabled()) {
            PowerTile.requestListeningState(getContext(), componentName);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Only the action key reacts. For example, picking a new action refreshes the tile, while
        // changes to any other key pass through untouched.
        if (s.equals(getResources().getString(R.string.key_power_tile_action))) {
            refreshTileState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!hasRootAccess) {
            // Fall back to the system power dialog action
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            // This runs on every resume while hasRootAccess is false, so any other stored action is
            // overwritten each time the screen comes back.
            editor.putString(getResources().getString(R.string.key_power_tile_action), getResources().getString(R.string.key_power_tile_action_system_power_dialog));
            editor.apply();
        }

        // The listener is registered after the reset above. This fragment is therefore not yet a
        // listener when that value is written.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here pairs with the registration in onResume, so changes made while the
        // screen is paused do not reach this fragment.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
