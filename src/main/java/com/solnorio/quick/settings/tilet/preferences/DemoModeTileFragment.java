/*
 * Settings screen for the demo mode tile, built on BaseSecureTileFragment's hooks plus a switch
 * showing whether the app holds the DUMP permission. That switch never changes itself: a change
 * attempt opens a DemoModeDialog. When the dialog is dismissed, the reference is cleared and the
 * switch is set again from the real permission check. The switch is also re-checked on resume, and
 * a dialog still showing is dismissed on pause.
 */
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
import com.solnorio.quick.settings.tilet.dialog.DemoModeDialog;
import com.solnorio.quick.settings.tilet.dialog.DialogFactory;
import com.solnorio.quick.settings.tilet.tilesServices.DemoModeTile;

public class DemoModeTileFragment extends BaseSecureTileFragment {

    /**
     * Mirrors the DUMP grant; only updateDumpSwitch() sets it.
     */
    private SwitchPreference dumpPermissionSwitch;
    /**
     * Non-null from the first showDemoModeDialog() call until the dialog's dismiss listener clears
     * it.
     */
    private DemoModeDialog demoModeDialog;

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_demo_mode_tile);
    }

    private void updateDumpSwitch() {
        dumpPermissionSwitch.setChecked(hasDumpPermission());
    }

    private boolean hasDumpPermission() {
        // Asks the app's own context whether DUMP is granted.
        return getContext().checkSelfPermission(android.Manifest.permission.DUMP) == PackageManager.PERMISSION_GRANTED;
    }

    private void showDemoModeDialog() {
        // A dialog is built only when none exists, so repeated clicks reuse the current one; the
        // dismiss listener nulls the field so the next request builds a fresh dialog.
        if (demoModeDialog == null) {
            demoModeDialog = new DemoModeDialog(getContext(), R.string.demo_mode_tile_label, R.drawable.animated_present_to_all_white_24dp, new DialogFactory.DismissListener() {
                @Override
                public void onDismiss() {
                    if (demoModeDialog != null) {
                        demoModeDialog = null;
                    }
                    updateDumpSwitch();
                }
            });
        }
        // The isShowing() check keeps a second show() off a dialog already on screen.
        if (!demoModeDialog.isShowing())
            demoModeDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dumpPermissionSwitch = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_demo_mode_tile_dump_permission));
        dumpPermissionSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                showDemoModeDialog();
                // Returning false refuses the toggle, so the switch keeps its checked state until
                // updateDumpSwitch() runs.
                return false;
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.demo_mode_tile_settings);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), DemoModeTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_demo_mode_tile));
    }

    @Override
    protected void initPermissionPreference() {
        permissionPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_demo_mode_tile_write_secure_settings_permission));
    }

    @Override
    protected void refreshTileState() {
        // Only an enabled tile is asked to refresh its listening state.
        if (isTileEnabled())
            DemoModeTile.requestListeningState(getContext(), componentName);
    }

    @Override
    protected void initLabel() {
        labelRes = R.string.demo_mode_tile_label;
    }

    @Override
    protected void initIcon() {
        iconRes = R.drawable.animated_present_to_all_white_24dp;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked each time onResume() runs, because the grant can change outside this screen.
        updateDumpSwitch();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog if it is still showing when onPause() runs.
        if (demoModeDialog != null && demoModeDialog.isShowing())
            demoModeDialog.dismiss();
    }
}
