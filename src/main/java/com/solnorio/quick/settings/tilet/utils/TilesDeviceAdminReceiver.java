/*
 * Tells the user when this app's device administrator status changes: a short toast when admin
 * rights are granted or removed, and a warning text that the system shows when the user asks to
 * revoke them.
 */
package com.solnorio.quick.settings.tilet.utils;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solnorio.quick.settings.tilet.R;

/**
 * <p>
 * A {@link DeviceAdminReceiver} subclass to get device admin status.
 * </p>
 */
public class TilesDeviceAdminReceiver extends DeviceAdminReceiver {

    /**
     * Called when this application is approved to be a device administrator.
     *
     * @param context the context.
     * @param intent  the intent.
     */
    @Override
    public void onEnabled(Context context, Intent intent) {
        // Receiver callbacks run on the main thread, so the toast can be shown directly without
        // posting to a Handler.
        Toast.makeText(context, context.getResources().getString(R.string.device_admin_activated), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when this application is no longer the device administrator.
     *
     * @param context the context.
     * @param intent  the intent.
     */
    @Override
    public void onDisabled(Context context, Intent intent) {
        Toast.makeText(context, context.getResources().getString(R.string.device_admin_deactivated), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when a user has invoked the system's "revoke device administration status" UI.
     *
     * @param context the context.
     * @param intent  the intent.
     * @return the warning message.
     */
    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The system shows the returned text to the user in its confirmation before deactivation
        // goes ahead.
        return context.getString(R.string.device_admin_receiver_status_deactivated_warning);
    }

}
