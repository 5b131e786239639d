/*
 * Builds the ringer mode tile's settings screen and keeps three preferences in step with the
 * system and with the stored tile action. The do-not-disturb switch mirrors whether notification
 * policy access is granted, and tapping it opens the system access screen. The DND filter list and
 * the play-sound switch are enabled or disabled according to the stored action. onResume registers
 * the fragment as a shared-preference listener and refreshes all three, and onPause unregisters
 * it. Changes to the DND access key refresh the tile, and changes to the action key re-evaluate
 * the two dependent preferences.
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
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.RingerModeTile;
import com.solnorio.quick.settings.tilet.utils.TileUtils;

/**
 * Manage Ringer Mode Tile Preferences.
 *
 */
public class RingerModeTileSettingsFragment extends BaseTileSettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * These fields are set in onCreateView and used later by the refresh helpers, so those helpers
     * must not run before the view is created.
     */
    private SwitchPreference dndAccessPreference, playSoundPreference;
    private ListPreference dndFilterPreference;

    private void refreshDndAccess() {
        // The switch shows the real system grant, whatever value it had stored before.
        dndAccessPreference.setChecked(isDndAccessGranted());
    }

    private boolean isDndAccessGranted() {
        // The answer comes from NotificationManager.isNotificationPolicyAccessGranted.
        return ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted();
    }

    private void updateDndFilterState() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // When no action is stored, the value falls back to the show-dialog action, which leaves
        // the filter disabled.
        String ringerModeTileActionValue =
                sharedPreferences.getString(getResources().getString(R.string.key_ringer_mode_tile_action), getResources().getString(R.string.key_ringer_mode_tile_action_show_dialog));
        // The filter is enabled only for the change-ringer-mode action. For example, the
        // show-dialog and open-volume-panel values both disable it.
        if (ringerModeTileActionValue.equals(getResources().getString(R.string.key_ringer_mode_tile_action_change_ringer_mode))) {
            dndFilterPreference.setEnabled(true);
        } else {
            dndFilterPreference.setEnabled(false);
        }
    }

    private void updatePlaySoundState() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // This uses the same show-dialog default as updateDndFilterState, so both helpers read an
        // unset action the same way.
        String ringerModeTileActionValue =
                sharedPreferences.getString(getResources().getString(R.string.key_ringer_mode_tile_action), getResources().getString(R.string.key_ringer_mode_tile_action_show_dialog));
        // The switch is disabled only for the open-volume-panel action. Every other value,
        // including the unset default, enables it.
        if (ringerModeTileActionValue.equals(getResources().getString(R.string.key_ringer_mode_tile_action_open_volume_panel))) {
            playSoundPreference.setEnabled(false);
        } else {
            playSoundPreference.setEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        dndAccessPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_ringer_mode_tile_do_not_disturb_access));

        // The switch cannot be changed in place. Its stored state is corrected by refreshDndAccess
        // once the screen resumes.
        dndAccessPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                // Returning false rejects the new value, so the switch keeps its state until the
                // real grant is read back.
                return false;
            }
        });

        dndFilterPreference = (ListPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_ringer_mode_tile_dnd_filter));

        playSoundPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_ringer_mode_tile_play_sound));

        // When play sound is unsupported, the switch leaves the screen, but the field keeps the
        // reference so updatePlaySoundState can still call setEnabled on it.
        if (!TileUtils.isPlaySoundSupported()) {
            getPreferenceScreen().removePreference(playSoundPreference);
        }

        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.ringer_mode_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_ringer_mode_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), RingerModeTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_ringer_mode_tile));
    }

    @Override
    protected void refreshTileState() {
        if (isTileEnabled()) {
            RingerModeTile.requestListeningState(getContext(), componentName);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // A change to the DND access key resyncs the switch with the real grant and then refreshes
        // the tile. A change to the action key updates the two preferences whose enabled state
        // depends on it.
        if (s.equals(getResources().getString(R.string.key_ringer_mode_tile_do_not_disturb_access))) {
            refreshDndAccess();
            refreshTileState();
        } else if (s.equals(getResources().getString(R.string.key_ringer_mode_tile_action))) {
            updatePlaySoundState();
            updateDndFilterState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is registered before refreshDndAccess, so when the switch stores its value,
        // a grant that changed while away also reaches onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        refreshDndAccess();
        // The dependent preferences are re-evaluated here, because the action could have changed
        // while the listener was unregistered.
        updateDndFilterState();
        updatePlaySoundState();
    }

    @Override
    public void onPause() {
        super.onPause();

        // This pairs with the registration in onResume, so no changes are observed while the
        // fragment is paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
