/*
 * Settings screen for the stopwatch tile. It loads its preferences from XML and supplies the base
 * class with the tile constant string, the component name and the component switch. When the tile
 * is enabled, it asks the tile service to refresh its listening state. While the fragment is
 * resumed, a shared-preference listener keeps the show-milliseconds switch in step with the stored
 * value; the listener is registered in onResume and removed in onPause.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.StopwatchTile;

public class StopwatchTileFragment extends BaseTileSettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set in onCreateView, so onSharedPreferenceChanged depends on onCreateView having run first.
     */
    private SwitchPreference showMillisPreference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The preference tree already exists here because the preference fragment calls
        // onCreatePreferences before onCreateView. An unknown key would leave this field null.
        this.showMillisPreference = (SwitchPreference) this.getPreferenceManager().findPreference(this.getResources()
                .getString(R.string.key_stopwatch_tile_show_millis));

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        this.addPreferencesFromResource(R.xml.stopwatch_tile_settings);

    }

    @Override
    protected void initTileConstant() {
        this.tileConstant = this.getResources().getString(R.string.constant_stopwatch_tile);
    }

    @Override
    protected void initComponentName() {
        this.componentName = new ComponentName(this.getContext(), StopwatchTile.class);
    }

    @Override
    protected void initComponentPreference() {
        this.componentPreference = (SwitchPreference) this.getPreferenceManager()
                .findPreference(this.getResources()
                        .getString(R.string.key_component_stopwatch_tile));
    }

    @Override
    protected void refreshTileState() {

        if (this.isTileEnabled()) {
            // When isTileEnabled returns false, no listening-state request is sent.
            StopwatchTile.requestListeningState(this.getContext(), this.componentName);
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // TextUtils.equals accepts a null key. Any key other than show-millis leaves the switch
        // untouched.
        if (TextUtils.equals(key, this.getResources().getString(R.string.key_stopwatch_tile_show_millis))) {

            // The fallback comes from a boolean resource, so a missing stored value reads as that
            // resource's value rather than false.
            this.showMillisPreference.setChecked(sharedPreferences.getBoolean(this.getResources()
                    .getString(R.string.key_stopwatch_tile_show_millis), this.getResources().getBoolean(R
                    .bool.key_stopwatch_tile_show_millis_default_value)));

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so stored changes are mirrored only while the
        // screen is in the foreground.
        this.getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

}
