/*
 * Settings screen for the volumes tile. On top of the base hooks, it shows a Do Not Disturb access
 * switch. The switch's checked state mirrors whether the notification manager reports policy
 * access as granted, and the switch is enabled only while the stored tile action is the
 * show-dialog action. Toggling the switch does not change it directly; instead it opens the system
 * notification policy access settings. The switch is resynced in onResume, and also whenever the
 * action key changes while the listener is registered between onResume and onPause.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.Preference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.VolumesTile;

public class VolumesTileFragment extends BaseTileSettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set in onCreateView; syncPreferenceState and the change listener both depend on it being
     * non-null.
     */
    private SwitchPreference doNotDisturbPreference;

    private void syncPreferenceState() {

        // The checked state comes from the system grant, not from any stored preference value.
        this.doNotDisturbPreference.setChecked(this.hasNotificationPolicyAccess());
        // Enabled only when isShowDialogAction returns true.
        this.doNotDisturbPreference.setEnabled(this.isShowDialogAction());

    }

    private boolean isShowDialogAction() {
        // With no stored action, the default is the show-dialog key itself, so the comparison is
        // true and the switch starts enabled.
        return TextUtils.equals(this.getPreferenceManager().getSharedPreferences().getString(this.getString(R.string
                .key_volumes_tile_action), this.getString(R.string.key_volumes_tile_action_show_dialog)), this
                .getString(R.string.key_volumes_tile_action_show_dialog));
    }

    private boolean hasNotificationPolicyAccess() {
        // The system service is cast to NotificationManager and asked directly, so the answer
        // reflects the current grant at call time.
        return ((NotificationManager) this.getContext().getSystemService(Context.NOTIFICATION_SERVICE))
                .isNotificationPolicyAccessGranted();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The preference tree already exists here because onCreatePreferences runs before
        // onCreateView.
        this.doNotDisturbPreference = (SwitchPreference) this.getPreferenceManager().findPreference(this.getResources()
                .getString(R.string.key_volumes_tile_do_not_disturb_access));
        this.doNotDisturbPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // setFlags replaces any flags already on the intent, leaving only
                // FLAG_ACTIVITY_CLEAR_TASK.
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                // Returning false rejects the toggle, so the switch keeps its state until
                // syncPreferenceState reads the actual grant.
                return false;
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        this.addPreferencesFromResource(R.xml.volumes_tile_settings);

    }

    @Override
    protected void initTileConstant() {
        this.tileConstant = this.getResources().getString(R.string.constant_volumes_tile);
    }

    @Override
    protected void initComponentName() {
        this.componentName = new ComponentName(this.getContext(), VolumesTile.class);
    }

    @Override
    protected void initComponentPreference() {
        this.componentPreference = (SwitchPreference) this.getPreferenceManager()
                .findPreference(this.getResources()
                        .getString(R.string.key_component_volumes_tile));
    }

    @Override
    protected void refreshTileState() {

        if (this.isTileEnabled()) {
            // A disabled tile sends no request.
            VolumesTile.requestListeningState(this.getContext(), this.componentName);
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (TextUtils.equals(key, this.getResources().getString(R.string.key_volumes_tile_action))) {
            // Only the action key triggers a resync; a change in policy access is picked up in
            // onResume instead.
            this.syncPreferenceState();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // Resyncs after registering, so a grant made in system settings while paused shows up on
        // return.
        this.syncPreferenceState();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

}
