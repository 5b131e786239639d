/*
 * Collects free text in an edit field and, on Remind, hands it to TilesNotificationIntentService
 * as a text notification; Cancel discards it.
 */
package com.solnorio.quick.settings.tilet.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.notifications.TilesNotificationIntentService;

/**
 * Reminder dialog: the text typed in becomes a reminder notification.
 */
public class ReminderDialog extends TilesDialog {

    /**
     * @param context         the context.
     * @param dismissListener told on dismiss.
     */
    public ReminderDialog(final Context context, DialogFactory.DismissListener dismissListener) {
        super(context, R.string.reminder_tile_label, R.drawable.ic_reminder_white_24dp, 0, dismissListener);
        final EditText text = setContent(R.layout.dialog_reminder).findViewById(R.id.dialog_reminder_text);
        addButton(BUTTON_NEGATIVE, android.R.string.cancel, null);
        addButton(BUTTON_POSITIVE, R.string.dialog_reminder_remind, new Runnable() {
            @Override
            public void run() {
                // An empty text makes no notification.
                if (!TextUtils.isEmpty(text.getText())) {
                    // The int argument is the clock cast to int. Only the low 32 bits are kept, so
                    // it may be negative, and each click takes a value from the current time.
                    TilesNotificationIntentService.showTextNotification(context, (int) System.currentTimeMillis(),
                            text.getText().toString());
                }
            }
        });
    }
}
