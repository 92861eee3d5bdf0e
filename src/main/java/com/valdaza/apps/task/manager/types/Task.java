/*
 * Holds one running process as reported by ActivityManager, together with data about it that is
 * loaded on demand: package info, label, icon, memory use, and the stat, statm, oom and status
 * records from ProcessInfo. The main constructor derives the package name, the boolean flags and
 * the ProcessType from the process entry and from optional service and task entries. The getters
 * load each missing value once and keep it in its field. getPackageInfo, loadIcon and loadLabel
 * query the package manager only while packageQueried is false, and each query sets it even when
 * it fails. Everything except icon, appInfo and packageQueried goes through a Parcel in one fixed
 * order.
 */
package com.valdaza.apps.task.manager.types;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Debug;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Formatter;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;
import com.valdaza.apps.task.manager.util.ProcessInfo;
import com.valdaza.apps.task.manager.util.ProcessInfo.StatInfo;
import com.valdaza.apps.task.manager.util.ProcessInfo.StatInfo.Stat;
import com.valdaza.apps.task.manager.util.ProcessInfo.StatmInfo;
import com.valdaza.apps.task.manager.util.ProcessKiller;

import base.apps.lib.appmanager.core.icons.IconCache;
import base.apps.lib.appmanager.core.icons.IconLoader;

import java.util.List;

public class Task implements Parcelable {

        public RunningAppProcessInfo processInfo;
        public ProcessType type;
        public boolean isService;
        public boolean isActive;
        public boolean isSystem;
        public boolean isChecked = false;
        public boolean isInBootList = false;
        public String packageName;
        public String processName;

        public RunningServiceInfo serviceInfo;
        public RunningTaskInfo taskInfo;
        private Drawable icon;
        private String label;
        private PackageInfo packageInfo;
        private Debug.MemoryInfo memoryInfo;
        private ProcessInfo.TaskInfo procInfo;
        private ProcessInfo.StatInfo.Stat stat;
        private ProcessInfo.StatmInfo.Statm statm;
        private ProcessInfo.OomPriority.OomInfo oomInfo;
        private ProcessInfo.ProcessStatus.Status procStatus;
        private AppInfo appInfo;
        /**
         * Marks that a package lookup was tried, whatever its outcome. A package that isn't
         * installed is therefore not looked up again by the lazy getters.
         */
        private boolean packageQueried = false;

        public static final Creator<Task> CREATOR =
                        new Creator<Task>() {

                                @Override
                                public Task createFromParcel(Parcel source) {
                                        Task info = new Task();
                                        // The class loader of ProcessInfo.TaskInfo is used for
                                        // every nested Parcelable, both framework types and this
                                        // app's types.
                                        ClassLoader loader = ProcessInfo.TaskInfo.class.getClassLoader();
                                        // Reads must follow writeToParcel's order field for field.
                                        // One mismatch shifts every later read.
                                        info.processInfo = source.readParcelable(loader);
                                        info.packageName = source.readString();
                                        info.processName = source.readString();
                                        info.type = source.readParcelable(loader);
                                        // Booleans travel as ints, with 1 for true and 0 for
                                        // false.
                                        info.isSystem = source.readInt() == 1;
                                        info.isActive = source.readInt() == 1;
                                        info.isService = source.readInt() == 1;
                                        info.isChecked = source.readInt() == 1;
                                        info.isInBootList = source.readInt() == 1;
                                        info.serviceInfo = source.readParcelable(loader);
                                        info.taskInfo = source.readParcelable(loader);
                                        info.memoryInfo = source.readParcelable(loader);
                                        info.label = source.readString();
                                        // packageQueried is not in the parcel and starts false, so
                                        // a restored Task asks the package manager again on its
                                        // first getPackageInfo, loadIcon or loadLabel call.
                                        info.packageInfo = source.readParcelable(loader);
                                        info.procInfo = source.readParcelable(loader);
                                        info.stat = source.readParcelable(loader);
                                        info.statm = source.readParcelable(loader);
                                        info.procStatus = source.readParcelable(loader);
                                        info.oomInfo = source.readParcelable(loader);
                                        return info;
                                }

                                @Override
                                public Task[] newArray(int size) {
                                        return new Task[size];
                                }
                        };

