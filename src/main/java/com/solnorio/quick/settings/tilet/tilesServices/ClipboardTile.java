/*
 * Reads the first item of the primary clip as text to label the tile and mark it active. A click
 * clears the clipboard and refreshes. From Android 9 it uses clearPrimaryClip; before that it
 * replaces the clip with empty plain text, which the refresh treats as empty.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.text.TextUtils;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that shows the start of the clipboard's text and clears the clipboard.
 */
public class ClipboardTile extends BaseTileService {

    /**
     * The most characters of the clipboard's text shown as the label.
     */
    private static final int LABEL_LENGTH = 20;

    private ClipboardManager getClipboardManager() {
        return (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tileClipboard = getQsTile();
            ClipData clip = getClipboardManager().getPrimaryClip();
            // Null when the clipboard is empty or, from Android 10, hidden from this app.
            CharSequence text = clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).coerceToText(this) : null;
            tileClipboard.setLabel(TextUtils.isEmpty(text) ? getString(R.string.clipboard_tile_label) :
                    text.subSequence(0, Math.min(text.length(), LABEL_LENGTH)));
            tileClipboard.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_clipboard_white_24dp));
            // Active only while there is non-empty text, the same test the label uses.
            tileClipboard.setState(TextUtils.isEmpty(text) ? Tile.STATE_INACTIVE : Tile.STATE_ACTIVE);
            tileClipboard.updateTile();
        }
    }

    @Override
    public void onClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getClipboardManager().clearPrimaryClip();
        } else {
            // An empty string makes TextUtils.isEmpty true on the next refresh, so the tile turns
            // inactive just as it does after clearPrimaryClip.
            getClipboardManager().setPrimaryClip(ClipData.newPlainText(null, ""));
        }
        refreshTile();
        super.onClick();
    }
}
