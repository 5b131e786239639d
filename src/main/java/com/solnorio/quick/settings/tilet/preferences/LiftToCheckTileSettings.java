/*
 * Settings screen for the lift-to-check tile, built on BaseSecureTileFragment. It loads its XML
 * layout and fills inherited fields with the tile constant, the LiftToCheckTile ComponentName, the
 * enable switch, the write-secure-settings permission switch and the label and icon resource ids.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.LiftToCheckTile;

public class LiftToCheckTileSettings extends BaseSecureTileFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.lift_to_check_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_lift_to_check_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), LiftToCheckTile.class);
    }

    @Override
    protected void initComponentPreference() {
        // A non-switch preference at this key throws ClassCastException; an absent key stores
        // null.
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_lift_to_check_tile));
    }

    @Override
    protected void initPermissionPreference() {
        // The permission switch has its own key, separate from the component switch.
        permissionPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_lift_to_check_tile_write_secure_settings_permission));
    }

    @Override
    protected void refreshTileState() {
        // Nothing happens while the tile is disabled; otherwise the refresh uses componentName.
        if (isTileEnabled()) {
            LiftToCheckTile.requestListeningState(getContext(), this.componentName);
        }
    }

    @Override
    protected void initLabel() {
        // Stores only the string resource id for the label.
        labelRes = R.string.lift_to_check_tile_label;
    }

    @Override
    protected void initIcon() {
        iconRes = R.drawable.animated_lift_to_check_white_24dp;
    }

}
