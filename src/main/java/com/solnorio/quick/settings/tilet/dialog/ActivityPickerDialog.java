/*
 * Builds a picker dialog from the package manager's answer to an intent. The matching activities
 * are sorted by display name, and their labels fill a plain list in the same order. A tapped
 * position is mapped back to its ResolveInfo before the listener is told, and the inherited list
 * handling then dismisses the dialog.
 */
package com.solnorio.quick.settings.tilet.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * Lists the activities that answer an intent; a pick is handed to an
 * {@link OnActivityPickedListener} and dismisses the dialog.
 */
public class ActivityPickerDialog extends TilesDialog {

    /**
     * Told which activity was picked.
     */
    public interface OnActivityPickedListener {

        /**
         * @param resolveInfo the picked activity.
         */
        void onActivityPicked(ResolveInfo resolveInfo);
    }

    /**
     * Lists the activities that create shortcuts ({@link Intent#ACTION_CREATE_SHORTCUT}).
     *
     * @param context          the context.
     * @param headerTextRes    the header text string resource.
     * @param dismissListener  told on dismiss.
     * @param onActivityPicked told of the pick.
     */
    public ActivityPickerDialog(Context context, int headerTextRes, DialogFactory.DismissListener dismissListener,
                                OnActivityPickedListener onActivityPicked) {
        // Delegates to the general constructor with a shortcut-creation intent as the query.
        this(context, headerTextRes, new Intent(Intent.ACTION_CREATE_SHORTCUT), dismissListener, onActivityPicked);
    }

    /**
     * Lists the activities that answer an intent, e.g. launcher activities for
     * {@code new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)}.
     *
     * @param context          the context.
     * @param headerTextRes    the header text string resource.
     * @param intent           the intent to query.
     * @param dismissListener  told on dismiss.
     * @param onActivityPicked told of the pick.
     */
    public ActivityPickerDialog(Context context, int headerTextRes, Intent intent,
                                DialogFactory.DismissListener dismissListener,
                                final OnActivityPickedListener onActivityPicked) {
        super(context, headerTextRes, 0, 0, dismissListener);
        PackageManager packageManager = context.getPackageManager();
        // The sort below works on this new list, not on the one the package manager returned. No
        // matches give an empty list and a dialog with only Cancel.
        final List<ResolveInfo> activities = new ArrayList<>(packageManager.queryIntentActivities(intent, 0));
        Collections.sort(activities, new ResolveInfo.DisplayNameComparator(packageManager));
        // labels[i] is the label of activities.get(i), so one list position indexes both.
        CharSequence[] labels = new CharSequence[activities.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = activities.get(i).loadLabel(packageManager);
        }
        // -1 asks for a plain list with no checked item.
        setList(labels, -1, new IntConsumer() {
            @Override
            public void accept(int position) {
                // activities is the sorted list, so the position picks the same entry whose label
                // was shown.
                onActivityPicked.onActivityPicked(activities.get(position));
            }
        });
        // With a null action, Cancel only closes the dialog.
        addButton(BUTTON_NEGATIVE, android.R.string.cancel, null);
    }
}
