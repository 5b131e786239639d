/*
 * Runs a shell command as root by starting su -c in a child process. su is looked up only at fixed
 * system paths, and only on a system that has /system/build.prop. run locates su again on every
 * call, drains the merged output and reports success only on exit code 0. hasRootAccess and
 * runCommand are thin wrappers over it, and failures never throw: they are logged and become
 * false.
 */
package com.solnorio.quick.settings.tilet.utils;

import android.util.Log;

import java.io.File;

/**
 * <p>
 * Runs commands as root through Android's su binary. Only the absolute paths where Android
 * installs su are tried, never a su found on the PATH.
 * </p>
 */
public final class RootShell {

    /**
     * The places of Android's su binary.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    /**
     * Not instantiable.
     */
    private RootShell() {
    }

    /**
     * Returns the path of the su binary.
     *
     * @return the first executable su of {@link #SU_PATHS}, or null if there is none or this is no
     * Android system (a build host's /sbin may lead to its own su).
     */
    private static String findSu() {
        // When /system/build.prop is absent, the loop runs over an empty array and falls through
        // to null. Otherwise the paths are tried in the listed order and the first executable one
        // wins.
        for (String path : new File("/system/build.prop").exists() ? SU_PATHS : new String[0]) {
            if (new File(path).canExecute()) {
                return path;
            }
        }
        return null;
    }

    /**
     * Runs the command as root and waits for it.
     *
     * @param command the shell command.
     * @return true, if su ran it and it exited with 0, otherwise false.
     */
    private static boolean run(String command) {
        String su = findSu();
        if (su == null) {
            return false;
        }
        try {
            // su receives the whole command as the single argument after -c, so its shell parses
            // pipes and quoting. stderr is merged into stdout, so only one stream must be drained.
            Process process = new ProcessBuilder(su, "-c", command).redirectErrorStream(true).start();
            // Closing stdin gives the command end of input at once, so a command that reads input
            // does not wait.
            process.getOutputStream().close();
            while (process.getInputStream().read() != -1) {
                // Drained so that the command never blocks on a full pipe.
            }
            // Any exit code other than 0 counts as failure. So does an exception from start, read
            // or waitFor, which the catch below turns into false.
            return process.waitFor() == 0;
        } catch (Exception ex) {
            // Some exceptions have a null message, so the exception's toString is logged instead.
            Log.w(RootShell.class.getSimpleName(), ex.getMessage() != null ? ex.getMessage() : ex.toString());
            return false;
        }
    }

    /**
     * Checks whether su exists and grants root.
     *
     * @return true, if root access is granted, otherwise false.
     */
    public static boolean hasRootAccess() {
        // grep -qx exits 0 only when id -u prints exactly 0. A su that runs but does not grant uid
        // 0 therefore reports false.
        return run("id -u | grep -qx 0");
    }

    /**
     * Runs the command as root.
     *
     * @param command the shell command.
     */
    public static void runCommand(String command) {
        // The command text itself is logged on failure; nothing is returned to the caller.
        if (!run(command)) {
            Log.w(RootShell.class.getSimpleName(), "Failed: " + command);
        }
    }

}
