/*
 * Runs a settings screen for five slots, each tying a tile class to a row of string resource keys.
 * A slot's switch enables or disables its tile's component. Its pick preference opens an
 * ActivityPickerDialog over the launcher activities. onCreate binds both per index and registers
 * this fragment as their listener, and the listeners match the preference by identity to find the
 * slot. storePick writes a pick, then refreshSlot shows it and asks the tile to listen. onResume
 * brings the switches back in line with the real component states, and onPause dismisses an open
 * picker.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.service.quicksettings.TileService;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.Preference;
import android.text.TextUtils;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.dialog.ActivityPickerDialog;
import com.solnorio.quick.settings.tilet.dialog.DialogFactory;
import com.solnorio.quick.settings.tilet.tilesServices.ApplicationATile;
import com.solnorio.quick.settings.tilet.tilesServices.ApplicationBTile;
import com.solnorio.quick.settings.tilet.tilesServices.ApplicationCTile;
import com.solnorio.quick.settings.tilet.tilesServices.ApplicationDTile;
import com.solnorio.quick.settings.tilet.tilesServices.ApplicationETile;
import com.solnorio.quick.settings.tilet.utils.TileUtils;

/**
 * Settings screen for the five application tiles A to E. Each slot has a switch that enables its
 * tile component and a preference that picks an app among the launcher activities; the pick is
 * stored under the keys its tile reads, and a cancelled pick keeps them.
 */
