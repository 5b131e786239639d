/*
 * Supplies slot D's resource ids to the fields of ShortcutTile: the key of the stored shortcut
 * uri, the key of its stored name and the label used by default. The icon hook is left empty.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import com.solnorio.quick.settings.tilet.R;

/**
 * Slot D of the shortcut tiles: fires the shortcut picked for it in the shortcuts screen.
 */
public class ShortcutDTile extends ShortcutTile {

    @Override
    protected void initIcon() {
        // Nothing to be done here, ShortcutTile draws one icon for every slot, but it must be a
        // concrete implementation nonetheless.
    }

    @Override
    protected void initUriKey() {
        // Slots A, B, C and E each set a key of their own, so every slot keeps a separate stored
        // shortcut.
        uriKeyRes = R.string.key_shortcut_d_tile_uri_string;
    }

    @Override
    protected void initLabelKey() {
        // The screen stores the shortcut's name as its extra string.
        labelKeyRes = R.string.key_shortcut_d_tile_extra_string;
        // ShortcutTile has no hook of its own for the default label, so it is set with the label
        // key.
        defaultLabelRes = R.string.shortcut_d_tile_label;
    }
}
