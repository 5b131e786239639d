/*
 * Settings screen for the timer tile. Besides the base hooks, it manages two dependent
 * preferences: the skip-UI switch and the default-duration entry. Both are disabled when the
 * stored tile action equals the open-timer action. Tapping the duration entry opens a TimerDialog;
 * when that dialog is dismissed, the duration summary is rebuilt from shared preferences and the
 * tile is refreshed. A listener, active between onResume and onPause, reruns these updates when
 * the action key changes, and onPause also dismisses a visible dialog.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.Preference;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.dialog.DialogFactory;
import com.solnorio.quick.settings.tilet.dialog.TimerDialog;
import com.solnorio.quick.settings.tilet.tilesServices.TimerTile;

public class TimerTileFragment extends BaseTileSettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SwitchPreference skipUiPreference;
    private Preference durationPreference;
    /**
     * Holds at most one dialog. The dismiss listener clears this field, so the next tap creates a
     * new dialog.
     */
    private TimerDialog timerDialog;

    /**
     * Enabled exactly when isOpenTimerAction returns false.
     */
    private void updateSkipUiPreference() {
        this.skipUiPreference.setEnabled(!this.isOpenTimerAction());
    }

    private void updateDurationPreference() {

        this.durationPreference.setEnabled(!this.isOpenTimerAction());

        // Reads the stored duration as an int and falls back to an integer resource when nothing
        // is stored.
        final int duration = this.getPreferenceManager().getSharedPreferences().getInt(this.getResources()
                .getString(R.string.key_timer_tile_timer_default_duration), this.getResources().getInteger(R
                .integer.key_timer_default_duration_value));
        // formatElapsedTime treats the value as seconds: for example, 90 becomes "01:30" and 3725
        // becomes "1:02:05".
        this.durationPreference.setSummary(DateUtils.formatElapsedTime(duration));

        // Every summary update, including the one after the dialog closes, also requests a tile
        // refresh when the tile is enabled.
        this.refreshTileState();

    }

    private void showTimerDialog() {

        // A non-null dialog is reused, so repeated taps never create a second instance.
        if (this.timerDialog == null) {
            this.timerDialog = new TimerDialog(this.getContext(), new DialogFactory.DismissListener() {
                @Override
                public void onDismiss() {

                    // Clearing the field lets the next showTimerDialog call create a new dialog.
                    if (timerDialog != null) {
                        timerDialog = null;
                    }

                    updateDurationPreference();

                }
            });
        }

        // Avoids calling show on a dialog that is already visible.
        if (!this.timerDialog.isShowing()) {
            this.timerDialog.show();
        }

    }


    private boolean isOpenTimerAction() {
        // A missing action value defaults to the open-timer key itself. So with nothing stored,
        // this returns true and both dependent preferences start disabled.
        return TextUtils.equals(this.getPreferenceManager().getSharedPreferences()
                .getString(this.getResources().getString(R.string.key_timer_tile_action), this.getResources()
                        .getString(R.string.key_timer_tile_action_open_timer)), this.getResources().getString(R
                .string.key_timer_tile_action_open_timer));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.skipUiPreference = (SwitchPreference) this.getPreferenceManager().findPreference(this.getResources()
                .getString(R.string.key_timer_tile_skip_ui));

        // This is a plain Preference used as a clickable entry whose summary shows the formatted
        // duration. The duration value itself lives under a separate key.
        this.durationPreference = this.getPreferenceManager().findPreference(this.getResources()
                .getString(R.string.key_timer_tile_default_duration_preference));
        this.durationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                showTimerDialog();
                // Returning true marks the click as handled.
                return true;

            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        this.addPreferencesFromResource(R.xml.timer_tile_settings);

    }

    @Override
    protected void initTileConstant() {
        this.tileConstant = this.getResources().getString(R.string.constant_timer_tile);
    }

    @Override
    protected void initComponentName() {
        this.componentName = new ComponentName(this.getContext(), TimerTile.class);
    }

    @Override
    protected void initComponentPreference() {
        this.componentPreference = (SwitchPreference) this.getPreferenceManager()
                .findPreference(this.getResources()
                        .getString(R.string.key_component_timer_tile));
    }

    @Override
    protected void refreshTileState() {

        if (this.isTileEnabled()) {
            TimerTile.requestListeningState(this.getContext(), this.componentName);
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Only the action key matters here, because the other settings do not affect which
        // preferences are enabled.
        if (TextUtils.equals(key, this.getResources().getString(R.string.key_timer_tile_action))) {

            this.updateSkipUiPreference();
            this.updateDurationPreference();
            this.refreshTileState();

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // Resyncs on resume, because changes made while paused were not delivered to the
        // unregistered listener.
        this.updateSkipUiPreference();
        this.updateDurationPreference();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        // Only a dialog that exists and is still showing is dismissed when the screen pauses.
        if (this.timerDialog != null && this.timerDialog.isShowing()) {
            this.timerDialog.dismiss();
        }

    }

}
