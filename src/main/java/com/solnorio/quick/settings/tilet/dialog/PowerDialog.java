/*
 * Lists five power actions and hands the shell command of the picked one to
 * TilesSuIntentService.startPowerAction. No row is checked, since no action is a current state.
 */
package com.solnorio.quick.settings.tilet.dialog;

import android.content.Context;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.utils.TilesSuIntentService;

import java.util.function.IntConsumer;

/**
 * Power dialog: the power actions PowerTile offers, each run with its command through
 * {@link TilesSuIntentService#startPowerAction(Context, String)}.
 */
public class PowerDialog extends TilesDialog {

    /**
     * The shell commands of the power actions, run as root; PowerTile runs the same constants.
     */
    public static final String COMMAND_REBOOT = "reboot";
    /**
     * Each constant is a whole command line passed as one string, arguments included.
     */
    public static final String COMMAND_REBOOT_RECOVERY = "reboot recovery";
    public static final String COMMAND_REBOOT_BOOTLOADER = "reboot bootloader";
    public static final String COMMAND_RESTART_USER_SPACE_SYSTEM = "am restart";
    public static final String COMMAND_POWER_OFF = "reboot -p";

    /**
     * The commands, in the order of the list.
     */
    private static final String[] COMMANDS = {COMMAND_REBOOT, COMMAND_REBOOT_RECOVERY, COMMAND_REBOOT_BOOTLOADER,
            COMMAND_RESTART_USER_SPACE_SYSTEM, COMMAND_POWER_OFF};

    /**
     * @param context         the context.
     * @param dismissListener told on dismiss.
     */
    public PowerDialog(final Context context, DialogFactory.DismissListener dismissListener) {
        super(context, R.string.power_tile_label, R.drawable.ic_power_settings_new_white_24dp, 0, dismissListener);
        // The labels are in COMMANDS order: row 0 runs "reboot" and row 4 runs "reboot -p".
        setList(new CharSequence[]{context.getText(R.string.power_tile_action_reboot),
                context.getText(R.string.power_tile_action_reboot_recovery),
                context.getText(R.string.power_tile_action_reboot_bootloader),
                context.getText(R.string.power_tile_action_restart_user_space_system),
                context.getText(R.string.power_tile_action_power_off)}, -1, new IntConsumer() {
            @Override
            public void accept(int position) {
                // The command starts as soon as it is picked; this dialog has no confirmation
                // step.
                TilesSuIntentService.startPowerAction(context, COMMANDS[position]);
            }
        });
    }
}
