/*
 * Settings screen for the counter tile: it shows the count stored as a string under the
 * counter-value key and offers a reset that writes "0". While the fragment is resumed it listens
 * to its SharedPreferences. Any write to that key refreshes the count summary, the reset row's
 * enabled state and, when the tile is enabled, the tile itself. The component name, enable switch
 * and refresh hook are supplied to BaseTileSettingsFragment through the init overrides.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.Preference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.CounterTile;

public class CounterTileFragment extends BaseTileSettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Rows looked up in onCreateView(): one displays the count, the other resets it.
     */
    private Preference currentCountPreference, resetCountPreference;

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_counter_tile);
    }

    private void updateCountSummary() {
        currentCountPreference.setSummary(Long.toString(getCounterValue()));
    }

    private void updateResetEnabled() {
        // Reset is offered only when there is something to reset; a stored "0" or a missing key
        // disables it.
        resetCountPreference.setEnabled(getCounterValue() != 0);
    }

    private int getCounterValue() {
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        String key = getResources().getString(R.string.key_counter_tile_counter_value);
        // The count is kept as a string; a missing key reads as "0", and a value that is not an
        // integer throws NumberFormatException.
        return Integer.parseInt(sharedPreferences.getString(key, "0"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentCountPreference = getPreferenceManager().findPreference(getResources().getString(R.string.key_counter_tile_current_count_preference));
        resetCountPreference = getPreferenceManager().findPreference(getResources().getString(R.string.key_counter_tile_reset_count_preference));

        resetCountPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // While resumed, writing "0" triggers onSharedPreferenceChanged(), which updates
                // the summary, the reset row and the tile; false is returned after the write.
                getPreferenceManager().getSharedPreferences().edit()
                        .putString(getResources().getString(R.string.key_counter_tile_counter_value), "0")
                        .apply();
                return false;
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.counter_tile_settings);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), CounterTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_counter_tile));
    }

    @Override
    protected void refreshTileState() {
        // Only an enabled tile is asked to update its listening state.
        if (isTileEnabled())
            CounterTile.requestListeningState(getContext(), componentName);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the counter key matters; TextUtils.equals() also accepts a null key without
        // throwing.
        if (TextUtils.equals(key, getResources().getString(R.string.key_counter_tile_counter_value))) {
            updateCountSummary();
            updateResetEnabled();
            refreshTileState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause(), so changes are followed only between the two
        // calls.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // The initial refresh covers changes made while the listener was unregistered.
        updateCountSummary();
        updateResetEnabled();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
