package com.solnorio.quick.settings.tilet.preferences;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v14.preference.SwitchPreference;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.Preference;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.dialog.ActivityPickerDialog;
import com.solnorio.quick.settings.tilet.dialog.DialogFactory;
import com.solnorio.quick.settings.tilet.tilesServices.ShortcutATile;
import com.solnorio.quick.settings.tilet.tilesServices.ShortcutBTile;
import com.solnorio.quick.settings.tilet.tilesServices.ShortcutCTile;
import com.solnorio.quick.settings.tilet.tilesServices.ShortcutDTile;
import com.solnorio.quick.settings.tilet.tilesServices.ShortcutETile;
import com.solnorio.quick.settings.tilet.utils.TileUtils;

/**
 * Settings screen for the five shortcut tiles A to E. Each tile has an enable switch, an action
 * preference that picks its shortcut, and a Uri string and label stored in shared preferences. One
 * extra switch mirrors the CALL_PHONE grant.
 */
public class ShortcutsTileFragment extends BaseContactTileFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    // ------------------------------------------------------------------
    // Shortcut constants
    // ------------------------------------------------------------------
    private static final int REQUEST_CODE_CREATE_SHORTCUT = 1;
    /**
     * Request codes 1 and 2 must stay distinct. onActivityResult and onRequestPermissionsResult
     * tell the shortcut picker and the call permission dialog apart only by these codes.
     */
    private static final int REQUEST_CODE_CALL_PHONE = 2;

    // ------------------------------------------------------------------
    // ComponentNames for each shortcut tile
    // ------------------------------------------------------------------
    private ComponentName shortcutAComponent;
    private ComponentName shortcutBComponent;
    private ComponentName shortcutCComponent;
    private ComponentName shortcutDComponent;
    private ComponentName shortcutEComponent;

    // ------------------------------------------------------------------
    // Preference references
    // ------------------------------------------------------------------
    private SwitchPreference shortcutAPref;
    private SwitchPreference shortcutBPref;
    private SwitchPreference shortcutCPref;
    private SwitchPreference shortcutDPref;
    private SwitchPreference shortcutEPref;
    /**
     * Enabled only while at least one stored shortcut Uri contains the CALL action. Its checked
     * state always follows the real grant.
     */
    private SwitchPreference callPermissionPref;

    private Preference shortcutAActionPref;
    private Preference shortcutBActionPref;
    private Preference shortcutCActionPref;
    private Preference shortcutDActionPref;
    private Preference shortcutEActionPref;

    // ------------------------------------------------------------------
    // Misc references
    // ------------------------------------------------------------------
    private Resources resources;
    private SharedPreferences sharedPrefs;
    /**
     * Null whenever no picker dialog is alive. It is set in showShortcutPicker and cleared by the
     * dialog's dismiss listener.
     */
    private ActivityPickerDialog shortcutPicker;
    /**
     * Shared preference keys for the Uri and label of the shortcut being picked. onPreferenceClick
     * sets them and onActivityResult reads them, so the last action preference clicked decides
     * where a result is stored.
     */
    private String pendingUriKey;
    private String pendingExtraKey;

    // ------------------------------------------------------------------
    // Permission helpers
    // ------------------------------------------------------------------

    /**
     * Refreshes the displayed summary for the shortcut preference that
     * corresponds to the provided component name.
     *
     * @param componentName The {@link ComponentName} of the shortcut whose summary should be refreshed.
     */
    private void refreshShortcutPreference(final ComponentName componentName) {

        // Update the summary and listening state for the tile whose component matches the supplied name
        if (componentName == this.shortcutAComponent) {
            this.shortcutAActionPref.setSummary(this.getShortcutLabel(R.string.key_shortcut_a_tile_extra_string));
            this.requestShortcutAListening();
        } else if (componentName == this.shortcutBComponent) {
            this.shortcutBActionPref.setSummary(this.getShortcutLabel(R.string.key_shortcut_b_tile_extra_string));
            this.requestShortcutBListening();
        } else if (componentName == this.shortcutCComponent) {
            this.shortcutCActionPref.setSummary(this.getShortcutLabel(R.string.key_shortcut_c_tile_extra_string));
            this.requestShortcutCListening();
        } else if (componentName == this.shortcutDComponent) {
            this.shortcutDActionPref.setSummary(this.getShortcutLabel(R.string.key_shortcut_d_tile_extra_string));
            this.requestShortcutDListening();
        } else if (componentName == this.shortcutEComponent) {
            this.shortcutEActionPref.setSummary(this.getShortcutLabel(R.string.key_shortcut_e_tile_extra_string));
            this.requestShortcutEListening();
        }
    }

    /**
     * Utility method to manage the state of CALL permission preference.
     */
    private void updateShortcutUriStates() {

        // Check if any of the shortcut Uris contain the CALL action
        final String shortcutAUri = this.sharedPrefs.getString(this.getResources().getString(R.string.key_shortcut_a_tile_uri_string), null);
        final String shortcutBUri = this.sharedPrefs.getString(this.getResources().getString(R.string.key_shortcut_b_tile_uri_string), null);
        final String shortcutCUri = this.sharedPrefs.getString(this.getResources().getString(R.string.key_shortcut_c_tile_uri_string), null);
        final String shortcutDUri = this.sharedPrefs.getString(this.getResources().getString(R.string.key_shortcut_d_tile_uri_string), null);
        final String shortcutEUri = this.sharedPrefs.getString(this.getResources().getString(R.string.key_shortcut_e_tile_uri_string), null);

        // A tile counts as placing calls when its stored Uri string contains the CALL action
        // string. A missing or empty Uri never counts.
        final boolean uriNeedsPermission = (shortcutAUri != null && !TextUtils.isEmpty(shortcutAUri) && shortcutAUri.contains(Intent.ACTION_CALL)) || (
                shortcutBUri != null && !TextUtils.isEmpty(shortcutBUri) && shortcutBUri.contains(Intent.ACTION_CALL)) || (
                shortcutCUri != null && !TextUtils.isEmpty(shortcutCUri) && shortcutCUri.contains(Intent.ACTION_CALL)) || (
                shortcutDUri != null && !TextUtils.isEmpty(shortcutDUri) && shortcutDUri.contains(Intent.ACTION_CALL)) || (
                shortcutEUri != null && !TextUtils.isEmpty(shortcutEUri) && shortcutEUri.contains(Intent.ACTION_CALL));

        // Enable the permission preference only when a shortcut places phone calls, then sync its checked state
        this.callPermissionPref.setEnabled(uriNeedsPermission);
        // The checked state follows the real grant even while the switch is disabled, so it is
        // already correct if a call shortcut is added later.
        this.callPermissionPref.setChecked(this.hasCallPermission());
    }

    /**
     * Utility method to check whether the app has the CALL_PHONE permission granted.
     *
     * @return <code>true</code> if the CALL_PHONE permission is granted.
     */
    private boolean hasCallPermission() {
        return ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Syncs the toggle state of the shortcut preferences to the current enable/disable state of their associated
     * components. Should be called when resuming the preference activity to keep the UI accurate.
     */
    private void refreshShortcutEnabledStates() {
        // Checked states are read back through TileUtils.isComponentEnabled rather than from
        // stored preference values, so changes made elsewhere show up on resume.
        this.shortcutAPref.setChecked(TileUtils.isComponentEnabled(this.getActivity(), this.shortcutAComponent));
        this.shortcutBPref.setChecked(TileUtils.isComponentEnabled(this.getActivity(), this.shortcutBComponent));
        this.shortcutCPref.setChecked(TileUtils.isComponentEnabled(this.getActivity(), this.shortcutCComponent));
        this.shortcutDPref.setChecked(TileUtils.isComponentEnabled(this.getActivity(), this.shortcutDComponent));
        this.shortcutEPref.setChecked(TileUtils.isComponentEnabled(this.getActivity(), this.shortcutEComponent));
    }

    /**
     * Requests a listening refresh for shortcut A.
     */
    private void requestShortcutAListening() {
        // Listening refreshes are requested only for enabled tiles.
        if (TileUtils.isComponentEnabled(this.getActivity(), this.shortcutAComponent))
            ShortcutATile.requestListeningState(this.getActivity(), this.shortcutAComponent);
    }

    /**
     * Requests a listening refresh for shortcut B.
     */
    private void requestShortcutBListening() {
        if (TileUtils.isComponentEnabled(this.getActivity(), this.shortcutBComponent))
            ShortcutBTile.requestListeningState(this.getActivity(), this.shortcutBComponent);
    }

    /**
     * Requests a listening refresh for shortcut C.
     */
    private void requestShortcutCListening() {
        if (TileUtils.isComponentEnabled(this.getActivity(), this.shortcutCComponent))
            ShortcutCTile.requestListeningState(this.getActivity(), this.shortcutCComponent);
    }

    /**
     * Requests a listening refresh for shortcut D.
     */
    private void requestShortcutDListening() {
        if (TileUtils.isComponentEnabled(this.getActivity(), this.shortcutDComponent))
            ShortcutDTile.requestListeningState(this.getActivity(), this.shortcutDComponent);
    }

    /**
     * Requests a listening refresh for shortcut E.
     */
    private void requestShortcutEListening() {
        if (TileUtils.isComponentEnabled(this.getActivity(), this.shortcutEComponent))
            ShortcutETile.requestListeningState(this.getActivity(), this.shortcutEComponent);
    }

    /**
     * Utility method to open the system permission dialog to enable the CALL_PHONE permission.
     */
    private void requestCallPermission() {
        this.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
        this.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, ShortcutsTileFragment.REQUEST_CODE_CALL_PHONE);
    }

    // ------------------------------------------------------------------
    // Label helpers
    // ------------------------------------------------------------------

    /**
     * Retrieves the stored label for a shortcut (identified by its extra key resource) or returns a default
     * placeholder when no label has been saved yet.
     *
     * @param extraResId The string resource that stores the key for the label extra.
     * @return The shortcut label or default text when none is available.
     */
    private String getShortcutLabel(final int extraResId) {
        final String label = this.sharedPrefs.getString(this.resources.getString(extraResId), null);
        // A missing or empty label falls back to the empty-summary text, so a tile without a
        // shortcut still shows a summary.
        if (label == null || TextUtils.isEmpty(label))
            return this.getResources().getString(R.string.settings_shortcuts_tile_summary_empty);
        return label;
    }

    /**
     * Displays the activity picker dialog so the user can choose which shortcut to assign to the currently
     * selected preference.
     *
     * @param dialogTitleRes The string resource that should be used as the dialog title.
     */
    private void showShortcutPicker(final int dialogTitleRes) {
        // The dialog title is fixed when the dialog is built, so a dialog is reused only while it
        // is still referenced. The dismiss listener clears the reference, so the next click builds
        // a dialog with the title for that tile.
        if (this.shortcutPicker == null) {
            this.shortcutPicker = new ActivityPickerDialog(this.getActivity(), dialogTitleRes, new DialogFactory.DismissListener() {
                @Override
                public void onDismiss() {
                    // Release the dialog reference once it has been dismissed
                    if (ShortcutsTileFragment.this.shortcutPicker != null)
                        ShortcutsTileFragment.this.shortcutPicker = null;
                }
            }, new ActivityPickerDialog.OnActivityPickedListener() {
                @Override
                public void onActivityPicked(final ResolveInfo resolveInfo) {
                    // Launch an Intent to allow picking a shortcut from the one specified activity
                    final ComponentName componentName = new ComponentName(
                            resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                    // The chosen activity is asked to create a shortcut, and its reply arrives in
                    // onActivityResult under REQUEST_CODE_CREATE_SHORTCUT.
                    ShortcutsTileFragment.this.startActivityForResult(new Intent()
                            .setAction(Intent.ACTION_CREATE_SHORTCUT)
                            .addCategory(Intent.CATEGORY_DEFAULT)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .setComponent(componentName), ShortcutsTileFragment.REQUEST_CODE_CREATE_SHORTCUT);
                }
            });
        }
        // Guards against showing the same dialog twice on repeated clicks.
        if (!this.shortcutPicker.isShowing())
            this.shortcutPicker.show();
    }

    // ------------------------------------------------------------------
    // Lifecycle methods for fragments
    // ------------------------------------------------------------------


    /**
     * Creates a Fragment, called by the system when the Fragment is created.
     *
     * @param savedInstanceState A Bundle containing any activity used in a previous saved state.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pending keys outlive a recreation while the shortcut maker is open.
        if (savedInstanceState != null) {
            this.pendingUriKey = savedInstanceState.getString("pendingUriKey");
            this.pendingExtraKey = savedInstanceState.getString("pendingExtraKey");
        }
        // Resources, shared preferences and the five component names are created once here.
        // refreshShortcutPreference relies on these exact ComponentName instances.
        this.resources = this.getActivity().getResources();
        this.sharedPrefs = this.getPreferenceManager().getSharedPreferences();
        this.shortcutAComponent = new ComponentName(this.getActivity(), ShortcutATile.class);
        this.shortcutBComponent = new ComponentName(this.getActivity(), ShortcutBTile.class);
        this.shortcutCComponent = new ComponentName(this.getActivity(), ShortcutCTile.class);
        this.shortcutDComponent = new ComponentName(this.getActivity(), ShortcutDTile.class);
        this.shortcutEComponent = new ComponentName(this.getActivity(), ShortcutETile.class);
    }

    /**
     * Saves the pending keys, so that a result that arrives after a recreation finds its slot.
     *
     * @param outState The Bundle the state is saved in.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pendingUriKey", this.pendingUriKey);
        outState.putString("pendingExtraKey", this.pendingExtraKey);
    }

    /**
     * Overridden method to inflate the associated preference xml file.
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
     * @param rootKey            If non-null, this preference fragment should be rooted at the PreferenceScreen with this key.
     */
    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        this.addPreferencesFromResource(R.xml.shortcuts_tile_settings);
    }

    /**
     * Overridden method to initialize the shortcut preferences once the {@link View} has been created.
     *
     * @param view               The {@link View} of this Fragment
     * @param savedInstanceState A Bundle containing any activity used in a previous saved state.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize the CALL permission preference
        this.callPermissionPref = (SwitchPreference) this.getPreferenceManager().findPreference(
                this.getResources().getString(R.string.key_shortcuts_tile_phone_call_permission));
        // Returning false below keeps the switch from toggling on tap. Its checked state is set
        // only from hasCallPermission, in updateShortcutUriStates.
        this.callPermissionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                final boolean isNewChecked = (boolean) newValue;
                // Acts only when the requested state differs from the actual grant. Turning the
                // switch off opens the app details screen, because the app cannot revoke its own
                // grant.
                if (isNewChecked != ShortcutsTileFragment.this.hasCallPermission()) {
                    if (isNewChecked) {
                        ShortcutsTileFragment.this.requestCallPermission();
                    } else {
                        final Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", ShortcutsTileFragment.this.getActivity().getPackageName(), null));
                        ShortcutsTileFragment.this.startActivity(intent);
                    }
                }
                return false;
            }
        });

        // ------------------------------------------------------------------
        // Shortcut A preference
        // ------------------------------------------------------------------
        this.shortcutAPref = (SwitchPreference) this.getPreferenceManager().findPreference(
                this.getResources().getString(R.string.key_component_shortcut_a_tile));
        // This fragment is the shared change and click listener for all five tiles.
        // onPreferenceChange and onPreferenceClick tell the tiles apart by preference identity.
        this.shortcutAPref.setOnPreferenceChangeListener(this);
        this.shortcutAActionPref = this.getPreferenceManager().findPreference(
                this.getResources().getString(R.string.key_shortcut_a_tile_action_preference));
        this.shortcutAActionPref.setOnPreferenceClickListener(this);

        // ------------------------------------------------------------------
        // Shortcut B preference
        // ------------------------------------------------------------------
        this.shortcutBPref = (SwitchPreference) this.getPreferenceManager().findPreference(
                this.getResources().getString(R.string.key_component_shortcut_b_tile));
        this.shortcutBPref.setOnPreferenceChangeListener(this);
        this.shortcutBActionPref = this.getPreferenceManager().findPreference(
                this.getResources().getString(R.string.key_shortcut_b_tile_action_preference));
        this.shortcutBActionPref.setOnPreferenceClickListener(this);

        // ------------------------------------------------------------------
        // Shortcut C preference
        // ------------------------------------------------------------------
        this.shortcutCPref = (SwitchPreference) this.getPreferenceManager().findPreference(
                this.getResources().getString(R.string.key_component_shortcut_c_tile));
        this.shortcutCPref.setOnPreferenceChangeListener(this);
        this.shortcutCActionPref = this.getPreferenceManager().findPreference(
                this.getResources().getString(R.string.key_shortcut_c_tile_action_preference));
        this.shortcutCActionPref.setOnPreferenceClickListener(this);

        // ------------------------------------------------------------------
        // Shortcut D preference
        // ------------------------------------------------------------------
        this.shortcutDPref = (SwitchPreference) this.getPreferenceManager().findPreference(
                this.getResources().getString(R.string.key_component_shortcut_d_tile));
        this.shortcutDPref.setOnPreferenceChangeListener(this);
        this.shortcutDActionPref = this.getPreferenceManager().findPreference(
                this.getResources().getString(R.string.key_shortcut_d_tile_action_preference));
        this.shortcutDActionPref.setOnPreferenceClickListener(this);

        // ------------------------------------------------------------------
        // Shortcut E preference
        // ------------------------------------------------------------------
        this.shortcutEPref = (SwitchPreference) this.getPreferenceManager().findPreference(
                this.getResources().getString(R.string.key_component_shortcut_e_tile));
        this.shortcutEPref.setOnPreferenceChangeListener(this);
        this.shortcutEActionPref = this.getPreferenceManager().findPreference(
                this.getResources().getString(R.string.key_shortcut_e_tile_action_preference));
        this.shortcutEActionPref.setOnPreferenceClickListener(this);
    }

    // ------------------------------------------------------------------
    // Preference listeners
    // ------------------------------------------------------------------

    /**
     * Handles shortcut action preference clicks by presenting the {@link ActivityPickerDialog}.
     *
     * @param preference The preference that was clicked.
     * @return <code>true</code> when the click was consumed by this handler.
     */
    @Override
    public boolean onPreferenceClick(final Preference preference) {
        final int dialogTitleRes;

        // Records which tile's Uri and label keys the picked shortcut will be written to, before
        // the dialog opens.
        if (preference == this.shortcutAActionPref) {
            dialogTitleRes = R.string.shortcut_a_tile_label;
            this.pendingUriKey = this.getResources().getString(R.string.key_shortcut_a_tile_uri_string);
            this.pendingExtraKey = this.getResources().getString(R.string.key_shortcut_a_tile_extra_string);
        } else if (preference == this.shortcutBActionPref) {
            dialogTitleRes = R.string.shortcut_b_tile_label;
            this.pendingUriKey = this.getResources().getString(R.string.key_shortcut_b_tile_uri_string);
            this.pendingExtraKey = this.getResources().getString(R.string.key_shortcut_b_tile_extra_string);
        } else if (preference == this.shortcutCActionPref) {
            dialogTitleRes = R.string.shortcut_c_tile_label;
            this.pendingUriKey = this.getResources().getString(R.string.key_shortcut_c_tile_uri_string);
            this.pendingExtraKey = this.getResources().getString(R.string.key_shortcut_c_tile_extra_string);
        } else if (preference == this.shortcutDActionPref) {
            dialogTitleRes = R.string.shortcut_d_tile_label;
            this.pendingUriKey = this.getResources().getString(R.string.key_shortcut_d_tile_uri_string);
            this.pendingExtraKey = this.getResources().getString(R.string.key_shortcut_d_tile_extra_string);
        } else if (preference == this.shortcutEActionPref) {
            dialogTitleRes = R.string.shortcut_e_tile_label;
            this.pendingUriKey = this.getResources().getString(R.string.key_shortcut_e_tile_uri_string);
            this.pendingExtraKey = this.getResources().getString(R.string.key_shortcut_e_tile_extra_string);
        } else
            return false;

        this.showShortcutPicker(dialogTitleRes);
        return true;
    }

    /**
     * Enables or disables a shortcut tile when its associated {@link SwitchPreference} state changes.
     *
     * @param preference The preference that triggered the change.
     * @param isNewValue The new state requested for the tile.
     * @return <code>true</code> after updating the component state so the preference is persisted.
     */
    @Override
    public boolean onPreferenceChange(final Preference preference, final Object isNewValue) {
        // Enables or disables the tile's component to match the switch, and returning true lets
        // the switch persist the new value. Any other preference is rejected with false.
        if (preference == this.shortcutAPref)
            TileUtils.setComponentEnabled(this.getActivity(), this.shortcutAComponent, ((boolean) isNewValue));
        else if (preference == this.shortcutBPref)
            TileUtils.setComponentEnabled(this.getActivity(), this.shortcutBComponent, ((boolean) isNewValue));
        else if (preference == this.shortcutCPref)
            TileUtils.setComponentEnabled(this.getActivity(), this.shortcutCComponent, ((boolean) isNewValue));
        else if (preference == this.shortcutDPref)
            TileUtils.setComponentEnabled(this.getActivity(), this.shortcutDComponent, ((boolean) isNewValue));
        else if (preference == this.shortcutEPref)
            TileUtils.setComponentEnabled(this.getActivity(), this.shortcutEComponent, ((boolean) isNewValue));
        else
            return false;
        return true;
    }

    /**
     * Overridden method to load the associated tile name.
     */
    @Override
    protected void initTileConstant() {
        this.tileConstant = this.getResources().getString(R.string.constant_shortcuts_tile);
    }

    // ------------------------------------------------------------------
    // Shortcut picker helpers
    // ------------------------------------------------------------------

    /**
     * Receives the activity result returned by the shortcut intent chooser.
     *
     * @param requestCode The request code previously sent with {@link #startActivityForResult(Intent, int)}.
     * @param resultCode  The result code returned by the launched activity.
     * @param data        The optional {@link Intent} containing the shortcut payload.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        final PackageManager packageManager = this.getActivity().getPackageManager();
        // A cancelled pick, another request code or missing data leaves the stored shortcut
        // unchanged.
        if (requestCode == ShortcutsTileFragment.REQUEST_CODE_CREATE_SHORTCUT && resultCode == Activity.RESULT_OK && data != null) {
            final Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            if (intent != null) {
                // Extract the label provided by the created shortcut (or fall back to the activity label)
                String label = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                // Without a shortcut name, the label comes from the target activity. If that
                // lookup throws, the result is dropped and nothing is stored.
                if (label == null) {
                    try {
                        final ActivityInfo activityInfo = packageManager.getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA);
                        label = activityInfo.loadLabel(packageManager).toString();
                    } catch (final Exception exception) {
                        return;
                    }
                }

                // Persist the Uri and label of the selected shortcut so the tile and service can reference them
                final String uriString = intent.toUri(0);
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(this.pendingUriKey, uriString);
                editor.putString(this.pendingExtraKey, label);
                editor.apply();
            }
        }
        // The superclass is called for every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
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
            case ShortcutsTileFragment.REQUEST_CODE_CALL_PHONE:
                // Exactly one permission was requested. Anything other than a single granted
                // result, including an empty array from an interrupted request, is reported as
                // denied.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this.getActivity(), this.getResources().getString(R.string.settings_call_contact_tile_phone_call_permissions_summary_on),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this.getActivity(), this.getResources().getString(R.string.settings_call_contact_tile_phone_call_permissions_summary_off),
                            Toast.LENGTH_LONG).show();
                }
                // Resyncs the call permission switch with the actual grant after the toast.
                this.updateShortcutUriStates();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Updates the UI whenever any of the shortcut Uri preferences change.
     *
     * @param sharedPreferences The preferences that were modified.
     * @param key               The key that changed.
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Only the Uri keys matter here, because only they decide whether the call permission
        // switch is enabled. Label changes are picked up on the next resume.
        if (key.equals(this.getResources().getString(R.string.key_shortcut_a_tile_uri_string)) ||
                key.equals(this.getResources().getString(R.string.key_shortcut_b_tile_uri_string)) ||
                key.equals(this.getResources().getString(R.string.key_shortcut_c_tile_uri_string)) ||
                key.equals(this.getResources().getString(R.string.key_shortcut_d_tile_uri_string)) ||
                key.equals(this.getResources().getString(R.string.key_shortcut_e_tile_uri_string)))
            this.updateShortcutUriStates();
    }

    /**
     * Registers the preference listener and refreshes the user interface when the Fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so changes made while paused are not
        // delivered. The calls below resync the screen on return.
        this.getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        this.updateShortcutUriStates();
        this.refreshShortcutEnabledStates();

        // Refresh all shortcut preference summaries and listening states on resume
        this.refreshShortcutPreference(this.shortcutAComponent);
        this.refreshShortcutPreference(this.shortcutBComponent);
        this.refreshShortcutPreference(this.shortcutCComponent);
        this.refreshShortcutPreference(this.shortcutDComponent);
        this.refreshShortcutPreference(this.shortcutEComponent);
    }

    /**
     * Called when the Fragment is no longer resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        // Dismiss the activity picker if it is still visible when the fragment is paused
        if (this.shortcutPicker != null && this.shortcutPicker.isShowing())
            this.shortcutPicker.dismiss();
    }
}
