/*
 * Gives the ContactTile base slot C's keys: the preference holding the picked contact's lookup
 * key, the one holding its display name, and the fallback label. initIcon stays empty.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import com.solnorio.quick.settings.tilet.R;

/**
 * Slot C of the contact tiles: opens the contact picked for it in the contacts screen.
 */
public class ContactCTile extends ContactTile {

    @Override
    protected void initContactKey() {
        // Each slot needs its own keys, or two tiles would read one stored contact.
        contactKeyRes = R.string.key_contact_c_tile_lookup_key_string;
    }

    @Override
    protected void initLabelKey() {
        labelKeyRes = R.string.key_contact_c_tile_display_name_string;
        // ContactTile has no hook of its own for the default label, so it is set with the label key.
        defaultLabelRes = R.string.contact_c_tile_label;
    }

    @Override
    protected void initIcon() {
        // Nothing to be done here, ContactTile draws one icon for every slot, but it must be a
        // concrete implementation nonetheless.
    }
}
