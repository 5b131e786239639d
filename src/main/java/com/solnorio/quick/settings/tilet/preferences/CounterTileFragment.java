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

/**
 * Settings screen for the counter tile. It shows the current count and a reset action, and follows
 * changes to the stored count while registered.
 */
public class CounterTileFragment extends BaseTileSettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Preference currentCountPreference, resetCountPreference;

    @Override
    protected void initTileConstant() {
        TILE_CONSTANT = q().getString(R.string.constant_counter_tile);
    }

    private void updateCountSummary() {
        currentCountPreference.a(Long.toString(getCounterValue()));
    }

    private void updateResetEnabled() {
        // Reset is enabled only while the count is non-zero.
        resetCountPreference.a(getCounterValue() != 0);
    }

    /**
     * The counter is stored as a string, and a missing value reads as "0".
     */
    private int getCounterValue() {
        SharedPreferences sharedPreferences = c().c();
        String key = q().getString(R.string.key_counter_tile_counter_value);
        return Integer.parseInt(sharedPreferences.getString(key, "0"));
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentCountPreference = c().a(q().getString(R.string.key_counter_tile_current_count_preference));
        resetCountPreference = c().a(q().getString(R.string.key_counter_tile_reset_count_preference));

        resetCountPreference.a(new Preference.d() {
            @Override
            public boolean a(Preference preference) {
                // While the listener is registered, this write reaches onSharedPreferenceChanged,
                // which updates the summary, the reset state and the tile.
                c().c().edit()
                        .putString(q().getString(R.string.key_counter_tile_counter_value), "0")
                        .apply();
                return false;
            }
        });

        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
        e(R.xml.counter_tile_settings);
    }

    @Override
    protected void initComponent() {
        COMPONENT = new ComponentName(p(), CounterTile.class);
    }

    @Override
    protected void initSwitchPreference() {
        MAIN_PREFERENCE = (SwitchPreference) c().a(q().getString(R.string.key_component_counter_tile));
    }

    @Override
    protected void requestTileListeningState() {
        if (isTileEnabled())
            CounterTile.requestListeningState(p(), COMPONENT);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (TextUtils.equals(key, q().getString(R.string.key_counter_tile_counter_value))) {
            updateCountSummary();
            updateResetEnabled();
            // Lets an enabled tile show the new count.
            requestTileListeningState();
        }
    }

    @Override
    public void x() {
        super.x();
        // Registered here and unregistered in y(), so changes are followed only between the two
        // calls.
        c().c().registerOnSharedPreferenceChangeListener(this);
        // Read on entry, because changes made while unregistered are not delivered.
        updateCountSummary();
        updateResetEnabled();
    }

    @Override
    public void y() {
        super.y();
        c().c().unregisterOnSharedPreferenceChangeListener(this);
    }
}
