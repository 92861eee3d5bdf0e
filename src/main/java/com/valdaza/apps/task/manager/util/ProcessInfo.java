/*
 * Turns a process's /proc files into Parcelable holders that can travel in a Parcel. Each reader
 * goes through read, which loads a whole file as trimmed UTF-8 text, and then parses that text,
 * passing any null on. getTaskInfo runs all four readers for one pid and groups their results in
 * TaskInfo, where each field may be null on its own.
 */
package com.valdaza.apps.task.manager.util;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Readers of a process's files under /proc/&lt;pid&gt;: stat, statm, status and its out-of-memory
 * priority. A reader returns null when the file cannot be read (the process is gone, or it is not
 * this app's to read).
 */
public class ProcessInfo {

    /** Size of a memory page, the unit of /proc/&lt;pid&gt;/statm. */
    public static final long PAGE_SIZE = 4096;

    /**
     * The path is built from the pid, as in "/proc/123/stat". trim drops the trailing newline,
     * which the stat parsing and Integer.parseInt depend on. RuntimeException is caught as well as
     * IOException, so any failure while reading becomes null.
     */
    static String read(int pid, String name) {
        try {
            return new String(Files.readAllBytes(new File("/proc/" + pid + "/" + name).toPath()),
                    StandardCharsets.UTF_8).trim();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Everything /proc holds about one process, read at once. */
    public static TaskInfo getTaskInfo(RunningAppProcessInfo processInfo) {
        // The files are read one after another, so the four parts are not one snapshot. A process
        // that exits partway through leaves only the later parts null.
        TaskInfo info = new TaskInfo();
        info.stat = StatInfo.read(processInfo.pid);
        info.statm = StatmInfo.read(processInfo.pid);
        info.oomInfo = OomPriority.getOomInfo(processInfo);
        info.status = ProcessStatus.read(processInfo.pid);
        return info;
    }

    public static class TaskInfo implements Parcelable {
        public StatInfo.Stat stat;
        public StatmInfo.Statm statm;
        public OomPriority.OomInfo oomInfo;
        public ProcessStatus.Status status;

        public static final Creator<TaskInfo> CREATOR = new Creator<TaskInfo>() {
            @Override
            public TaskInfo createFromParcel(Parcel in) {
                // readParcelable needs a class loader that can find these nested classes in order
                // to rebuild them by name.
                ClassLoader loader = TaskInfo.class.getClassLoader();
                TaskInfo info = new TaskInfo();
                info.stat = in.readParcelable(loader);
                info.statm = in.readParcelable(loader);
                info.oomInfo = in.readParcelable(loader);
                info.status = in.readParcelable(loader);
                return info;
            }

            @Override
            public TaskInfo[] newArray(int size) {
                return new TaskInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable records the class name before each object and accepts null, so a
            // missing part reads back as null. The read order must match this write order.
            dest.writeParcelable(stat, 0);
            dest.writeParcelable(statm, 0);
            dest.writeParcelable(oomInfo, 0);
            dest.writeParcelable(status, 0);
        }
    }

    /** /proc/&lt;pid&gt;/stat: "pid (comm) state ppid ..." */
    public static class StatInfo {

        public static Stat read(int pid) {
            String line = ProcessInfo.read(pid, "stat");
            // Text with no closing parenthesis is not treated as a stat line.
            if (line == null || line.lastIndexOf(')') < 0) return null;
            // The command name may hold spaces and parentheses, so it ends at the last ')'.
            int close = line.lastIndexOf(')');
            Stat stat = new Stat();
            // The name starts after the first '('. For example, "123 (my (app)) S 1 ..." gives
            // comm "my (app)", fields[0] "S" and fields[1] "1".
            stat.comm = line.substring(line.indexOf('(') + 1, close);
            // fields[0] is the state, the third field of the stat line, so stat field n (counting
            // from 1) is fields[n - 3].
            stat.fields = line.substring(close + 1).trim().split("\\s+");
            return stat;
        }

        public static class Stat implements Parcelable {
            /** The command name, and the fields after it (state first). */
            public String comm;
            public String[] fields;

            public static final Creator<Stat> CREATOR = new Creator<Stat>() {
                @Override
                public Stat createFromParcel(Parcel in) {
                    Stat stat = new Stat();
                    stat.comm = in.readString();
                    stat.fields = in.createStringArray();
                    return stat;
                }

                @Override
                public Stat[] newArray(int size) {
                    return new Stat[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(comm);
                dest.writeStringArray(fields);
            }
        }
    }

    /** /proc/&lt;pid&gt;/statm: sizes in pages (virtual, resident, shared, ...). */
    public static class StatmInfo {

        public static Statm read(int pid) {
            String line = ProcessInfo.read(pid, "statm");
            if (line == null) return null;
            String[] fields = line.split("\\s+");
            // Only the first three numbers are kept (virtual, resident and shared pages); any
            // further fields are dropped.
            if (fields.length < 3) return null;
            Statm statm = new Statm();
            statm.pages = new long[] {
                    Long.parseLong(fields[0]), Long.parseLong(fields[1]), Long.parseLong(fields[2])};
            return statm;
        }

        public static class Statm implements Parcelable {
            long[] pages;

            public long getVirtual() {
                // The page count times PAGE_SIZE gives bytes; for example, 2000 pages × 4096 =
                // 8,192,000 bytes.
                return pages[0] * PAGE_SIZE;
            }

            public long getResident() {
                return pages[1] * PAGE_SIZE;
            }

            public long getShared() {
                return pages[2] * PAGE_SIZE;
            }

            public static final Creator<Statm> CREATOR = new Creator<Statm>() {
                @Override
                public Statm createFromParcel(Parcel in) {
                    Statm statm = new Statm();
                    statm.pages = in.createLongArray();
                    return statm;
                }

                @Override
                public Statm[] newArray(int size) {
                    return new Statm[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLongArray(pages);
            }
        }
    }

    /** The kernel's out-of-memory priority: oom_adj, oom_score_adj and oom_score. */
    public static class OomPriority {

        public static OomInfo getOomInfo(RunningAppProcessInfo processInfo) {
            String adj = read(processInfo.pid, "oom_adj");
            String scoreAdj = read(processInfo.pid, "oom_score_adj");
            String score = read(processInfo.pid, "oom_score");
            // The result is null only when all three files are unreadable. A single missing file
            // reads as 0, so 0 can mean either "unknown" or a real zero.
            if (adj == null && scoreAdj == null && score == null) return null;
            OomInfo info = new OomInfo();
            info.adj = parse(adj);
            info.scoreAdj = parse(scoreAdj);
            info.score = parse(score);
            return info;
        }

        /**
         * Both null and non-numeric text give 0 rather than an exception.
         */
        private static int parse(String value) {
            try {
                return value == null ? 0 : Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public static class OomInfo implements Parcelable {
            public int adj, scoreAdj, score;

            public static final Creator<OomInfo> CREATOR = new Creator<OomInfo>() {
                @Override
                public OomInfo createFromParcel(Parcel in) {
                    OomInfo info = new OomInfo();
                    // The fields are read in the order writeToParcel writes them: adj, scoreAdj,
                    // score.
                    info.adj = in.readInt();
                    info.scoreAdj = in.readInt();
                    info.score = in.readInt();
                    return info;
                }

                @Override
                public OomInfo[] newArray(int size) {
                    return new OomInfo[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(adj);
                dest.writeInt(scoreAdj);
                dest.writeInt(score);
            }
        }
    }

    /** /proc/&lt;pid&gt;/status: "Key:\tvalue" lines. */
    public static class ProcessStatus {

        public static Status read(int pid) {
            String text = ProcessInfo.read(pid, "status");
            if (text == null) return null;
            Status status = new Status();
            for (String line : text.split("\n")) {
                int colon = line.indexOf(':');
                // A line such as "Name:\tcom.app" stores key "Name" with value "com.app". Lines
                // with no colon, or with one at the start, are skipped, and a repeated key keeps
                // its last value.
                if (colon > 0) status.values.putString(line.substring(0, colon), line.substring(colon + 1).trim());
            }
            return status;
        }

        public static class Status implements Parcelable {
            public Bundle values = new Bundle();

            public static final Creator<Status> CREATOR = new Creator<Status>() {
                @Override
                public Status createFromParcel(Parcel in) {
                    Status status = new Status();
                    // Every value is a String, yet the class loader is passed as readBundle takes
                    // one.
                    status.values = in.readBundle(Status.class.getClassLoader());
                    return status;
                }

                @Override
                public Status[] newArray(int size) {
                    return new Status[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeBundle(values);
            }
        }
    }
}