public class ApplicationsTileFragment extends BaseContactTileFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * The tiles of slots A to E
     */
    private static final Class<?>[] APPLICATION_TILES = {ApplicationATile.class, ApplicationBTile.class,
            ApplicationCTile.class, ApplicationDTile.class, ApplicationETile.class};

    /**
     * One row per slot A to E: its label, its component switch key, its pick preference key, then
     * the keys the pick is stored under, the last of which is shown as the pick's summary
     */
    private static final int[][] APPLICATION_SLOTS = {
            {R.string.application_a_tile_label, R.string.key_component_application_a_tile, R.string.key_application_a_tile_pick_preference,
                    R.string.key_application_a_tile_package},
            {R.string.application_b_tile_label, R.string.key_component_application_b_tile, R.string.key_application_b_tile_pick_preference,
                    R.string.key_application_b_tile_package},
            {R.string.application_c_tile_label, R.string.key_component_application_c_tile, R.string.key_application_c_tile_pick_preference,
                    R.string.key_application_c_tile_package},
            {R.string.application_d_tile_label, R.string.key_component_application_d_tile, R.string.key_application_d_tile_pick_preference,
                    R.string.key_application_d_tile_package},
            {R.string.application_e_tile_label, R.string.key_component_application_e_tile, R.string.key_application_e_tile_pick_preference,
                    R.string.key_application_e_tile_package}
    };

    /**
     * The tiles of slots A to E and their rows, as {@link #APPLICATION_TILES} and
     * {@link #APPLICATION_SLOTS}
     */
    private final Class<?>[] tiles;
    /**
     * Rows are matched to tiles and to the arrays below by index. Those arrays hold five entries,
     * so slots must have at most five rows and tiles at least as many entries as slots.
     */
    private final int[][] slots;

    /**
     * Per slot, filled in onCreate: the tile's component and the two preferences bound to it.
     */
    private final ComponentName[] components = new ComponentName[5];
    private final SwitchPreference[] componentSwitches = new SwitchPreference[5];
    private final Preference[] pickPreferences = new Preference[5];

    /**
     * The picker, null while none is alive
     */
    private ActivityPickerDialog activityPicker;

    public ApplicationsTileFragment() {
        // The plain screen uses the application tiles and four-entry rows.
        this(APPLICATION_TILES, APPLICATION_SLOTS);
    }

    /**
     * @param tiles the tiles of slots A to E
     * @param slots one row per slot, as {@link #APPLICATION_SLOTS}
     */
    ApplicationsTileFragment(Class<?>[] tiles, int[][] slots) {
        this.tiles = tiles;
        this.slots = slots;
    }

    /**
     * Stores a pick under its slot's keys
     *
     * @param slot        the slot's row
     * @param resolveInfo the picked activity
     * @param editor      the editor to store with
     */
    void storePick(int[] slot, ResolveInfo resolveInfo, SharedPreferences.Editor editor) {
        // Only the package is stored here; subclasses call this and add their own keys to the same
        // editor.
        editor.putString(getString(slot[3]), resolveInfo.activityInfo.packageName);
    }

    /**
     * Shows a slot's stored pick as its summary, and asks its tile to refresh while it is enabled
     */
    private void refreshSlot(int index) {
        int[] slot = slots[index];
        // The summary is read from the row's last key. For a four-entry application row that is
        // the package key, so the package name shows; for the six-entry activity rows it is the
        // stored label.
        String summary = getPreferenceManager().getSharedPreferences().getString(getString(slot[slot.length - 1]), null);
        // Without a pick the summary of the XML stays.
        if (!TextUtils.isEmpty(summary))
            pickPreferences[index].setSummary(summary);
        // Only an enabled component is asked to listen, so its tile redraws with the new pick or
        // state.
        if (TileUtils.isComponentEnabled(getContext(), components[index]))
            TileService.requestListeningState(getContext(), components[index]);
    }

    private void showActivityPicker(final int index) {
        // One picker at a time: a tap while a picker is showing is ignored.
        if (activityPicker != null && activityPicker.isShowing())
            return;
        // The title is the row's label at index 0. The launcher intent limits the list to
        // activities that have a launcher entry.
        activityPicker = new ActivityPickerDialog(getContext(), slots[index][0],
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), new DialogFactory.DismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field lets the next tap build a new picker and tells onPause that
                // none is open.
                activityPicker = null;
            }
        }, new ActivityPickerDialog.OnActivityPickedListener() {
            @Override
            public void onActivityPicked(ResolveInfo resolveInfo) {
                // Keys are written only when an activity is picked, so a picker dismissed without
                // a pick keeps the earlier values.
                SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
                storePick(slots[index], resolveInfo, editor);
                // apply() updates the in-memory preferences at once, so refreshSlot right after
                // reads the new pick.
                editor.apply();
                refreshSlot(index);
            }
        });
        activityPicker.show();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.applications_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getString(R.string.constant_applications_tile);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs onCreatePreferences first, so the preferences exist before they are
        // looked up by key. Each key must name a preference in the inflated XML, and the switch
        // key must name a SwitchPreference, or the loop below throws.
        super.onCreate(savedInstanceState);
        for (int i = 0; i < slots.length; i++) {
            components[i] = new ComponentName(getContext(), tiles[i]);
            componentSwitches[i] = (SwitchPreference) findPreference(getString(slots[i][1]));
            componentSwitches[i].setOnPreferenceChangeListener(this);
            pickPreferences[i] = findPreference(getString(slots[i][2]));
            pickPreferences[i].setOnPreferenceClickListener(this);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        for (int i = 0; i < slots.length; i++) {
            // Preferences are matched by identity against the bound switches, which gives the slot
            // index.
            if (preference == componentSwitches[i]) {
                // The component is changed before refreshSlot so that its enabled check already
                // sees the new state.
                TileUtils.setComponentEnabled(getContext(), components[i], (boolean) newValue);
                refreshSlot(i);
                // Returning true lets the switch store and show the new value.
                return true;
            }
        }
        // False leaves any preference that is not a slot switch unchanged.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        for (int i = 0; i < slots.length; i++) {
            if (preference == pickPreferences[i]) {
                showActivityPicker(i);
                // True marks the click as handled.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The switches follow the real component states, which can change outside this screen.
        for (int i = 0; i < slots.length; i++) {
            // setChecked does not fire the change listener, so syncing here leaves the component
            // state untouched.
            componentSwitches[i].setChecked(TileUtils.isComponentEnabled(getContext(), components[i]));
            refreshSlot(i);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the picker from staying open over a screen that is no longer in
        // the foreground.
        if (activityPicker != null && activityPicker.isShowing())
            activityPicker.dismiss();
    }
}
