/*
 * Gives the AppTile base its slot D settings: initLabel stores slot D's default label and the
 * preference key that holds its picked package, and initIcon is left empty.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import com.solnorio.quick.settings.tilet.R;

/**
 * Slot D of the application tiles: launches the app picked for it in the applications screen.
 */
public class ApplicationDTile extends AppTile {

    @Override
    protected void initIcon() {
        // Nothing to be done here, AppTile draws one icon for every slot, but it must be a concrete
        // implementation nonetheless.
    }

    @Override
    protected void initLabel() {
        // Each slot needs its own key, or two tiles would read one stored package.
        defaultLabelRes = R.string.application_d_tile_label;
        // AppTile has no hook of its own for the package key, so it is set with the label.
        packageKeyRes = R.string.key_application_d_tile_package;
    }
}
