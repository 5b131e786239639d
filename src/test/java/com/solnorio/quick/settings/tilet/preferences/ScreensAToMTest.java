/*
 * Opens each screen through MainActivity with its tile constant and checks how stored preferences,
 * permission grants and activity results change it. Contact picks are answered by a fake provider
 * registered before every test, so any contact URI resolves to the same single row, and the fixed
 * values asserted come from that row. The pick helper and answerAfterRecreate play the part of the
 * system picker: the first hands a result to the live activity, the second recreates the activity
 * first, and ScreensMToZTest reuses it for shortcuts. Settings are written with commit so the
 * write is finished before the screen reads or reacts to it.
 */
package com.solnorio.quick.settings.tilet.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v14.preference.SwitchPreference;
import android.support.v4.app.Fragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.solnorio.quick.settings.tilet.MainActivity;
import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.dialog.DemoModeDialog;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The rules that the call, contacts, email, counter, cellular data, density and demo mode screens
 * add to the common component switch, each screen opened through MainActivity as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensAToMTest {

    /** The contacts provider: every query answers one row of a picked contact. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true marks the provider as ready to serve queries.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Projection and selection are ignored, so every query gets the same row; the data1
            // value is what the call and email screens store, and lookup is what the contact slots
            // store.
            MatrixCursor cursor = new MatrixCursor(new String[]{"data1", "display_name", "lookup"});
            cursor.addRow(new Object[]{"ada@example.org", "Ada", "lookup-ada"});
            return cursor;
        }
        /**
         * Nothing is inserted, deleted or updated; these only satisfy the abstract class.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Registering under the contacts authority makes the picked URIs in these tests resolve to
        // this provider.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    private String str(int res) {
        return app.getString(res);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T open(Class<T> type, int constant) {
        Intent intent = new Intent(app, MainActivity.class).putExtra(str(R.string.constant_tile), str(constant));
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Idling lets the fragment transaction started by MainActivity finish before the fragment
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return (T) fragment;
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private Preference find(BaseTileSettingsFragment fragment, int key) {
        return fragment.findPreference(str(key));
    }

    /** Taps the pick preference and answers the contact picker with the given result. */
    private void pick(BaseTileSettingsFragment fragment, int key, int resultCode) {
        // The click must start the picker for a result; the recorded start is taken from the
        // shadow and answered directly.
        find(fragment, key).performClick();
        ShadowActivity activity = shadowOf(controller.get());
        Intent picker = activity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Only a successful result carries a data URI; a cancel is answered with no intent at all.
        activity.receiveResult(picker, resultCode, resultCode == Activity.RESULT_OK
                ? new Intent().setData(Uri.parse("content://com.android.contacts/data/1")) : null);
        // Idling runs any work queued while the result was handled before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callContactIsStoredForTheTileAndCancelKeepsIt() {
        // The contact preference matters only for the call-contact action, so that action is
        // stored before the screen opens.
        prefs.edit().putString(str(R.string.key_call_tile_action), str(R.string.key_call_tile_action_call_contact)).commit();
        CallTileSettingsFragment fragment = open(CallTileSettingsFragment.class, R.string.constant_call_tile);
        pick(fragment, R.string.key_call_tile_contact_preference, Activity.RESULT_OK);
        assertEquals("ada@example.org", prefs.getString(str(R.string.key_call_tile_phone_number), null));
        assertEquals("Ada", prefs.getString(str(R.string.key_call_tile_display_name), null));
        // The summary is the display name followed by the number in parentheses.
        assertEquals("Ada (ada@example.org)", find(fragment, R.string.key_call_tile_contact_preference).getSummary().toString());
        // A number picked without CALL_PHONE asks for it at once.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);

        // A cancelled pick must leave the stored number as it was.
        pick(fragment, R.string.key_call_tile_contact_preference, Activity.RESULT_CANCELED);
        assertEquals("ada@example.org", prefs.getString(str(R.string.key_call_tile_phone_number), null));
    }

    @Test
    public void callPermissionSwitchFollowsTheGrantAndTheAction() {
        CallTileSettingsFragment fragment = open(CallTileSettingsFragment.class, R.string.constant_call_tile);
        SwitchPreference permission = (SwitchPreference) find(fragment, R.string.key_call_tile_phone_permission);
        // Open app (the default action) needs no permission.
        assertFalse(permission.isEnabled());

        // The action is changed in the preference file, not through the list, while the screen is
        // open, so the switch can only follow if the screen reacts to the stored value itself.
        prefs.edit().putString(str(R.string.key_call_tile_action), str(R.string.key_call_tile_action_call_contact)).commit();
        assertTrue(permission.isEnabled());
        // A tap only requests CALL_PHONE; the switch stays off until the grant exists.
        permission.performClick();
        assertFalse(permission.isChecked());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Pause and resume make the screen read the grant again.
        controller.pause().resume();
        assertTrue(permission.isChecked());
    }

    @Test
    public void contactSlotPickIsStoredUnderItsKeysAndCancelKeepsIt() {
        ContactTileFragment fragment = open(ContactTileFragment.class, R.string.constant_contacts_tile);
        // Slot B is picked, and its lookup key and name are stored under B's own keys.
        pick(fragment, R.string.key_contact_b_tile_pick_contact_preference, Activity.RESULT_OK);
        assertEquals("lookup-ada", prefs.getString(str(R.string.key_contact_b_tile_lookup_key_string), null));
        assertEquals("Ada", prefs.getString(str(R.string.key_contact_b_tile_display_name_string), null));
        // Slot A's key stays unset, so a pick writes only to the slot that was tapped.
        assertEquals(null, prefs.getString(str(R.string.key_contact_a_tile_lookup_key_string), null));
        // After resume the summary is rebuilt from the stored name.
        controller.pause().resume();
        assertEquals("Ada", find(fragment, R.string.key_contact_b_tile_pick_contact_preference).getSummary().toString());

        // Cancelling a second pick keeps slot B's lookup key.
        pick(fragment, R.string.key_contact_b_tile_pick_contact_preference, Activity.RESULT_CANCELED);
        assertEquals("lookup-ada", prefs.getString(str(R.string.key_contact_b_tile_lookup_key_string), null));
    }

    /** Recreates the screen, as a rotation does, then answers the request to the new activity. */
    static void answerAfterRecreate(ActivityController<MainActivity> controller, int requestCode, Intent data) {
        controller.recreate();
        // onActivityResult is protected, so it is reached through ReflectionHelpers with explicit
        // parameter types.
        ReflectionHelpers.callInstanceMethod(controller.get(), "onActivityResult", ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contactPickedWhileTheScreenIsRecreatedIsStoredUnderItsSlot() {
        ContactTileFragment fragment = open(ContactTileFragment.class, R.string.constant_contacts_tile);
        find(fragment, R.string.key_contact_c_tile_pick_contact_preference).performClick();
        // The request code is taken from the start made before recreation and handed unchanged to
        // the new activity, which still has to store the pick under slot C.
        answerAfterRecreate(controller, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        assertEquals("lookup-ada", prefs.getString(str(R.string.key_contact_c_tile_lookup_key_string), null));
        assertEquals("Ada", prefs.getString(str(R.string.key_contact_c_tile_display_name_string), null));
    }

    @Test
    public void emailContactIsStoredForTheTileAndCancelKeepsIt() {
        EmailTileSettings fragment = open(EmailTileSettings.class, R.string.constant_email_tile);
        // Only the compose action uses a contact.
        assertFalse(find(fragment, R.string.key_email_tile_contact_preference).isEnabled());
        ((ListPreference) find(fragment, R.string.key_email_tile_action)).setValue(str(R.string.key_email_tile_action_send_email));
        // Setting the value through the list preference enables the contact preference while the
        // screen is open.
        assertTrue(find(fragment, R.string.key_email_tile_contact_preference).isEnabled());

        pick(fragment, R.string.key_email_tile_contact_preference, Activity.RESULT_OK);
        // The data1 value of the row is stored as the email address.
        assertEquals("ada@example.org", prefs.getString(str(R.string.key_email_tile_email), null));
        assertEquals("Ada (ada@example.org)", find(fragment, R.string.key_email_tile_contact_preference).getSummary().toString());
        pick(fragment, R.string.key_email_tile_contact_preference, Activity.RESULT_CANCELED);
        // After the cancelled pick, the stored display name is still the one from the first pick.
        assertEquals("Ada", prefs.getString(str(R.string.key_email_tile_display_name), null));
    }

    @Test
    public void counterShowsTheCountAndResetsIt() {
        // The counter is stored as a string, so the seed is written with putString.
        prefs.edit().putString(str(R.string.key_counter_tile_counter_value), "7").commit();
        CounterTileFragment fragment = open(CounterTileFragment.class, R.string.constant_counter_tile);
        Preference reset = find(fragment, R.string.key_counter_tile_reset_count_preference);
        assertEquals("7", find(fragment, R.string.key_counter_tile_current_count_preference).getSummary().toString());
        // Reset is enabled because the count is not zero.
        assertTrue(reset.isEnabled());

        reset.performClick();
        // Reset writes "0" as a string and updates the count summary at once.
        assertEquals("0", prefs.getString(str(R.string.key_counter_tile_counter_value), null));
        assertEquals("0", find(fragment, R.string.key_counter_tile_current_count_preference).getSummary().toString());
        // With the count at zero there is nothing to reset, so the preference disables itself.
        assertFalse(reset.isEnabled());
    }

    private boolean offersDataSwitch() {
        // Each call opens a new activity, so the entries reflect the grants at that moment.
        CellularDataTileSettingsFragment fragment = open(CellularDataTileSettingsFragment.class, R.string.constant_cellular_data_tile);
        CharSequence[] values = ((ListPreference) find(fragment, R.string.key_cellular_data_tile_action)).getEntryValues();
        // Opening the cellular network settings is the first entry in either case.
        assertEquals(str(R.string.key_cellular_data_tile_action_open_cellular_networks_settings), values[0]);
        // Whether the data switch action is offered is read from the entry values, not from the
        // labels.
        return Arrays.asList(values).contains(str(R.string.key_cellular_data_tile_action_change_cellular_data_state));
    }

    @Test
    public void cellularDataSwitchIsOfferedOnlyWithModifyPhoneState() {
        // Without MODIFY_PHONE_STATE the switch action is absent; granting it and reopening the
        // screen adds it.
        assertFalse(offersDataSwitch());
        shadowOf(app).grantPermissions(Manifest.permission.MODIFY_PHONE_STATE);
        assertTrue(offersDataSwitch());
    }

    @Test
    public void densityShowsTheCurrentDensityAndRestoresTheDefault() {
        // The device's stable density is what restore brings back and what the default-density
        // summary shows.
        int stable = DisplayMetrics.DENSITY_DEVICE_STABLE;
        // The current density is forced to differ from the stable one: hdpi when the stable
        // density is xhigh, otherwise xhdpi, so the current summary names a density other than the
        // default.
        RuntimeEnvironment.setQualifiers(stable == DisplayMetrics.DENSITY_XHIGH ? "hdpi" : "xhdpi");
        DensityTileFragment fragment = open(DensityTileFragment.class, R.string.constant_density_tile);
        assertEquals(stable + "dp", find(fragment, R.string.key_density_tile_device_default_density).getSummary().toString());
        // The expected current label follows the same choice: high for hdpi, xhigh for xhdpi.
        assertEquals(str(stable == DisplayMetrics.DENSITY_XHIGH ? R.string.density_tile_density_high : R.string.density_tile_density_xhigh),
                find(fragment, R.string.key_density_tile_device_current_density).getSummary().toString());
        Preference restore = find(fragment, R.string.key_density_tile_device_restore_default_density);
        restore.performClick();
        // Restore does not set the density itself; it starts a service carrying the stable value
        // as the density parameter, and 0 is only the fallback if the extra is absent.
        Intent change = shadowOf(app).getNextStartedService();
        assertEquals(stable, change.getIntExtra("action_density_parameter", 0));

        // The configuration now matches the stable density; a stable density of 160, for example,
        // gives the qualifier 160dpi.
        RuntimeEnvironment.setQualifiers(stable + "dpi");
        fragment = open(DensityTileFragment.class, R.string.constant_density_tile);
        // At the default density the current summary uses the formatted default string with the
        // stable value, and restore is disabled because there is nothing to restore.
        assertEquals(app.getString(R.string.density_tile_density_default_formatted, stable),
                find(fragment, R.string.key_density_tile_device_current_density).getSummary().toString());
        assertFalse(find(fragment, R.string.key_density_tile_device_restore_default_density).isEnabled());
    }

    @Test
    public void dumpSwitchShowsTheAdbDialogAndFollowsTheGrant() {
        DemoModeTileFragment fragment = open(DemoModeTileFragment.class, R.string.constant_demo_mode_tile);
        SwitchPreference dump = (SwitchPreference) find(fragment, R.string.key_demo_mode_tile_dump_permission);
        // DUMP cannot be requested at runtime, so the tap shows the demo mode dialog instead.
        dump.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DemoModeDialog && dialog.isShowing());
        assertFalse(dump.isChecked());

        // The grant comes before the dismissal, because dismissing the dialog is what makes the
        // switch check DUMP again.
        shadowOf(app).grantPermissions(Manifest.permission.DUMP);
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dump.isChecked());
    }
}
