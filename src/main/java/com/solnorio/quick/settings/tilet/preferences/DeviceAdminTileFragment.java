/*
 * Abstract base for tile settings screens that need the app as an active device admin, with
 * TilesDeviceAdminReceiver as the admin component. A subclass must assign adminSwitch in
 * initAdminPreferences(), which runs first in onCreateView() before the listener is attached. The
 * switch never accepts a change itself. Switching on launches the add-device-admin screen with
 * request code 42, switching off removes the admin, and the checked state is reset from
 * DevicePolicyManager on result and on resume. onCreate() fetches the policy manager and admin
 * component before the other callbacks use them.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnorio.quick.settings.tilet.utils.TilesDeviceAdminReceiver;

public abstract class DeviceAdminTileFragment extends BaseTileSettingsFragment {

    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;

    /**
     * Package-private so subclasses can set it in initAdminPreferences(); it must be non-null
     * before onCreateView() attaches the listener.
     */
    SwitchPreference adminSwitch;

    protected abstract void initAdminPreferences();

    private void updateAdminSwitch() {
        adminSwitch.setChecked(isAdminActive());
    }

    private boolean isAdminActive() {
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initAdminPreferences();
        adminSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean newActiveState = (boolean) newValue;
                // Nothing happens when the requested state already matches the real admin state.
                if (newActiveState != isAdminActive()) {
                    if (newActiveState) {
                        // Request admin access.
                        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        DeviceAdminTileFragment.this.startActivityForResult(intent, 42);
                        return false;
                    } else {
                        devicePolicyManager.removeActiveAdmin(adminComponent);
                        // Because the listener returns false, the switch is unchecked here
                        // directly after removal.
                        adminSwitch.setChecked(false);
                    }
                }
                return false;
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 42 is the request code of the device admin activation request
        if (requestCode == 42) {
            updateAdminSwitch();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        devicePolicyManager = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(getContext(), TilesDeviceAdminReceiver.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The switch is synced before super.onResume() runs.
        updateAdminSwitch();
        super.onResume();
    }
}
