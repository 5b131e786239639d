/*
 * Reuses the applications settings screen for the activity tiles A to E by handing the parent its
 * own tile classes and slot rows. Each row adds a class-name key and a subtitle key after the
 * package key. The parent shows a row's last key as its summary, so the picked activity's label
 * appears there. storePick stores the package through the parent first, then the class name and
 * label.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.ActivityATile;
import com.solnorio.quick.settings.tilet.tilesServices.ActivityBTile;
import com.solnorio.quick.settings.tilet.tilesServices.ActivityCTile;
import com.solnorio.quick.settings.tilet.tilesServices.ActivityDTile;
import com.solnorio.quick.settings.tilet.tilesServices.ActivityETile;

/**
 * Settings screen for the five activity tiles A to E, as the applications screen, over the same
 * launcher activities. A pick stores the activity's package, class name and label (the
 * tile's subtitle); each slot also has a custom label.
 */
public class ActivitiesTileFragment extends ApplicationsTileFragment {

    /**
     * One row per slot A to E, as in the applications screen, storing package, class name and
     * subtitle
     */
    private static final int[][] ACTIVITY_SLOTS = {
            {R.string.activity_a_tile_label, R.string.key_component_activity_a_tile, R.string.key_activity_a_tile_pick_preference,
                    R.string.key_activity_a_tile_package, R.string.key_activity_a_tile_class_name, R.string.key_activity_a_tile_subtitle},
            {R.string.activity_b_tile_label, R.string.key_component_activity_b_tile, R.string.key_activity_b_tile_pick_preference,
                    R.string.key_activity_b_tile_package, R.string.key_activity_b_tile_class_name, R.string.key_activity_b_tile_subtitle},
            {R.string.activity_c_tile_label, R.string.key_component_activity_c_tile, R.string.key_activity_c_tile_pick_preference,
                    R.string.key_activity_c_tile_package, R.string.key_activity_c_tile_class_name, R.string.key_activity_c_tile_subtitle},
            {R.string.activity_d_tile_label, R.string.key_component_activity_d_tile, R.string.key_activity_d_tile_pick_preference,
                    R.string.key_activity_d_tile_package, R.string.key_activity_d_tile_class_name, R.string.key_activity_d_tile_subtitle},
            {R.string.activity_e_tile_label, R.string.key_component_activity_e_tile, R.string.key_activity_e_tile_pick_preference,
                    R.string.key_activity_e_tile_package, R.string.key_activity_e_tile_class_name, R.string.key_activity_e_tile_subtitle}
    };

    /**
     * Each row has six entries. The parent reads indexes 0 to 3 and the last one, so the subtitle
     * key must stay last to be shown as the summary.
     */
    public ActivitiesTileFragment() {
        super(new Class<?>[]{ActivityATile.class, ActivityBTile.class, ActivityCTile.class, ActivityDTile.class,
                ActivityETile.class}, ACTIVITY_SLOTS);
    }

    @Override
    void storePick(int[] slot, ResolveInfo resolveInfo, SharedPreferences.Editor editor) {
        // The parent writes the package under slot[3] into the same editor, so all three values
        // are applied together.
        super.storePick(slot, resolveInfo, editor);
        // activityInfo.name is the picked activity's class name, which together with the package
        // names one component rather than only an app.
        editor.putString(getString(slot[4]), resolveInfo.activityInfo.name);
        // The label is read once at pick time, so it shows the name the activity had when it was
        // chosen.
        editor.putString(getString(slot[5]), resolveInfo.loadLabel(getContext().getPackageManager()).toString());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.activities_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        // Sets the tile constant this screen uses in place of the parent's applications constant.
        tileConstant = getString(R.string.constant_activities_tile);
    }
}
