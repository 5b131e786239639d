/*
 * Reads the system font scale from Settings.System, shows it as a percentage in the label, and on
 * each click writes the next entry of a fixed scale table. The write depends on the
 * modify-system-settings grant; without it a click only opens the settings dialog. After a write,
 * refreshTile reads the value back, so the label shows what the system actually stored.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that steps the system font scale through small, default, large and largest.
 */
public class FontSizeTile extends BaseTileService {

    /**
     * The font scales a click steps through, in order.
     */
    private static final float[] FONT_SCALES = {0.85f, 1.0f, 1.15f, 1.3f};

    private float getFontScale() {
        // An unset value reads as 1.0, the default scale.
        return Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
    }

    /**
     * The first scale larger than the current one, or the smallest after the largest.
     */
    private float getNextFontScale() {
        // Trace: with 1.0 stored, 0.85 and 1.0 are not above 1.01, so 1.15 is returned; a custom
        // 1.2 jumps to 1.3; with 1.3 stored nothing is above 1.31 and the loop falls through.
        for (float fontScale : FONT_SCALES) {
            // The margin absorbs float rounding of the stored value.
            if (fontScale > getFontScale() + 0.01f) {
                return fontScale;
            }
        }
        // Wrapping to the smallest entry makes repeated clicks go round the table forever.
        return FONT_SCALES[0];
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            // Rounding gives whole percentages: 1.15 × 100 shows as 115 even if the float product
            // is slightly below it.
            tile.setLabel(getString(R.string.font_size_tile_formatted_label, Math.round(getFontScale() * 100)));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_font_size_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Writing system settings needs the modify-system-settings grant, which its screen offers.
        if (Settings.System.canWrite(this)) {
            Settings.System.putFloat(getContentResolver(), Settings.System.FONT_SCALE, getNextFontScale());
            refreshTile();
        } else {
            showOpenSettingsDialog(R.string.font_size_tile_label, R.drawable.animated_font_size_white_24dp,
                    R.string.font_size_tile_alert_dialog_message, R.string.constant_font_size_tile);
        }
        super.onClick();
    }
}
