package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.SleepTimeoutTile;

/**
 * Settings screen for the sleep timeout tile. The superclass adds a switch for the permission to
 * modify system settings, which it finds through initPermissionPreference.
 */
public class SleepTimeoutTileFragment extends ModifySystemSettingsTileFragment {

    /**
     * Overridden method to inflate the associated preference xml file.
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
     * @param rootKey            If non-null, this preference fragment should be rooted at the PreferenceScreen with this key.
     */
    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        this.addPreferencesFromResource(R.xml.sleep_timeout_tile_settings);
    }

    /**
     * Loads the String representing the name of the associated tile.
     */
    @Override
    protected void initTileConstant() {
        this.tileConstant = this.getResources().getString(R.string.constant_sleep_timeout_tile);
    }

    /**
     * Initializes the {@link ComponentName}.
     */
    @Override
    protected void initComponentName() {
        this.componentName = new ComponentName(this.getActivity(), SleepTimeoutTile.class);
    }

    /**
     * Initializes the {@link SwitchPreference} object.
     */
    @Override
    protected void initComponentPreference() {
        this.componentPreference = (SwitchPreference) this.getPreferenceManager().findPreference(
                this.getResources().getString(R.string.key_component_sleep_timeout_tile));
    }

    /**
     * Initializes the modify system settings preference.
     */
    @Override
    protected void initPermissionPreference() {
        // The key must name a SwitchPreference in sleep_timeout_tile_settings, or the cast throws.
        this.permissionPreference = (SwitchPreference) this.getPreferenceManager().findPreference(
                this.getResources().getString(R.string.key_sleep_timeout_tile_modify_system_settings_permission));
    }

    /**
     * Utility method to ask for a tile refresh to the associated {@link android.service.quicksettings.TileService}.
     */
    @Override
    protected void refreshTileState() {
        // The listening refresh is skipped while the tile is disabled.
        if (this.isTileEnabled())
            SleepTimeoutTile.requestListeningState(this.getActivity(), this.componentName);
    }
}
