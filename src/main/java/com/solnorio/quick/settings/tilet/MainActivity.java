/*
 * Hosts the app's settings screens in the window's content area, swapping one preference fragment
 * for another. The list fragment is placed once, at first creation. Each screen that is opened
 * replaces it through a back-stack transaction, so Back pops to the list. The back-stack listener
 * then restores the title that opening a screen changed.
 */
package com.solnorio.quick.settings.tilet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.solnorio.quick.settings.tilet.preferences.MainSettingsFragment;

/**
 * Shows the main settings screen, the list of every tile settings screen, and opens a screen when
 * its item is clicked. An intent whose constant_tile extra names a tile's constant opens that
 * tile's screen, above the list.
 */
public class MainActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        FragmentManager.OnBackStackChangedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any transaction, so every pop of an opened screen reaches
        // onBackStackChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            MainSettingsFragment mainSettingsFragment = new MainSettingsFragment();
            // Committed now, so that its preferences exist for the lookup below.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mainSettingsFragment).commitNow();
            String tileConstant = getIntent().getStringExtra(getString(R.string.constant_tile));
            // The list's items are keyed by the tiles' constants; any other value stays on the list.
            Preference tilePreference = tileConstant != null ? mainSettingsFragment.findPreference(tileConstant) : null;
            // A preference with no fragment class has no screen to open, so the list stays as it
            // is.
            if (tilePreference != null && tilePreference.getFragment() != null)
                onPreferenceStartFragment(mainSettingsFragment, tilePreference);
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference preference) {
        // The fragment is built from the class name the preference carries, and the preference's
        // extras become its arguments.
        Fragment fragment = Fragment.instantiate(this, preference.getFragment(), preference.getExtras());
        // commit() runs later, unlike the commitNow in onCreate; addToBackStack makes Back return
        // to the list fragment.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                .addToBackStack(null).commit();
        setTitle(preference.getTitle());
        // Returning true marks the request as handled by this activity.
        return true;
    }

    /**
     * Back on the list, the title is the app's again.
     */
    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            setTitle(R.string.app_name);
    }
}
