/*
 * Settings screen for the double-tap-to-check tile, built on BaseSecureTileFragment. Besides the
 * XML layout, tile constant, ComponentName and enable switch, it supplies the switch bound to the
 * write-secure-settings permission key and the resource ids for the tile's label and icon. All of
 * these are stored in inherited fields.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.DoubleTapToCheckTile;

public class DoubleTapToCheckTileSettings extends BaseSecureTileFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.double_tap_to_check_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_double_tap_to_check_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), DoubleTapToCheckTile.class);
    }

    @Override
    protected void initComponentPreference() {
        // findPreference returns null when no preference has this key, and casting null then
        // yields null without failing; a preference of another type at this key throws
        // ClassCastException.
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_double_tap_to_check_tile));
    }

    @Override
    protected void initPermissionPreference() {
        // The permission switch is looked up by its own key, separate from the component switch
        // key above.
        permissionPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_double_tap_to_check_tile_write_secure_settings_permission));
    }

    @Override
    protected void refreshTileState() {
        if (isTileEnabled()) {
            // Uses componentName, so initComponentName must have run first; nothing is requested
            // while the tile is disabled.
            DoubleTapToCheckTile.requestListeningState(getContext(), this.componentName);
        }
    }

    @Override
    protected void initLabel() {
        // Only the string resource id is stored; the text itself is not loaded here.
        labelRes = R.string.double_tap_to_check_tile_label;
    }

    @Override
    protected void initIcon() {
        iconRes = R.drawable.animated_double_tap_to_check_white_24dp;
    }

}
