/*
 * Holds one download as a mutable record: source URL, target path, optional checksum, plus
 * progress, retry and timing counters that outside code writes into the public fields. Speed,
 * remaining time, progress text and host are recomputed from those fields on every call, so they
 * reflect whatever was last stored. The class is Parcelable so it can travel in Intent extras, and
 * writeToParcel and CREATOR must keep the same field order.
 */
package com.valdaza.apps.util.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import file.util.FileUtils;
import file.util.StoragePaths;

public class DownloadInfo implements Parcelable {

    public String name;
    public String url;
    public String path;
    public String md5;

    /**
     * Resolved once when the class loads, so every later single-argument constructor uses the same
     * directory.
     */
    public static String defaultDownloadDir = StoragePaths.storageChild(
            StoragePaths.downloadDir).getAbsolutePath();

    /**
     * A value of -1 is used directly by getProgress and getRemainingMillis.
     */
    public long totalSize = -1;
    public boolean running = false;
    public boolean resumable;
    public int status = 0;

    public long downloadedBytes = 0;
    public int retryCount = 0;

    public long startTime = -1;
    public long endTime = -1;

    public DownloadInfo(String url) {
        this(null, url, defaultDownloadDir + File.separator
                + url.substring(url.lastIndexOf("/") + 1), null);
    }

    public DownloadInfo(String url, String path) {
        this(null, url, path, null);
    }

    public DownloadInfo(String name, String url, String path, String md5) {
        this.name = name;
        this.url = url;
        this.path = path;
        this.md5 = md5;
    }

    public static String extractHost(String url) {
        String host = url.replaceFirst("https?://", "");
        host = host.substring(0, host.indexOf("/"));
        return host.startsWith("www.") ? host : "www." + host;
    }

    /**
     * Bytes per second since startTime, e.g. 500000 bytes after 2000 ms gives 250000; with zero
     * elapsed time the float division yields infinity or NaN.
     */
    public float getSpeed() {
        long elapsedTime = System.currentTimeMillis() - startTime;
        return (downloadedBytes * 1000.0F / elapsedTime);
    }

    public String getName() {
        return name == null ? getFileName() : name;
    }

    /**
     * Bytes left divided by speed, in milliseconds, e.g. 1000000 bytes left at 250000 bytes per
     * second gives 4000.
     */
    public long getRemainingMillis() {
        return (long) ((totalSize - downloadedBytes) / getSpeed() * 1000);
    }

    public String getFileName() {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadInfo))
            return false;
        DownloadInfo i = (DownloadInfo) o;
        // Only md5 is compared null-safely; hashCode leaves out totalSize, which still keeps equal
        // objects with equal hashes.
        return (url == i.url || url.equals(i.url))
                && (path == i.path || path.equals(i.path))
                && (md5 == i.md5 || (md5 != null && md5.equals(i.md5)))
                && totalSize == i.totalSize;
    }

    public String getHost() {
        return extractHost(url);
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + url.hashCode();
        hash = 31 * hash + path.hashCode();
        hash = 31 * hash + (md5 == null ? 0 : md5.hashCode());
        return hash;
    }

    public String getProgress() {
        String dSize = FileUtils.humanReadableSize(downloadedBytes);
        String tSize = FileUtils.humanReadableSize(totalSize);
        // Splitting on whitespace separates the number from the unit so the two units can be
        // compared.
        String[] dSplit = dSize.split("\\s+");
        String[] tSplit = tSize.split("\\s+");
        try {
            // Only show the downloaded amount when both sizes share the same unit
            if (dSplit[1].equals(tSplit[1])) {
                return dSplit[0] + "/" + tSize;
            }
            return "0/" + tSize;
        } catch (Exception e) {
            // Reached when a size text has no second part, so the unit index throws and only the
            // number is used.
            return dSplit[0] + "/" + tSize;
        }
    }

    /**
     * Splits the remaining time into clock parts, e.g. 5400000 ms gives 1 hour, 30 minutes, 0
     * seconds and "1 hour, 30 mins left"; hours wrap at 24, and anything under two seconds,
     * including zero, prints "1 sec left".
     */
    public String getTimeLeftText() {
        long timeLeft = getRemainingMillis();
        int seconds = (int) (timeLeft / 1000) % 60;
        int minutes = (int) ((timeLeft / (1000 * 60)) % 60);
        int hours = (int) ((timeLeft / (1000 * 60 * 60)) % 24);
        StringBuilder timeLeftText = new StringBuilder();
        if (hours > 1) {
            timeLeftText.append(hours + " hours");
            if (minutes >= 15)
                timeLeftText.append(", " + minutes + " mins");
        } else if (hours == 1) {
            timeLeftText.append("1 hour");
            if (minutes >= 15)
                timeLeftText.append(", " + minutes + " mins");
        } else if (minutes > 1) {
            timeLeftText.append(minutes + " mins");
        } else if (minutes == 1) {
            timeLeftText.append("1 min");
            if (seconds >= 30)
                timeLeftText.append(", " + seconds + " secs");
        } else if (seconds > 1)
            timeLeftText.append(seconds + " secs");
        else
            timeLeftText.append("1 sec");
        timeLeftText.append(" left");
        return timeLeftText.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(path);
        dest.writeString(md5);
        dest.writeLong(totalSize);
        // Booleans go out as 1 or 0 and are read back by comparing with 1; endTime is not written,
        // so a copy read back holds -1.
        dest.writeInt(running ? 1 : 0);
        dest.writeInt(status);
        dest.writeLong(downloadedBytes);
        dest.writeInt(resumable ? 1 : 0);
        dest.writeInt(retryCount);
        dest.writeLong(startTime);
    }

    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }

        @Override
        public DownloadInfo createFromParcel(Parcel source) {

            String name = source.readString();
            String url = source.readString();
            String path = source.readString();
            String md5 = source.readString();
            // Reads must follow the exact write order of writeToParcel, or every later field
            // receives the wrong value.
            DownloadInfo download = new DownloadInfo(name, url, path, md5);
            download.totalSize = source.readLong();
            download.running = source.readInt() == 1;
            download.status = source.readInt();
            download.downloadedBytes = source.readLong();
            download.resumable = source.readInt() == 1;
            download.retryCount = source.readInt();
            download.startTime = source.readLong();
            return download;
        }
    };

    /**
     * Leaves url and path null, so hashCode and getFileName throw until they are assigned.
     */
    public DownloadInfo() {
    }
}
