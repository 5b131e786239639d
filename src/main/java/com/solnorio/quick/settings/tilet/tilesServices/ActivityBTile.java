/*
 * Fills in slot B's fields for ActivityTile: a fixed default label resource, an icon resource of
 * -1, and four strings read from the shared preferences. Each string uses slot B's own key, so the
 * five slot classes never read each other's picks.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import com.solnorio.quick.settings.tilet.R;

/**
 * Slot B of the activity tiles: starts the activity picked for it in the activities screen.
 */
public class ActivityBTile extends ActivityTile {

    @Override
    protected void initLabel() {
        defaultLabelRes = R.string.activity_b_tile_label;
    }

    @Override
    protected void initIcon() {
        // The activities screen stores no icon, so the default one is drawn.
        iconRes = -1;
    }

    @Override
    protected void initPackage() {
        // Each lookup defaults to null, so a slot with nothing stored leaves all four strings
        // null.
        packageName = preferences.getString(getString(R.string.key_activity_b_tile_package), null);
    }

    @Override
    protected void initClassName() {
        className = preferences.getString(getString(R.string.key_activity_b_tile_class_name), null);
    }

    @Override
    protected void initSubtitle() {
        subtitle = preferences.getString(getString(R.string.key_activity_b_tile_subtitle), null);
    }

    @Override
    protected void initCustomLabel() {
        customLabel = preferences.getString(getString(R.string.key_activity_b_tile_custom_label), null);
    }
}
