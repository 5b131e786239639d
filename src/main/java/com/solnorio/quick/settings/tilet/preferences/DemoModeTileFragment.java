package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.dialogs.DemoModeDialog;
import com.solnorio.quick.settings.tilet.dialogs.DialogDismissListener;
import com.solnorio.quick.settings.tilet.tilesServices.DemoModeTile;

/**
 * Settings for the demo mode tile. Besides the inherited switches, it shows whether the DUMP
 * permission is held and opens a dialog instead of letting that switch toggle.
 */
public class DemoModeTileFragment extends BaseSecureTileFragment {

    private SwitchPreference dumpPermissionSwitch;
    private DemoModeDialog demoModeDialog;

    @Override
    protected void initTileConstant() {
        TILE_CONSTANT = q().getString(R.string.constant_demo_mode_tile);
    }

    private void updateDumpSwitch() {
        // The switch mirrors the actual permission grant, not a stored value.
        dumpPermissionSwitch.e(hasDumpPermission());
    }

    private boolean hasDumpPermission() {
        return p().checkSelfPermission(android.Manifest.permission.DUMP) == PackageManager.PERMISSION_GRANTED;
    }

    private void showDemoModeDialog() {
        // There is at most one dialog at a time; the dismiss callback clears the field so the next
        // click builds a new one.
        if (demoModeDialog == null) {
            demoModeDialog = new DemoModeDialog(p(), R.string.demo_mode_tile_label, R.drawable.animated_present_to_all_white_24dp, new DialogDismissListener() {
                @Override
                public void onDismiss() {
                    if (demoModeDialog != null) {
                        demoModeDialog = null;
                    }
                    // The grant is re-read when the dialog closes, so the switch matches its
                    // current state.
                    updateDumpSwitch();
                }
            });
        }
        if (!demoModeDialog.isShowing())
            demoModeDialog.show();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dumpPermissionSwitch = (SwitchPreference) c().a(q().getString(R.string.key_demo_mode_tile_dump_permission));
        dumpPermissionSwitch.a(new Preference.c() {
            @Override
            public boolean a(Preference preference, Object newValue) {
                showDemoModeDialog();
                // Returning false rejects the toggle, so the switch changes only through
                // updateDumpSwitch.
                return false;
            }
        });
        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
        e(R.xml.demo_mode_tile_settings);
    }

    @Override
    protected void initComponent() {
        COMPONENT = new ComponentName(p(), DemoModeTile.class);
    }

    @Override
    protected void initSwitchPreference() {
        MAIN_PREFERENCE = (SwitchPreference) c().a(q().getString(R.string.key_component_demo_mode_tile));
    }

    @Override
    protected void initPermissionPreference() {
        PERMISSION_PREFERENCE = (SwitchPreference) c().a(q().getString(R.string.key_demo_mode_tile_write_secure_settings_permission));
    }

    @Override
    protected void requestTileListeningState() {
        if (isTileEnabled())
            DemoModeTile.requestListeningState(p(), COMPONENT);
    }

    @Override
    protected void setTileLabel() {
        TILE_LABEL = R.string.demo_mode_tile_label;
    }

    @Override
    protected void setTileIcon() {
        TILE_ICON = R.drawable.animated_present_to_all_white_24dp;
    }

    @Override
    public void x() {
        super.x();
        // Re-checked each time x() runs, because the grant can change outside this screen.
        updateDumpSwitch();
    }

    @Override
    public void y() {
        super.y();
        // Closes the dialog if it is still showing when y() runs.
        if (demoModeDialog != null && demoModeDialog.isShowing())
            demoModeDialog.dismiss();
    }
}
