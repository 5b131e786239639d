package com.solnorio.quick.settings.tilet.preferences;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v14.preference.SwitchPreference;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.Preference;
import android.view.View;
import android.widget.Toast;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.CallTile;

/**
 * A preference fragment that deals with the
 * settings related to {@link com.solnorio.quick.settings.tilet.tilesServices.CallTile}
 */
public class CallTileSettingsFragment extends BaseTileSettingsFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Both preference fields are looked up in onViewCreated. The summary updates dereference them,
     * so those updates must not run before that.
     */
    private SwitchPreference phonePermissionPreference;
    private Preference contactPreference;

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_call_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), CallTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().
                getString(R.string.key_component_call_tile)
        );
    }

    @Override
    protected void refreshTileState() {
        // Request new listening state if the component is enabled.
        if (isTileEnabled()) {
            CallTile.requestListeningState(getContext(), componentName);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Changing the action changes how the contact and permission preferences are set up, so
        // both are recomputed together.
        if (key.equals(getResources().getString(R.string.key_call_tile_action))) {
            updateContactSummary();
            updatePermissionSummary();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register SharedPreferences changes listener.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // Update phone permission and contact states;
        updatePermissionSummary();
        updateContactSummary();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister SharedPreferences changes listener.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Request {@code CALL_PHONE} permission to the user.
     */
    private void requestCallPermission() {
        shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
        // 42: request code of the CALL_PHONE permission request
        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 42);
    }

    /**
     * Update the phone permission preference based on the {@link CallTileSettingsFragment#hasCallPermission()}
     * and Call Tile current action.
     */
    private void updatePermissionSummary() {
        // Receives false whenever the tile action is open app.
        phonePermissionPreference.setEnabled(!isActionOpenApp());
        // The checked state always comes from the real grant, never from the user's tap, because
        // the change listener returns false.
        phonePermissionPreference.setChecked(hasCallPermission());
    }

    /**
     * Check if the {@code CALL_PHONE} permission is granted or not.
     *
     * @return {@code true} if granted, {@code false} otherwise.
     */
    private boolean hasCallPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Update contact summary and state based on the {@link CallTileSettingsFragment#isActionOpenApp()}.
     */
    private void updateContactSummary() {
        contactPreference.setEnabled(!isActionOpenApp());
        final String phoneNumber = getPreferenceManager().getSharedPreferences().getString(
                getResources().getString(R.string.key_call_tile_phone_number), null
        );
        final String displayName = getPreferenceManager().getSharedPreferences().getString(
                getResources().getString(R.string.key_call_tile_display_name), null
        );
        // A missing or empty number counts as no contact. Resetting also clears any leftover
        // display name stored without a number.
        if ((phoneNumber == null || phoneNumber.isEmpty())) {
            resetContact();
        } else if (displayName != null && !displayName.isEmpty()) {
            contactPreference.setSummary(String.format(getResources().getString(R.string.formatted_contact_preference_screen),
                    displayName, phoneNumber));
        } else {
            contactPreference.setSummary(phoneNumber);
        }
        refreshTileState();
    }

    /**
     * Check if the {@link com.solnorio.quick.settings.tilet.tilesServices.CallTile}
     * action is set to {@link R.string#key_call_tile_action_open_app}.
     *
     * @return {@code true} if yes, {@code false} otherwise.
     */
    private boolean isActionOpenApp() {
        // When no action is stored, the default is open app. So this returns true until another
        // action is saved.
        return getPreferenceManager().getSharedPreferences().getString(getResources().getString(R.string.key_call_tile_action),
                getResources().getString(R.string.key_call_tile_action_open_app))
                .equals(getResources().getString(R.string.key_call_tile_action_open_app));
    }

    /**
     * Reset current contact by clearing its number and display name. Also used when an
     * unexpected error occurs.
     */
    private void resetContact() {
        contactPreference.setSummary(getResources().getString(R.string.choose_contact));
        // Putting null through the editor removes each key, so later reads fall back to their null
        // defaults.
        final SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
        editor.putString(getResources().getString(R.string.key_call_tile_phone_number), null);
        editor.putString(getResources().getString(R.string.key_call_tile_display_name), null);
        editor.apply();
        refreshTileState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 4242: request code of the contact picker
        if (requestCode == 4242) {
            // RESULT_CANCELED returns early: the stored contact is kept and the tile is not
            // refreshed. Any other code, and a RESULT_OK with no cursor or row, shows an error and
            // clears the contact.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Uri contactUri = intent.getData();
                    Cursor cursor = getContext().getContentResolver().
                            query(contactUri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Only the first row of the picked entry is read.
                        int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int displayNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        String number = cursor.getString(numberColumn);
                        String displayName = cursor.getString(displayNameColumn);
                        final SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
                        editor.putString(getResources().getString(R.string.key_call_tile_phone_number), number);
                        editor.putString(getResources().getString(R.string.key_call_tile_display_name), displayName);
                        editor.apply();
                        // Picking a contact asks for CALL_PHONE right away if it is not granted
                        // yet.
                        if (!hasCallPermission()) {
                            requestCallPermission();
                        }
                        cursor.close();
                        break;
                    }
                    // The picked contact could not be read: fall through to the error handling.
                default:
                    Toast.makeText(getContext(),
                            getResources().getString(R.string.something_went_wrong),
                            Toast.LENGTH_SHORT)
                            .show();
                    resetContact();
                    break;
                case Activity.RESULT_CANCELED:
                    return;
            }
            // Reads the stored values back, so the summary shows the new contact or the reset
            // text.
            updateContactSummary();
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
        // Reached for every request code except a cancelled pick.
        refreshTileState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Must match the code used in requestCallPermission. Any other code is passed to the
        // superclass.
        if (requestCode == 42) {
            // Exactly one permission is requested, so one granted result means success. An empty
            // result array counts as denied.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(), getResources().getString(R.string.settings_call_contact_tile_phone_call_permissions_summary_on), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.settings_call_contact_tile_phone_call_permissions_summary_off), Toast.LENGTH_LONG).show();
            }
            // Resyncs the switch with the actual grant, whether granted or denied.
            updatePermissionSummary();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.call_tile_settings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        phonePermissionPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_call_tile_phone_permission));
        phonePermissionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // The new checked value the user asked for.
                boolean isEnabled = (boolean) o;
                // Check if there's a need to request or remove permission
                if (isEnabled != hasCallPermission()) {
                    if (isEnabled) {
                        requestCallPermission();
                    } else {
                        // Open application settings as permission can't be removed programmatically
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package:<this app's package> URI opens this app's own details page.
                        i.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                        startActivity(i);
                    }
                }
                // Return false to let the preference know that it cannot change its value.
                return false;
            }
        });

        contactPreference = getPreferenceManager().findPreference(getResources().getString(R.string.key_call_tile_contact_preference));
        contactPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Open the contact picker for phone numbers
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setDataAndType(ContactsContract.Contacts.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // 4242 must match the code checked in onActivityResult, or the picked contact is
                // never stored.
                startActivityForResult(intent, 4242);
                // Return false to let the preference know that it cannot change its value.
                return false;
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }
}
