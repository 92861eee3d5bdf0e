/*
 * Starts TaskManagerService with the boot action once the boot broadcast arrives, and turns this
 * receiver on or off in the package manager depending on whether the shared preferences ask for
 * any boot-time work. updateReceiverState reads the default shared preferences and passes the
 * answer from hasBootTasks to setReceiverEnabled. setReceiverEnabled writes a new component state
 * only when it differs from the wanted one.
 */
package com.valdaza.apps.task.manager.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valdaza.apps.task.manager.service.TaskManagerService;
import com.valdaza.apps.task.manager.util.AppSettings;

public class BootReceiver extends BroadcastReceiver {

        /**
         * Whether minfree values or packages to kill are set up for boot.
         */
        public static boolean hasBootTasks(final SharedPreferences prefs) {
                // Applying minfree at boot is enough to count as a boot task on its own. The boot
                // kill list is only read when this flag is false or missing, since the default is
                // false.
                if (prefs.getBoolean("apply_minfree_atboot", false)) {
                        return true;
                }

                return new AppSettings(prefs).getBootKillList().size() > 0;
        }

        public static void setReceiverEnabled(final Context context, final boolean enabled) {
                final PackageManager pm = context.getPackageManager();
                final ComponentName bootReceiver = new ComponentName(context, BootReceiver.class);
                // Only the explicit ENABLED state counts as enabled. A receiver still in the
                // manifest's DEFAULT state reads as not enabled, so asking to enable it writes
                // ENABLED, while asking to disable it writes nothing and leaves DEFAULT in place.
                final boolean isEnabled = pm.getComponentEnabledSetting(bootReceiver) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;

                if (!isEnabled && enabled) {
                        // DONT_KILL_APP keeps the running app process alive while the component
                        // state changes.
                        pm.setComponentEnabledSetting(bootReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else if (isEnabled && !enabled) {
                        pm.setComponentEnabledSetting(bootReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
        }

        /**
         * Enables this receiver only when there is something to do at boot.
         */
        public static void updateReceiverState(Context context) {
                BootReceiver.setReceiverEnabled(context, BootReceiver.hasBootTasks(PreferenceManager.getDefaultSharedPreferences(context)));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
                Log.i("TaskManager::BootReceiver", "Received boot complete");

                // Create a new Intent targeted for the TaskManagerService
                Intent startServiceIntent = new Intent(context, TaskManagerService.class);
                // TaskManagerService.handleCommand compares against this exact action string. Any
                // other action starts the service without running the boot tasks.
                startServiceIntent.setAction("com.valdaza.apps.task.manager.intent.action.BOOT");
                // Start the TaskManagerService
                context.startService(startServiceIntent);
        }
}
