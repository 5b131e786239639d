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

/**
 * Settings for the email tile. It also listens for preference changes so the contact row follows
 * the chosen tile action.
 */
public class EmailTileSettings extends BaseTileSettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Preference contactPreference;

    /**
     * Rebuilds the contact row from the stored email and display name. With both set it shows the
     * formatted name and email; with only the email it shows the email. A null or empty email
     * clears both stored values.
     */
    private void updateContactSummary() {
        // Passes true only when the stored action is not open-app.
        contactPreference.a(!isOpenAppAction());
        String email = c().c().getString(q().getString(R.string.key_email_tile_email), null);
        String displayName = c().c().getString(q().getString(R.string.key_email_tile_display_name), null);
        if (email != null && !email.isEmpty()) {
            if (displayName != null && !displayName.isEmpty()) {
                contactPreference.a(String.format(q().getString(R.string.formatted_contact_preference_screen), displayName, email));
            } else {
                contactPreference.a(email);
            }
        } else {
            // clearContact already calls refreshTileState, so on this path the refresh below runs
            // a second time.
            clearContact();
        }
        refreshTileState();
    }

    /**
     * Puts the choose-contact prompt back and stores null for both contact keys. apply() updates
     * the in-memory values at once, so getString calls that follow already see the nulls.
     */
    private void clearContact() {
        contactPreference.a(q().getString(R.string.choose_contact));
        SharedPreferences.Editor editor = c().c().edit();
        editor.putString(q().getString(R.string.key_email_tile_email), null);
        editor.putString(q().getString(R.string.key_email_tile_display_name), null);
        editor.apply();
        refreshTileState();
    }

    private boolean isOpenAppAction() {
        // A missing action preference counts as open-app, because the default passed here is the
        // same value it is compared against.
        return c().c().getString(q().getString(R.string.key_email_tile_action), q().getString(R.string.key_email_tile_action_open_app)).equals(q().getString(R.string.key_email_tile_action_open_app));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 42: contact picker request
        if (requestCode == 42) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Uri uri = data.getData();
                    Cursor cursor = p().getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null) {
                        // Email and display name come from the first row of the picked result,
                        // which is then saved under the two contact keys.
                        cursor.moveToFirst();
                        int emailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                        int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        String email = cursor.getString(emailIndex);
                        String displayName = cursor.getString(nameIndex);
                        SharedPreferences.Editor editor = c().c().edit();
                        editor.putString(q().getString(R.string.key_email_tile_email), email);
                        editor.putString(q().getString(R.string.key_email_tile_display_name), displayName);
                        editor.apply();
                        cursor.close();
                    } else {
                        Toast.makeText(p(), q().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        clearContact();
                    }
                    break;

                case Activity.RESULT_CANCELED:
                    // Returning here skips updateContactSummary below, so cancelling the picker
                    // leaves the stored contact and its summary unchanged.
                    return;

                default:
                    Toast.makeText(p(), q().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    clearContact();
                    break;
            }
        } else {
            // Other request codes go to the base class, and the summary is still refreshed
            // afterwards.
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Runs after every outcome except cancel.
        updateContactSummary();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.email_tile_settings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The contact row is wired before the call to the base class's onViewCreated at the end of
        // this method.
        contactPreference = c().a((CharSequence) q().getString(R.string.key_email_tile_contact_preference));
        contactPreference.a(new Preference.d() {
            @Override
            public boolean a(Preference preference) {
                Intent contactPickIntent = new Intent();
                contactPickIntent.setAction(Intent.ACTION_PICK);
                contactPickIntent.setDataAndType(ContactsContract.Contacts.CONTENT_URI, ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
                // The request code 42 must match the check in onActivityResult, or the picked
                // contact is never stored.
                startActivityForResult(contactPickIntent, 42);
                return false;
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void loadConstant() {
        constant = q().getString(R.string.constant_email_tile);
    }

    @Override
    protected void initComponent() {
        componentName = new ComponentName(p(), EmailTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) c().a((CharSequence) q().getString(R.string.key_component_email_tile));
    }

    @Override
    protected void refreshTileState() {
        if (isTileEnabled()) {
            EmailTile.requestListeningState(p(), this.componentName);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the action key is handled. The email and display-name writes from clearContact also
        // arrive here; if they were handled, those writes would call back into
        // updateContactSummary.
        if (key.equals(q().getString(R.string.key_email_tile_action))) {
            updateContactSummary();
        }
    }

    @Override
    public void x() {
        super.x();
        // Registered here and removed in y(), so these two calls must stay paired.
        d().I().registerOnSharedPreferenceChangeListener(this);
        // Refreshes the summary each time, which picks up changes made while the listener was not
        // registered.
        updateContactSummary();
    }

    @Override
    public void y() {
        super.y();
        d().I().unregisterOnSharedPreferenceChangeListener(this);
    }

}