        /**
         * Leaves every field at its default, for CREATOR to fill in.
         */
        public Task() {}

        public Task(
                        RunningAppProcessInfo processInfo, RunningServiceInfo serviceInfo,
                        RunningTaskInfo taskInfo, List<String> bootList, boolean loadProcessInfo) {
                this.processInfo = processInfo;
                this.processName = processInfo.processName;
                // The package name is the text before the first colon. For example,
                // "com.example.app:remote" gives "com.example.app", and a name without a colon is
                // used whole.
                this.packageName = processInfo.processName.split(":")[0];
                this.serviceInfo = serviceInfo;
                this.taskInfo = taskInfo;
                this.isSystem = ProcessKiller.isSystemProcess(processInfo.processName);
                this.isService = serviceInfo != null;
                this.isActive = taskInfo != null;
                // The match is on the full process name, suffix included. "com.example.app:remote"
                // counts as listed only if that exact string is in bootList.
                this.isInBootList = bootList.contains(processName);

                // The process named "system" has no package of that name, so it is mapped to the
                // "android" package for lookups.
                if (processInfo.processName.equals("system"))
                        packageName = "android";

                // Precedence is system, then service, then active. A system process that also runs
                // a service is therefore typed System_Process.
                if (isSystem)
                        this.type = ProcessType.System_Process;
                else if (isService)
                        this.type = ProcessType.Service;
                else if (isActive)
                        this.type = ProcessType.Active_Application;
                else
                        this.type = ProcessType.Inactive_Application;

                // When false, the stat, statm, oom and status fields stay null until their getters
                // load them one by one.
                if (loadProcessInfo)
                        loadProcessInfo();
        }

        /**
         * Copies field references, so both Tasks share the same info objects. serviceInfo,
         * taskInfo and appInfo are not assigned here and stay null in the copy.
         */
        public Task(Task task) {
                this.processInfo = task.processInfo;
                this.packageName = task.packageName;
                this.processName = task.processName;
                this.type = task.type;
                this.isSystem = task.isSystem;
                this.isActive = task.isActive;
                this.isService = task.isService;
                this.isChecked = task.isChecked;
                this.isInBootList = task.isInBootList;
                this.memoryInfo = task.memoryInfo;
                this.label = task.label;
                this.icon = task.icon;
                this.packageInfo = task.packageInfo;
                this.procInfo = task.procInfo;
                this.stat = task.stat;
                this.statm = task.statm;
                this.oomInfo = task.oomInfo;
                this.procStatus = task.procStatus;
                this.packageQueried = task.packageQueried;
        }

