/*
 * Drives the shared lifecycle of every tile settings screen. onCreate lets
 * PreferenceFragmentCompat inflate the screen, then runs initTileConstant, initComponentName and
 * initComponentPreference in that order. If a component switch was found, it is wired to
 * TileUtils. onResume re-reads the component state into that switch, and refreshTileState is how
 * each change reaches the tile.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.solnorio.quick.settings.tilet.utils.TileUtils;

/**
 * Base of every tile settings screen. Once the screen's preferences are inflated it runs the
 * hooks; its component switch shows whether the tile's component is enabled and enables or
 * disables it.
 */
public abstract class BaseTileSettingsFragment extends PreferenceFragmentCompat {

    /**
     * The tile's constant string, naming this screen in the main list
     */
    protected String tileConstant;

    /**
     * The tile service's component
     */
    protected ComponentName componentName;

    /**
     * The switch that enables or disables {@link #componentName}
     */
    protected SwitchPreference componentPreference;

    /**
     * Sets {@link #tileConstant}
     */
    protected abstract void initTileConstant();

    /**
     * Sets {@link #componentName}
     */
    protected abstract void initComponentName();

    /**
     * Sets {@link #componentPreference} from the inflated preferences
     */
    protected abstract void initComponentPreference();

    /**
     * Asks the tile to refresh, after its component or a setting it reads has changed
     */
    protected abstract void refreshTileState();

    /**
     * Whether the tile's component is enabled
     *
     * @return <code>true</code> if {@link #componentName} is enabled
     */
    protected boolean isTileEnabled() {
        // Reads the live component state through TileUtils on every call rather than caching it,
        // so componentName must already be set.
        return TileUtils.isComponentEnabled(getContext(), componentName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The preferences are inflated by the super call, so the hooks can look them up.
        super.onCreate(savedInstanceState);
        initTileConstant();
        // componentName is set before the switch is wired, because both the listener and
        // isTileEnabled read it.
        initComponentName();
        initComponentPreference();
        // Screens of several tiles have no single component switch.
        if (componentPreference != null) {
            componentPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The component changes before refreshTileState runs, so a subclass that
                    // checks isTileEnabled sees the new state. For example, switching off disables
                    // the component, isTileEnabled then gives false, and such a subclass sends no
                    // refresh. Returning true lets the switch keep and store the tapped value.
                    TileUtils.setComponentEnabled(getContext(), componentName, (boolean) newValue);
                    refreshTileState();
                    return true;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The switch follows the real component state, which can change outside this screen.
        if (componentPreference != null) {
            componentPreference.setChecked(isTileEnabled());
        }
    }
}
