/*
 * Manages five contact quick-settings tiles, slots A to E, each with an enable switch and a
 * pick-contact row. Clicking a pick row records that slot's display-name and lookup-key preference
 * keys in pendingDisplayNameKey and pendingLookupKey. It then opens the contact picker with
 * request code 1, and onActivityResult writes the picked contact under those keys in
 * tilePreferences. onResume sets each switch from its component's enabled state and rewrites each
 * row's summary, asking enabled tiles to refresh. onCreate builds the five ComponentName objects
 * and the preferences reference that the later callbacks use.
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
import android.text.TextUtils;
import android.view.View;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.ContactATile;
import com.solnorio.quick.settings.tilet.tilesServices.ContactBTile;
import com.solnorio.quick.settings.tilet.tilesServices.ContactCTile;
import com.solnorio.quick.settings.tilet.tilesServices.ContactDTile;
import com.solnorio.quick.settings.tilet.tilesServices.ContactETile;
import com.solnorio.quick.settings.tilet.utils.TileUtils;

public class ContactTileFragment extends BaseContactTileFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Pick-contact rows, one per slot; clicking one launches the picker, and its summary shows the
     * slot's stored display name.
     */
    private Preference contactACallPreference, contactBCallPreference, contactCCallPreference;

    private Preference contactDCallPreference, contactECallPreference;

    /**
     * ComponentName for each tile service, created once in onCreate(); refreshContactSummary() and
     * the switch handling depend on these exact instances.
     */
    private ComponentName contactATileComponent, contactBTileComponent, contactCTileComponent;
    private ComponentName contactDTileComponent, contactETileComponent;

    /**
     * Enable switches, one per slot; their checked state comes from the component's enabled state,
     * and changes are applied in onPreferenceChange().
     */
    private SwitchPreference contactATileSwitch, contactBTileSwitch, contactCTileSwitch;
    private SwitchPreference contactDTileSwitch, contactETileSwitch;

    /**
     * The preference manager's SharedPreferences, where each slot's display name and lookup key
     * are stored under string-resource keys.
     */
    private SharedPreferences tilePreferences;

    /**
     * Preference keys of the slot whose pick row was clicked last; onPreferenceClick() sets them
     * and onActivityResult() writes the picked contact under them.
     */
    private String pendingDisplayNameKey, pendingLookupKey;

    @Override
    protected void initTileConstant() {
        // Supplies the tile constant string to the base class.
        tileConstant = getResources().getString(R.string.constant_contacts_tile);
    }

    /**
     * Components are compared by reference, so only the instances built in onCreate() select a slot; any
     * other value updates nothing.
     */
    private void refreshContactSummary(ComponentName componentName) {
        if (componentName == contactATileComponent) {
            contactACallPreference.setSummary(getContactNameSummary(R.string.key_contact_a_tile_display_name_string));
            // After the summary is set, the tile is asked to refresh only when its component is
            // enabled, through the matching request method.
            requestContactATileListening();
        } else if (componentName == contactBTileComponent) {
            contactBCallPreference.setSummary(getContactNameSummary(R.string.key_contact_b_tile_display_name_string));
            requestContactBTileListening();
        } else if (componentName == contactCTileComponent) {
            contactCCallPreference.setSummary(getContactNameSummary(R.string.key_contact_c_tile_display_name_string));
            requestContactCTileListening();
        } else if (componentName == contactDTileComponent) {
            contactDCallPreference.setSummary(getContactNameSummary(R.string.key_contact_d_tile_display_name_string));
            requestContactDTileListening();
        } else if (componentName == contactETileComponent) {
            contactECallPreference.setSummary(getContactNameSummary(R.string.key_contact_e_tile_display_name_string));
            requestContactETileListening();
        }
    }

    private void refreshSwitches() {
        // Each switch mirrors what TileUtils reports for its component, so a tile enabled or
        // disabled outside this screen shows its current state on resume.
        contactATileSwitch.setChecked(TileUtils.isComponentEnabled(getContext(), contactATileComponent));
        contactBTileSwitch.setChecked(TileUtils.isComponentEnabled(getContext(), contactBTileComponent));
        contactCTileSwitch.setChecked(TileUtils.isComponentEnabled(getContext(), contactCTileComponent));
        contactDTileSwitch.setChecked(TileUtils.isComponentEnabled(getContext(), contactDTileComponent));
        contactETileSwitch.setChecked(TileUtils.isComponentEnabled(getContext(), contactETileComponent));
    }

    /**
     * Each of these five methods sends a listening-state request to its own tile class, and skips
     * it when the component is disabled.
     */
    private void requestContactATileListening() {
        if (TileUtils.isComponentEnabled(getContext(), contactATileComponent))
            ContactATile.requestListeningState(getContext(), contactATileComponent);
    }

    private void requestContactBTileListening() {
        if (TileUtils.isComponentEnabled(getContext(), contactBTileComponent))
            ContactBTile.requestListeningState(getContext(), contactBTileComponent);
    }

    private void requestContactCTileListening() {
        if (TileUtils.isComponentEnabled(getContext(), contactCTileComponent))
            ContactCTile.requestListeningState(getContext(), contactCTileComponent);
    }

    private void requestContactDTileListening() {
        if (TileUtils.isComponentEnabled(getContext(), contactDTileComponent))
            ContactDTile.requestListeningState(getContext(), contactDTileComponent);
    }

    private void requestContactETileListening() {
        if (TileUtils.isComponentEnabled(getContext(), contactETileComponent))
            ContactETile.requestListeningState(getContext(), contactETileComponent);
    }

    /**
     * Takes a string resource id, resolves it to the preference key and returns the stored name; a
     * missing or empty name yields the empty-slot summary text instead, for example for a slot
     * whose key was never written.
     */
    private String getContactNameSummary(int key) {
        String displayName = tilePreferences.getString(getResources().getString(key), null);
        if (displayName == null || TextUtils.isEmpty(displayName))
            return getResources().getString(R.string.settings_contacts_tile_summary_empty);
        return displayName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used by onPreferenceClick(); other codes, and a cancelled
        // pick, write nothing and go straight to super.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Store the picked contact's display name and lookup key under the pending keys
                Uri contactUri = data.getData();
                String[] projection = {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY};
                // Only the display name and lookup key columns are requested, from the picked
                // contact's URI.
                Cursor cursor = getContext().getContentResolver().query(contactUri, projection, null, null, null);
                // With no cursor or row nothing is written, and the slot keeps its previous contact.
                if (cursor != null && cursor.moveToFirst()) {
                    int numberColumn = cursor.getColumnIndex(projection[0]);
                    // A null or empty column value becomes null; putString() with a null value
                    // removes the key, so getContactNameSummary() then falls back to the
                    // empty-slot text.
                    String displayName = cursor.getString(numberColumn) != null && !TextUtils.isEmpty(cursor.getString(numberColumn)) ? cursor.getString(numberColumn) : null;

                    // numberColumn is reused for the second projection column.
                    numberColumn = cursor.getColumnIndex(projection[1]);
                    String contactLookup = cursor.getString(numberColumn) != null && !TextUtils.isEmpty(cursor.getString(numberColumn)) ? cursor.getString(numberColumn) : null;

                    // Summaries are re-read from these keys each time onResume() runs.
                    tilePreferences.edit()
                            .putString(pendingDisplayNameKey, displayName)
                            .putString(pendingLookupKey, contactLookup)
                            .apply();
                    cursor.close();
                }
            }
        }
        // super is called for every request code, including 1.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflates the slot preferences from contacts_tile_settings; onViewCreated() looks them up
        // by key.
        addPreferencesFromResource(R.xml.contacts_tile_settings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each lookup must find a preference in contacts_tile_settings, since the result is used
        // at once; the switches report to onPreferenceChange() and the pick rows to
        // onPreferenceClick().
        contactATileSwitch = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_contact_a_tile));
        contactATileSwitch.setOnPreferenceChangeListener(this);

        contactACallPreference = getPreferenceManager().findPreference(getResources().getString(R.string.key_contact_a_tile_pick_contact_preference));
        contactACallPreference.setOnPreferenceClickListener(this);

        contactBTileSwitch = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_contact_b_tile));
        contactBTileSwitch.setOnPreferenceChangeListener(this);

        contactBCallPreference = getPreferenceManager().findPreference(getResources().getString(R.string.key_contact_b_tile_pick_contact_preference));
        contactBCallPreference.setOnPreferenceClickListener(this);

        contactCTileSwitch = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_contact_c_tile));
        contactCTileSwitch.setOnPreferenceChangeListener(this);

        contactCCallPreference = getPreferenceManager().findPreference(getResources().getString(R.string.key_contact_c_tile_pick_contact_preference));
        contactCCallPreference.setOnPreferenceClickListener(this);

        contactDTileSwitch = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_contact_d_tile));
        contactDTileSwitch.setOnPreferenceChangeListener(this);

        contactDCallPreference = getPreferenceManager().findPreference(getResources().getString(R.string.key_contact_d_tile_pick_contact_preference));
        contactDCallPreference.setOnPreferenceClickListener(this);

        contactETileSwitch = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_contact_e_tile));
        contactETileSwitch.setOnPreferenceChangeListener(this);

        contactECallPreference = getPreferenceManager().findPreference(getResources().getString(R.string.key_contact_e_tile_pick_contact_preference));
        contactECallPreference.setOnPreferenceClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // ACTION_PICK on the Contacts content URI opens the system contact picker, which returns
        // the chosen contact's URI.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // The clicked row selects which slot's keys receive the result; a preference that matches
        // no row returns false without launching the picker.
        if (preference == contactACallPreference) {
            pendingDisplayNameKey = getResources().getString(R.string.key_contact_a_tile_display_name_string);
            pendingLookupKey = getResources().getString(R.string.key_contact_a_tile_lookup_key_string);
        } else if (preference == contactBCallPreference) {
            pendingDisplayNameKey = getResources().getString(R.string.key_contact_b_tile_display_name_string);
            pendingLookupKey = getResources().getString(R.string.key_contact_b_tile_lookup_key_string);
        } else if (preference == contactCCallPreference) {
            pendingDisplayNameKey = getResources().getString(R.string.key_contact_c_tile_display_name_string);
            pendingLookupKey = getResources().getString(R.string.key_contact_c_tile_lookup_key_string);
        } else if (preference == contactDCallPreference) {
            pendingDisplayNameKey = getResources().getString(R.string.key_contact_d_tile_display_name_string);
            pendingLookupKey = getResources().getString(R.string.key_contact_d_tile_lookup_key_string);
        } else if (preference == contactECallPreference) {
            pendingDisplayNameKey = getResources().getString(R.string.key_contact_e_tile_display_name_string);
            pendingLookupKey = getResources().getString(R.string.key_contact_e_tile_lookup_key_string);
        } else return false;
        // Code 1 ties the result to the branch in onActivityResult(); the click returns false in
        // both cases.
        startActivityForResult(intent, 1);
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is the switch's new Boolean; the matching tile component is enabled or
        // disabled, and true lets the switch keep the new value. Any other preference gets false,
        // so its change is refused.
        if (preference == contactATileSwitch) {
            TileUtils.setComponentEnabled(getContext(), contactATileComponent, (boolean) newValue);
        } else if (preference == contactBTileSwitch) {
            TileUtils.setComponentEnabled(getContext(), contactBTileComponent, (boolean) newValue);
        } else if (preference == contactCTileSwitch) {
            TileUtils.setComponentEnabled(getContext(), contactCTileComponent, (boolean) newValue);
        } else if (preference == contactDTileSwitch) {
            TileUtils.setComponentEnabled(getContext(), contactDTileComponent, (boolean) newValue);
        } else if (preference == contactETileSwitch) {
            TileUtils.setComponentEnabled(getContext(), contactETileComponent, (boolean) newValue);
        } else return false;
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate() runs first, so getPreferenceManager() is ready for the
        // SharedPreferences lookup below.
        super.onCreate(savedInstanceState);
        // The pending keys outlive a recreation while the contact picker is open.
        if (savedInstanceState != null) {
            // The bundle keys match those written in onSaveInstanceState().
            pendingDisplayNameKey = savedInstanceState.getString("pendingDisplayNameKey");
            pendingLookupKey = savedInstanceState.getString("pendingLookupKey");
        }
        // tilePreferences must be set here before onResume() reads the summaries.
        tilePreferences = getPreferenceManager().getSharedPreferences();
        // One ComponentName per tile service class; the switch handlers and listening requests all
        // use these.
        contactATileComponent = new ComponentName(getContext(), ContactATile.class);
        contactBTileComponent = new ComponentName(getContext(), ContactBTile.class);
        contactCTileComponent = new ComponentName(getContext(), ContactCTile.class);
        contactDTileComponent = new ComponentName(getContext(), ContactDTile.class);
        contactETileComponent = new ComponentName(getContext(), ContactETile.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the slot keys of a pick that may still be in progress.
        outState.putString("pendingDisplayNameKey", pendingDisplayNameKey);
        outState.putString("pendingLookupKey", pendingLookupKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Switches are synced first; each refreshContactSummary() call then updates one row and,
        // if its component is enabled, its tile.
        refreshSwitches();
        refreshContactSummary(contactATileComponent);
        refreshContactSummary(contactBTileComponent);
        refreshContactSummary(contactCTileComponent);
        refreshContactSummary(contactDTileComponent);
        refreshContactSummary(contactETileComponent);
    }
}
