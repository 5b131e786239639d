/*
 * Shows the main settings list and watches the shared preferences for the restart interval key,
 * rescheduling ScheduledRestartActiveTilesJobService whenever that key changes. The listener is
 * registered in onResume and removed in onPause, so only changes made while the screen is in front
 * reach it.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.jobServices.ScheduledRestartActiveTilesJobService;

/**
 * The main settings screen: every tile settings screen, keyed by its tile's constant, and the
 * interval of the scheduled restart of the active tiles.
 */
public class MainSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.main_settings);
    }

    /**
     * A new restart interval schedules the restart job at it; the disabled value cancels the job.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // TextUtils.equals also copes with a null key. schedule receives only the context, not the
        // new value.
        if (TextUtils.equals(key, getString(R.string.key_restart_tiles_scheduled_job_service)))
            ScheduledRestartActiveTilesJobService.schedule(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the listener is added once per resume and
        // never twice.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
