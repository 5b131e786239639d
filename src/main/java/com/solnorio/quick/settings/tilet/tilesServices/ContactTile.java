package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.service.quicksettings.Tile;
import android.text.TextUtils;

import com.solnorio.quick.settings.tilet.R;

/**
 * Tile that opens a contact whose lookup key is stored in preferences, with an optional custom
 * label stored under a second key.
 */
public abstract class ContactTile extends BaseTileService {

    /**
     * The current default tile label resources id
     */
    int defaultLabelRes;

    /**
     * The current label key resources id
     */
    int labelKeyRes;

    /**
     * The current contact key resources id
     */
    int contactKeyRes;

    /**
     * This opens the contact searching it by the {@link Uri} given from settings,
     * if an exception occurred while opening it, the dialog for opening the
     * settings will appear
     */
    private void openContact() {
        // The stored string is appended to the contacts lookup URI as its last path segment. This
        // is reached only from onClick after getContactUri returned non-null.
        final Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, getContactUri());
        try {
            startIntentSafely(new Intent(Intent.ACTION_VIEW, contactUri));
        } catch (final Exception pException) {
            // Any failure to open the contact sends the user to settings to pick a contact again.
            showOpenSettingsDialog(defaultLabelRes, R.drawable.animated_account_circle_white_24dp,
                    R.string.contacts_tile_exception_alert_dialog_message, R.string.constant_contacts_tile);
        }
    }

    /**
     * Gets the contact uri String from {@link PreferenceManager#getDefaultSharedPreferences(Context)}
     * with a key of {@link #contactKeyRes}
     *
     * @return The contact uri string
     */
    private String getContactUri() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String contactString = preferences.getString(getString(contactKeyRes), null);
        // Null and empty both mean no contact is selected, so onClick shows the settings dialog
        // instead.
        if ((contactString == null) || (TextUtils.isEmpty(contactString))) {
            return null;
        } else {
            return contactString;
        }
    }

    /**
     * Gets the tile label from {@link PreferenceManager#getDefaultSharedPreferences(Context)}
     * with a key of {@link #labelKeyRes}
     *
     * @return The tile label string
     */
    private String getLabel() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String labelString = preferences.getString(getString(labelKeyRes), null);
        // Null here makes refreshTile use the default label.
        if ((labelString == null) || (TextUtils.isEmpty(labelString))) {
            return null;
        } else {
            return labelString;
        }
    }

    /**
     * This inits the key for the SharedPreferences key for getting
     * the contact uri, so it will be saved in {@link #contactKeyRes}
     */
    protected abstract void initContactKey();

    /**
     * This inits the key for the SharedPreferences key for getting
     * the tile label, so it will be saved in {@link #labelKeyRes}
     */
    protected abstract void initLabelKey();

    /**
     * This inits the tile icon
     */
    protected abstract void initIcon();

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            final Tile tile = getQsTile();
            tile.setState(Tile.STATE_ACTIVE);
            tile.setLabel(getLabel() != null ? getLabel() : getString(defaultLabelRes));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_account_circle_white_24dp));
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // The key is read again on each click, so a contact chosen in settings needs no restart.
        if (getContactUri() != null) {
            openContact();
        } else {
            showOpenSettingsDialog(defaultLabelRes, R.drawable.animated_account_circle_white_24dp,
                    R.string.contacts_tile_no_contact_selected_alert_dialog_message, R.string.constant_contacts_tile);
        }
        super.onClick();
    }

    @Override
    public void onCreate() {
        // The key resource ids must be set before any refresh reads preferences with them, so they
        // are set ahead of super.onCreate.
        initContactKey();
        initLabelKey();
        initIcon();
        super.onCreate();
    }
}
