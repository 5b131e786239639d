/*
 * Lets the user set up the email tile with an action preference and a contact preference that
 * opens the system contact picker. The chosen email address and display name are kept in the
 * shared preferences. onActivityResult writes or clears those two values, and updateContactSummary
 * reads them back to set the contact summary, enable or disable the contact row and ask an enabled
 * tile to refresh. Preference changes are listened to only between onResume and onPause, and only
 * the action key triggers work. contactPreference is assigned in onViewCreated, so every method
 * that touches it depends on the view having been created.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.Preference;
import android.view.View;
import android.widget.Toast;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.EmailTile;

public class EmailTileSettings extends BaseTileSettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The contact picker row; null until onViewCreated looks it up.
     */
    private Preference contactPreference;

    private void updateContactSummary() {
        contactPreference.setEnabled(!isOpenAppAction());
        String email = getPreferenceManager().getSharedPreferences().getString(getResources().getString(R.string.key_email_tile_email), null);
        String displayName = getPreferenceManager().getSharedPreferences().getString(getResources().getString(R.string.key_email_tile_display_name), null);
        if (email != null && !email.isEmpty()) {
            if (displayName != null && !displayName.isEmpty()) {
                contactPreference.setSummary(String.format(getResources().getString(R.string.formatted_contact_preference_screen), displayName, email));
            } else {
                contactPreference.setSummary(email);
            }
        } else {
            clearContact();
        }
        refreshTileState();
    }

    /**
     * Resets the summary to the choose-contact prompt and stores null for email and display name.
     * With SharedPreferences, putString with null removes the key, so later reads with a null
     * default return null.
     */
    private void clearContact() {
        contactPreference.setSummary(getResources().getString(R.string.choose_contact));
        SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
        editor.putString(getResources().getString(R.string.key_email_tile_email), null);
        editor.putString(getResources().getString(R.string.key_email_tile_display_name), null);
        // apply() changes the in-memory values at once and writes to disk in the background, so
        // reads made right after already see the cleared values.
        editor.apply();
        refreshTileState();
    }

    private boolean isOpenAppAction() {
        // When no action has been stored, the default is the open-app value, so an unset action
        // counts as open-app and the contact row starts disabled.
        return getPreferenceManager().getSharedPreferences().getString(getResources().getString(R.string.key_email_tile_action), getResources().getString(R.string.key_email_tile_action_open_app)).equals(getResources().getString(R.string.key_email_tile_action_open_app));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 42: contact picker request
        if (requestCode == 42) {
            // Only a cancelled pick returns early and keeps the previous contact; OK and every
            // other result code go on to updateContactSummary below.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Uri uri = data.getData();
                    Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
                    // A null or empty cursor counts as a failure: a toast is shown and the stored
                    // contact is cleared.
                    if (cursor != null && cursor.moveToFirst()) {
                        // Columns are found by name, and only the first row of the picked result
                        // is read.
                        int emailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                        int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        String email = cursor.getString(emailIndex);
                        String displayName = cursor.getString(nameIndex);
                        SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
                        editor.putString(getResources().getString(R.string.key_email_tile_email), email);
                        editor.putString(getResources().getString(R.string.key_email_tile_display_name), displayName);
                        // The new values are visible in memory as soon as apply() returns, so
                        // updateContactSummary at the end shows the picked contact.
                        editor.apply();
                        cursor.close();
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        clearContact();
                    }
                    break;

                case Activity.RESULT_CANCELED:
                    return;

                // Any result code other than OK or CANCELED is treated as an error and clears the
                // contact.
                default:
                    Toast.makeText(getContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    clearContact();
                    break;
            }
        } else {
            // Other request codes go to the superclass, but updateContactSummary still runs
            // afterwards.
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Runs on every path except a cancelled pick, so the summary matches what was just stored
        // or cleared.
        updateContactSummary();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.email_tile_settings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned here, and in the fragment lifecycle onViewCreated comes before onResume, which
        // calls updateContactSummary and dereferences this field.
        contactPreference = getPreferenceManager().findPreference(getResources().getString(R.string.key_email_tile_contact_preference));
        contactPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent contactPickIntent = new Intent();
                contactPickIntent.setAction(Intent.ACTION_PICK);
                // Asks for a pick of email-typed contact data; the returned URI is queried in
                // onActivityResult for its email and display-name columns.
                contactPickIntent.setDataAndType(ContactsContract.Contacts.CONTENT_URI, ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
                // The request code 42 must match the check in onActivityResult, or the result is
                // passed to the superclass instead.
                startActivityForResult(contactPickIntent, 42);
                // Returning false reports the click as not handled to the preference framework;
                // the picker has already been started by then.
                return false;
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_email_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), EmailTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_email_tile));
    }

    @Override
    protected void refreshTileState() {
        if (isTileEnabled()) {
            EmailTile.requestListeningState(getContext(), this.componentName);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a change to the action key leads to a refresh; the email and display-name keys do
        // not pass this check.
        if (key.equals(getResources().getString(R.string.key_email_tile_action))) {
            updateContactSummary();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause(), so these two calls must stay paired.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // Runs on every resume so that values changed while paused, when no listener was
        // registered, still show up.
        updateContactSummary();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

}
