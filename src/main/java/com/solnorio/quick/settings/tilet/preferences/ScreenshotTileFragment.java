package com.solnorio.quick.settings.tilet.preferences;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.ScreenshotTile;

/**
 * Settings screen for the screenshot tile. Besides the base tile switch, it keeps a switch that
 * mirrors the WRITE_EXTERNAL_STORAGE grant.
 */
public class ScreenshotTileFragment extends BaseTileSettingsFragment {

    /**
     * Request code for the storage permission dialog. onRequestPermissionsResult handles only this
     * value itself and passes any other code to the superclass.
     */
    private static final int REQUEST_CODE_SCREENSHOT = 42;

    private SwitchPreference writeStoragePermissionPref;

    /**
     * Syncs the write storage permission preference and refreshes the tile's listening state.
     */
    private void refreshPermissionState() {
        // Called on resume and after the permission dialog, because the grant can change outside
        // this screen, for example from the app details settings.
        this.writeStoragePermissionPref.setChecked(this.hasStoragePermission());
        this.refreshTileState();
    }

    /**
     * Utility method to check whether the {@link ScreenshotTile} has the needed permission.
     *
     * @return <code>true</code> if the {@link ScreenshotTile} has the needed permission.
     */
    private boolean hasStoragePermission() {
        return this.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Utility method to open the system permission dialog to enable the write storage permission for the {@link
     * ScreenshotTile}.
     */
    private void requestStoragePermission() {
        this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_SCREENSHOT);
    }


    /**
     * Startup method called when the associated fragment {@link android.view.View} needs to be created.
     *
     * @param inflater           the LayoutInflater needed to inflate the Fragment view
     * @param container          an optional {@link android.view.ViewGroup} (can be <code>null</code>)
     * @param savedInstanceState an optional {@link android.os.Bundle} object (can be <code>null</code>)
     * @return the {@link android.view.View} of this Fragment
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // This lookup relies on onCreatePreferences having already inflated the preference XML.
        // The support preference fragment does that before the view is created.
        this.writeStoragePermissionPref = (SwitchPreference) this.getPreferenceManager().findPreference(this.getResources().getString(
                R.string.key_screenshot_tile_write_external_storage_permission));
        this.writeStoragePermissionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                final boolean isNewChecked = (boolean) newValue;
                // Nothing happens when the toggle already matches the real grant.
                if (isNewChecked != ScreenshotTileFragment.this.hasStoragePermission()) {
                    if (isNewChecked) {
                        ScreenshotTileFragment.this.requestStoragePermission();
                    } else {
                        // The app cannot withdraw its own grant, so switching off opens the app
                        // details settings screen, where the user can revoke it.
                        final Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(
                                Uri.fromParts("package", ScreenshotTileFragment.this.getActivity().getPackageName(), null));
                        ScreenshotTileFragment.this.startActivity(intent);
                    }
                }
                // Returning false keeps the switch from changing on tap. Its checked state is set
                // only from hasStoragePermission, through refreshPermissionState.
                return false;
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Callback Method used for receiving the result from permissions requests.
     *
     * @param requestCode  the current result code
     * @param permissions  the permissions
     * @param grantResults the granted results
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case ScreenshotTileFragment.REQUEST_CODE_SCREENSHOT:
                // The switch is resynced whatever the outcome, so grantResults are not inspected.
                this.refreshPermissionState();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * Overridden method to inflate the associated preference xml file.
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
     * @param rootKey            If non-null, this preference fragment should be rooted at the PreferenceScreen with this key.
     */
    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        this.addPreferencesFromResource(R.xml.screenshot_tile_settings);
    }


    ///////////////////
    /// BASE CLASS METHODS
    //////////////////



    /**
     * Loads the String representing the name of the associated tile.
     */
    @Override
    protected void initTileConstant() {
        this.tileConstant = this.getResources().getString(R.string.constant_screenshot_tile);
    }

    /**
     * Initializes the {@link ComponentName}.
     */
    @Override
    protected void initComponentName() {
        this.componentName = new ComponentName(this.getActivity(), ScreenshotTile.class);
    }

    /**
     * Initializes the {@link SwitchPreference} object.
     */
    @Override
    protected void initComponentPreference() {
        this.componentPreference = (SwitchPreference) this.getPreferenceManager().findPreference(this.getResources().getString(R.string.key_component_screenshot_tile));
    }

    /**
     * Utility method to ask for a tile refresh to the associated {@link android.service.quicksettings.TileService}.
     */
    @Override
    protected void refreshTileState() {
        // The listening refresh is skipped while the tile is disabled.
        if (this.isTileEnabled())
            ScreenshotTile.requestListeningState(this.getActivity(), this.componentName);
    }

    //////////////////
    /// LIFECYCLE METHODS
    /////////////////

    /**
     * Overridden method to refresh the user interface when the associated preference activity is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.refreshPermissionState();
    }
}
