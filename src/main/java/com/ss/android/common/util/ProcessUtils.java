/*
 * Finds the current process's name by matching its pid against the running app processes and
 * caches it in one static field. It then compares that name with the package name to tell the main
 * process from the ":push" one.
 */
package com.ss.android.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Which of the app's processes the code runs in. The push services run in the process named
 * "<package>:push".
 */
public class ProcessUtils {
    private static String sProcessName;

    public static boolean isMainProcess(Context context) {
        String name = getProcessName(context);
        // An unknown name counts as the main process, so main-process setup still runs when the
        // lookup fails.
        return name == null || name.equals(context.getPackageName());
    }

    public static boolean isPushProcess(Context context) {
        String name = getProcessName(context);
        return name != null && name.endsWith(":push");
    }

    private static synchronized String getProcessName(Context context) {
        // Only a found name is cached, so a failed lookup is tried again on the next call.
        // synchronized keeps concurrent first calls from racing on the field.
        if (sProcessName == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        sProcessName = info.processName;
                        break;
                    }
                }
            }
        }
        return sProcessName;
    }
}