        /**
         * Formats a content size to be in the form of bytes, kilobytes,
         * megabytes, etc
         * 
         * @param context
         *                context used for formatting
         * @param sizeBytes
         *                size in bytes to be formatted
         * @return value of sizeBytes as a formatted size in String form
         */
        public static String formatSize(Context context, long sizeBytes) {
                // Uses the short size format on ECLAIR and later, and the full format before that.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR ? Formatter.formatShortFileSize(
                                context, sizeBytes) : Formatter.formatFileSize(context, sizeBytes);
        }

        /**
         * Queries the package manager with the given flags and sets the app's
         * packageInfo object to the returned value
         * 
         * @param pm
         *                package manager
         * @param extraFlags
         *                flags passed to the package manager
         * @return app's packageInfo object
         */
        public PackageInfo loadPackageInfo(PackageManager pm, int extraFlags) {
                // The flag is set before the query, so a failed lookup counts as tried and
                // getPackageInfo won't repeat it.
                packageQueried = true;

                try {
                        // If the package is not found, the exception is swallowed and packageInfo
                        // keeps its earlier value, which may be null.
                        packageInfo = pm.getPackageInfo(packageName, extraFlags);
                } catch (NameNotFoundException e) {}

                return packageInfo;
        }

        public void loadStat() {
                // Reads the record for this process's pid. Any later change of pid isn't tracked.
                this.stat = StatInfo.read(processInfo.pid);
        }

        public void loadStatm() {
                this.statm = StatmInfo.read(processInfo.pid);
        }

        /**
         * @see ProcessInfo#getTaskInfo(RunningAppProcessInfo)
         */
        public void loadProcessInfo() {
                // One call fills all four records at once, replacing any values that were loaded
                // separately earlier.
                procInfo = ProcessInfo.getTaskInfo(processInfo);
                stat = procInfo.stat;
                statm = procInfo.statm;
                oomInfo = procInfo.oomInfo;
                procStatus = procInfo.status;
        }

        /**
         * Sets the app's isChecked field to the specified value
         * 
         * @param value
         *                isChecked true/false
         */
        public void setChecked(boolean value) {
                this.isChecked = value;
        }

        @Override
        public int describeContents() {
                return 0;
        }

        public AppInfo getAppInfo(PackageManager pm, int extraFlags) {
                // appInfo is only cached when package info exists. For an unknown package it stays
                // null, and because getPackageInfo doesn't query twice, later calls keep returning
                // null.
                if (appInfo == null) {
                        PackageInfo pkgInfo = getPackageInfo(pm, extraFlags);
                        if (pkgInfo != null)
                                appInfo = new AppInfo(pkgInfo);

                }

                return appInfo;
        }

        public String getCachedLabel() {
                return label;
        }

        /**
         * Loads and returns a label to be used with this Task
         * 
         * @see #loadLabel(PackageManager)
         * @param packageManager
         *                provided package manager for loading the label
         * @return label for this Task
         */
        public String getLabel(PackageManager packageManager) {
                // A null label means not yet loaded. loadLabel always sets a non-null value,
                // falling back to the process name.
                if (label == null)
                        loadLabel(packageManager);
                return label;
        }

        public Drawable getCachedIcon() {
                return icon;
        }

        /**
         * An Icon for this Task, loaded on first use
         * 
         * @see #loadIcon(Context)
         */
        public Drawable getIcon(Context context) {
                if (icon == null)
                        loadIcon(context);
                return icon;
        }

        public Debug.MemoryInfo getMemoryInfo(ActivityManager am) {
                if (memoryInfo == null) {
                        Debug.MemoryInfo[] memInfos = am
                                        .getProcessMemoryInfo(new int[] {processInfo.pid});
                        // Exactly one entry is expected for the single pid asked about. Any other
                        // answer leaves memoryInfo null, so the next call asks ActivityManager
                        // again.
                        if (memInfos != null && memInfos.length == 1)
                                this.memoryInfo = memInfos[0];
                }

                return memoryInfo;
        }

        public ProcessInfo.OomPriority.OomInfo getOomInfo() {
                if (oomInfo == null)
                        loadOomInfo();
                return oomInfo;
        }

        /**
         * Gets the packageInfo. Queries the package manager with the given
         * flags if packageInfo hasn't already been queried
         * 
         * @param pm
         *                packageManager
         * @param extraFlags
         *                flags passed to the package manager
         * @return app's packageInfo object
         */
        public PackageInfo getPackageInfo(PackageManager pm, int extraFlags) {
                if (!packageQueried)
                        loadPackageInfo(pm, extraFlags);
                return packageInfo;
        }

        public long getPrivateDirtyBytes(ActivityManager am) {
                long bytes = 0;
                Debug.MemoryInfo memInfo = getMemoryInfo(am);

                if (memInfo != null) {
                        // getTotalPrivateDirty reports kilobytes, so it is scaled to bytes. For
                        // example, 2048 kB gives 2,097,152 bytes.
                        bytes = memInfo.getTotalPrivateDirty() * 1024L;
                }

                return bytes;
        }

        public long getResidentBytes() {
                long bytes = 0;
                StatmInfo.Statm statm = getStatm();

                if (statm != null) {
                        // Returned as Statm reports it, or 0 when no statm record could be loaded.
                        bytes = statm.getResident();
                }

                return bytes;
        }

        public long getSharedBytes() {
                long bytes = 0;
                StatmInfo.Statm statm = getStatm();

                if (statm != null) {
                        bytes = statm.getShared();
                }

                return bytes;
        }

        public long getVirtualBytes() {
                long bytes = 0;
                StatmInfo.Statm statm = getStatm();

                if (statm != null) {
                        bytes = statm.getVirtual();
                }

                return bytes;
        }

        public Stat getStat() {
                // Loaded from the pid on first use and kept afterwards. loadProcessInfo can also
                // fill this field.
                if (stat == null)
                        loadStat();
                return stat;
        }

        public StatmInfo.Statm getStatm() {
                if (statm == null)
                        loadStatm();
                return statm;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
                // The write order here is the contract CREATOR reads back. Adding a field means
                // changing both places at the same position.
                dest.writeParcelable(processInfo, 0);
                dest.writeString(packageName);
                dest.writeString(processName);
                // ProcessType writes only its ordinal.
                dest.writeParcelable(type, 0);
                dest.writeInt(isSystem ? 1 : 0);
                dest.writeInt(isActive ? 1 : 0);
                dest.writeInt(isService ? 1 : 0);
                dest.writeInt(isChecked ? 1 : 0);
                dest.writeInt(isInBootList ? 1 : 0);
                dest.writeParcelable(serviceInfo, 0);
                dest.writeParcelable(taskInfo, 0);
                dest.writeParcelable(memoryInfo, 0);
                dest.writeString(label);
                dest.writeParcelable(packageInfo, 0);
                dest.writeParcelable(procInfo, 0);
                dest.writeParcelable(stat, 0);
                dest.writeParcelable(statm, 0);
                dest.writeParcelable(procStatus, 0);
                dest.writeParcelable(oomInfo, 0);
        }

        /**
         * Loads and returns an icon to be used with this Task. A cached icon
         * is used first, then the package's icon, else a default icon.
         * 
         * @param context
         *                context provided
         * @return Icon for this Task
         */
        public Drawable loadIcon(Context context) {
                // The shared icon cache is checked first. A hit skips the package lookup entirely.
                Drawable d = IconCache.INSTANCE.getIcon(context, packageName);

                if (d != null) {
                        icon = d;
                        return d;
                }

                if (!packageQueried) {
                        packageQueried = true;

                        try {
                                packageInfo =
                                                context.getPackageManager().getPackageInfo(
                                                                packageName, 0);
                        } catch (NameNotFoundException e) {}
                }

                // A process whose package can't be found, such as a bare daemon name, gets the
                // app's default task icon.
                if (packageInfo == null) {
                        icon = context.getResources().getDrawable(R.drawable.task_default_app_icon);
                } else {
                        icon =
                                        IconLoader.loadIcon(
                                                        context.getResources(),
                                                        context.getPackageManager(),
                                                        packageInfo.applicationInfo);
                }

                return icon;
        }

        /**
         * Gets a label for this Task; the process suffix after ':' is
         * appended to the app's label
         * 
         * @see #loadPackageInfo(PackageManager, int)
         * @param pm
         *                PackageManager to be used
         * @return label for this Task
         */
        public String loadLabel(PackageManager pm) {
                if (!packageQueried) {
                        packageQueried = true;

                        try {
                                packageInfo = pm.getPackageInfo(packageName, 0);
                        } catch (NameNotFoundException e) {}
                }

                if (packageInfo != null) {
                        // The app label gets the process suffix from the last colon onward. For
                        // example, label "Example" with process "com.example.app:remote" gives
                        // "Example:remote", and "a:b:c" appends ":c".
                        label = packageInfo.applicationInfo.loadLabel(pm).toString();
                        if (processName.contains(":"))
                                label += processName.substring(processName.lastIndexOf(":"));
                } else {
                        // Without package info, the full process name serves as the label.
                        label = processName;
                }

                return label;
        }

        public void loadOomInfo() {
                // Replaces any oom record set earlier by loadProcessInfo or by the parcel.
                oomInfo = ProcessInfo.OomPriority.getOomInfo(processInfo);
        }

}
