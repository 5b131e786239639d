/*
 * Subclasses configure themselves in their constructors through three helpers. addButton adds
 * buttons with optional actions, setContent sets an inflated custom view, and setList builds a
 * list on that view whose clicks run an action and then dismiss. openTileSettings links dialogs
 * back to the settings activity. Every dismissal, by button, list pick or otherwise, reaches the
 * one optional DismissListener registered here.
 */
package com.solnorio.quick.settings.tilet.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solnorio.quick.settings.tilet.MainActivity;
import com.solnorio.quick.settings.tilet.R;

import java.util.function.IntConsumer;

/**
 * Common base of the dialogs: an {@link AlertDialog} with a header (text and image), a message,
 * buttons and an optional content view. It carries its own dialog theme, so tiles can build it
 * from the application context and hand it to {@link android.service.quicksettings.TileService#showDialog}.
 */
public class TilesDialog extends AlertDialog {

    /**
     * Builds the dialog; a resource id of 0 leaves that part out.
     *
     * @param context         the context, an application context too.
     * @param headerTextRes   the header text string resource, or 0.
     * @param headerImageRes  the header image drawable resource, or 0.
     * @param messageRes      the message string resource, or 0.
     * @param dismissListener told when the dialog is dismissed, may be null.
     */
    public TilesDialog(Context context, int headerTextRes, int headerImageRes, int messageRes,
                       final DialogFactory.DismissListener dismissListener) {
        // Because the theme id is passed here, the dialog's look does not depend on the context's
        // own theme.
        super(context, android.R.style.Theme_DeviceDefault_Dialog_Alert);
        if (headerTextRes != 0) {
            setTitle(headerTextRes);
        }
        // Called even for 0, unlike title and message.
        setIcon(headerImageRes);
        if (messageRes != 0) {
            setMessage(getContext().getText(messageRes));
        }
        // The listener is set on the dialog itself, so buttons, list picks and direct dismiss()
        // calls all end here.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // With a null listener, dismissal tells no one.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    /**
     * Adds a button; every button dismisses the dialog after its action.
     *
     * @param whichButton {@link #BUTTON_POSITIVE}, {@link #BUTTON_NEGATIVE} or {@link #BUTTON_NEUTRAL}.
     * @param textRes     the button text string resource.
     * @param action      run on click, may be null.
     */
    void addButton(int whichButton, int textRes, final Runnable action) {
        // Setting the same whichButton again replaces the earlier button, so a dialog has at most
        // one positive, one negative and one neutral button.
        setButton(whichButton, getContext().getText(textRes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    /**
     * Inflates a layout as the dialog content.
     *
     * @param layoutRes the layout resource.
     * @return the inflated view, to look its children up in.
     */
    View setContent(int layoutRes) {
        // Inflated with no parent, so layout parameters on the root of the layout are not applied.
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, null);
        // A later setContent or setList replaces this view; the dialog holds one content view.
        setView(view);
        return view;
    }

    /**
     * Shows a list of choices; a pick runs the action with its position and dismisses the dialog.
     *
     * @param items   the choices.
     * @param checked the position of the current choice, or -1 for a plain list.
     * @param action  run with the picked position.
     */
    void setList(CharSequence[] items, int checked, final IntConsumer action) {
        // The root of R.layout.dialog_list must be a ListView, or this cast throws
        // ClassCastException.
        ListView listView = (ListView) setContent(R.layout.dialog_list);
        // A negative checked value gives plain rows; otherwise the rows are single-choice rows
        // with a radio mark.
        listView.setAdapter(new ArrayAdapter<>(getContext(), checked < 0 ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_single_choice, items));
        // Example: checked 3 marks the fourth row when the dialog opens.
        if (checked >= 0) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setItemChecked(checked, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The action runs before dismiss, so its work starts before the DismissListener is
                // told.
                action.accept(position);
                dismiss();
            }
        });
    }

    /**
     * Opens the settings screen of a tile: {@link MainActivity} with the tile constant.
     *
     * @param tileConstantRes the tile constant string resource, e.g. R.string.constant_maps_tile.
     */
    void openTileSettings(int tileConstantRes) {
        // NEW_TASK lets an application context start the activity. CLEAR_TASK removes any existing
        // settings task, so MainActivity is created fresh with no saved state and its onCreate
        // reads this extra.
        getContext().startActivity(new Intent(getContext(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra(getContext().getString(R.string.constant_tile), getContext().getString(tileConstantRes)));
    }
}
