/*
 * Maps a Bundle to one dialog instance. The factory holds a context and a dismiss listener fixed
 * at build time. It reads every resource entry of the bundle up front, then switches on the kind
 * entry to call the matching constructor, passing only the entries that kind uses. Bundle keys are
 * the strings of key resources, so the code that fills the bundle must use the same getString
 * keys.
 */
package com.solnorio.quick.settings.tilet.dialog;

import android.content.Context;
import android.os.Bundle;

import com.solnorio.quick.settings.tilet.R;

/**
 * Builds the tile dialogs from a {@link Bundle}: its entry under
 * R.string.tiles_dialog_fragment_bundle_dialog names the kind by a string resource id, and the
 * header text, header image, message and tile constant entries are handed to that kind.
 */
public class DialogFactory {

    /**
     * Told when a dialog is dismissed.
     */
    public interface DismissListener {

        /**
         * Called when the dialog is dismissed.
         */
        void onDismiss();
    }

    /**
     * Every dialog this factory creates is built with this context.
     */
    private final Context context;
    private final DismissListener dismissListener;

    /**
     * Copies the builder's values once; changing the builder later does not change this factory.
     */
    private DialogFactory(Builder builder) {
        this.context = builder.context;
        this.dismissListener = builder.dismissListener;
    }

    /**
     * Creates the dialog the bundle names.
     *
     * @param bundle the dialog kind and its resource entries.
     * @return the dialog, or null for an unknown kind.
     */
    public TilesDialog createDialog(Bundle bundle) {
        // Entries are read before the switch. A missing entry reads as 0, which TilesDialog treats
        // as leaving that part out.
        int headerText = getInt(bundle, R.string.tiles_dialog_fragment_bundle_dialog_header_text_view_resources);
        int headerImage = getInt(bundle, R.string.tiles_dialog_fragment_bundle_dialog_header_image_view_resources);
        int message = getInt(bundle, R.string.tiles_dialog_fragment_bundle_dialog_message_resources);
        int tileConstant = getInt(bundle, R.string.tiles_dialog_fragment_bundle_dialog_tile_constant);
        // The kind is a resource id stored as an int. A missing kind reads as 0 and falls to
        // default.
        switch (getInt(bundle, R.string.tiles_dialog_fragment_bundle_dialog)) {
            case R.string.tiles_dialog_fragment_bundle_dialog_resolve_activity:
                return new ResolveActivityDialog(context, headerText, dismissListener);
            case R.string.tiles_dialog_fragment_bundle_dialog_awareness:
                return new AwarenessDialog(context, headerText, headerImage, tileConstant, dismissListener);
            case R.string.tiles_dialog_fragment_bundle_dialog_open_settings:
                return new OpenSettingsDialog(context, headerText, headerImage, message, tileConstant, dismissListener);
            case R.string.tiles_dialog_fragment_bundle_dialog_tile_alert:
                return new TileAlertDialog(context, headerText, headerImage, message, dismissListener);
            case R.string.tiles_dialog_fragment_bundle_dialog_brightness:
                return new BrightnessDialog(context, dismissListener);
            case R.string.tiles_dialog_fragment_bundle_dialog_location_mode:
                return new LocationModeDialog(context, dismissListener);
            case R.string.tiles_dialog_fragment_bundle_dialog_power_dialog:
                return new PowerDialog(context, dismissListener);
            case R.string.tiles_dialog_fragment_bundle_dialog_reminder:
                return new ReminderDialog(context, dismissListener);
            case R.string.tiles_dialog_fragment_bundle_dialog_orientation_lock:
                return new OrientationLockDialog(context, dismissListener);
            default:
                // Callers get null for a kind outside this switch and must check for it before
                // showing.
                return null;
        }
    }

    private int getInt(Bundle bundle, int keyRes) {
        // Bundle.getInt also returns 0 for an entry stored under another type, so such an entry
        // reads as missing.
        return bundle.getInt(context.getString(keyRes));
    }

    /**
     * Builder of a {@link DialogFactory}.
     */
    public static class Builder {

        private final Context context;
        /**
         * Optional; if left null, the built dialogs tell no one when they are dismissed.
         */
        private DismissListener dismissListener;

        /**
         * @param context the context the dialogs are built with.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @param dismissListener told when a built dialog is dismissed.
         * @return this builder.
         */
        public Builder setDismissListener(DismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        /**
         * @return the factory.
         */
        public DialogFactory build() {
            // Passes itself so the private constructor can copy both fields.
            return new DialogFactory(this);
        }
    }
}
