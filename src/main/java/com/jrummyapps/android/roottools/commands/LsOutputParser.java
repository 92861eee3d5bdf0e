/*
 * Provides the shared machinery for turning ls -l lines into LsEntry values. Subclasses supply the
 * line pattern and parseEntry, and call the helpers here to split names from symlink targets,
 * resolve relative targets, decide whether an entry is a directory, parse sizes and dates, and
 * build each entry's path. parseDate tries a full numeric date first, then month, day and time,
 * then month, day and year. The directoryItself flag is fixed at construction and makes joinPath
 * return the listed path unchanged.
 */
package com.jrummyapps.android.roottools.commands;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for parsing different {@code ls -l} output formats.
 */
public abstract class LsOutputParser {

    /**
     * English locale so that month abbreviations such as "Jun" parse the same whatever the device
     * language.
     */
    static final SimpleDateFormat timeFormat = new SimpleDateFormat("MMM d HH:mm", Locale.ENGLISH);
    static final SimpleDateFormat yearFormat = new SimpleDateFormat("MMM d yyyy", Locale.ENGLISH);
    static final SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    // ls -l may return different date formats depending on system/busybox version
    static final Pattern timePattern = Pattern.compile("([A-Z][a-z]{2})\\s+([0-9]{1,2})\\s+([0-9]{1,2}:[0-9]{1,2})");
    /**
     * Matches older entries such as "Jun 24  2020"; the \s+ groups absorb the padding spaces.
     */
    static final Pattern yearPattern = Pattern.compile("([A-Z][a-z]{2})\\s+([0-9]{1,2})\\s+([0-9]{4})");
    /**
     * Matches dates such as "2020-06-24 13:05".
     */
    static final Pattern fullDatePattern = Pattern.compile("([0-9]{4}-[0-9]{2}-[0-9]{2})\\s+([0-9]{2}:[0-9]{2})");

    /**
     * Captured once at class load.
     */
    static final int currentYear = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Stored for subclasses; nothing in this class reads it.
     */
    final Pattern linePattern;
    /**
     * When true, the listing targets the directory itself rather than its contents, so joinPath
     * keeps the base path.
     */
    final boolean directoryItself;

    public LsOutputParser(Pattern linePattern, boolean directoryItself) {
        this.linePattern = linePattern;
        this.directoryItself = directoryItself;
    }

    /**
     * For links, cuts at the last " -> ". For example, "lib -> /system/lib" gives "lib", and "a ->
     * b -> c" gives "a -> b". Other types return the text as is.
     */
    protected String stripSymlinkTarget(String nameStr, char type) {
        if (type == 'l') {
            int linkArrow = nameStr.lastIndexOf(" -> ");
            return linkArrow != -1 ? nameStr.substring(0, linkArrow) : nameStr;
        }
        return nameStr;
    }

    /**
     * Null or non-numeric text, such as "?", gives defaultValue instead of throwing.
     */
    protected long parseLongOrDefault(String value, long defaultValue) {
        if (value == null) return defaultValue;
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    /**
     * Parse date string handling different ls -l formats.
     */
    protected long parseDate(String dateString) throws ParseException {
        // First try full date format
        if (fullDatePattern.matcher(dateString).matches()) {
            // Checked first because the other two patterns cannot match this layout.
            return fullDateFormat.parse(dateString).getTime();
        }

        // Try time format (for recent files)
        Matcher timeMatcher = timePattern.matcher(dateString);
        // For example, "Jun 24 13:05" becomes 24 June, 13:05, in the latest year that is not in the future.
        if (timeMatcher.matches()) {
            String month = timeMatcher.group(1);
            String day = timeMatcher.group(2);
            String time = timeMatcher.group(3);
            // Built per call with lenient parsing off, so an impossible date throws instead of
            // rolling into the next month.
            SimpleDateFormat format = new SimpleDateFormat("MMM d yyyy HH:mm", Locale.ENGLISH);
            format.setLenient(false);
            Date now = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);
            // The year is taken from the current clock on each call, not from the class-load
            // currentYear.
            int year = cal.get(Calendar.YEAR);
            Date parsed;
            try {
                parsed = format.parse(month + " " + day + " " + year + " " + time);
            } catch (ParseException e) {
                // Feb 29 outside a leap year belongs to an earlier year
                parsed = null;
            }
            // Only a time is given, so the date lies in the current year unless that is in the future
            if (parsed == null || parsed.after(now)) {
                // This retry can still throw, for example on "Feb 30 12:00", and the
                // ParseException then reaches the caller.
                parsed = format.parse(month + " " + day + " " + (year - 1) + " " + time);
            }
            return parsed.getTime();
        }

        // Try year format (for older files)
        Matcher yearMatcher = yearPattern.matcher(dateString);
        if (yearMatcher.matches()) {
            String month = yearMatcher.group(1);
            String day = yearMatcher.group(2);
            String year = yearMatcher.group(3);
            // The year is taken from the text, so no future-date adjustment is needed.
            String dateWithYear = month + " " + day + " " + year;
            return yearFormat.parse(dateWithYear).getTime();
        }

        // Any string matching none of the three patterns ends here.
        throw new ParseException("Unknown date string: " + dateString, 0);
    }

    /**
     * For example, base "/sdcard" and name "a.txt" give "/sdcard/a.txt", while base "/" gives
     * "/a.txt" without a doubled separator.
     */
    protected String joinPath(String base, String name) {
        if (directoryItself) {
            return base;
        }
        if (base.endsWith(File.separator)) {
            return base + name;
        }
        return base + File.separator + name;
    }

    /**
     * Null text gives 0. The types listed below also give 0, whatever the size column says.
     */
    protected long parseSize(String sizeStr, char type) {
        if (sizeStr == null) {
            return 0;
        }
        if (type == 'c' || type == 'd' || type == 's') {
            // Character devices, directories, and sockets don't have a logical file size.
            return 0L;
        }
        // Text that isn't a plain long, such as a device's "major, minor" column, falls back to 0.
        try {
            return Long.parseLong(sizeStr);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Returns null for non-links and for links without an arrow. The +4 skips the four characters
     * of " -> ". For example, base "/system" with "bin -> xbin" gives "/system/xbin".
     */
    protected String resolveSymlinkTarget(String base, String nameStr, char type) {
        if (type != 'l') return null;
        int arrowIdx = nameStr.lastIndexOf(" -> ");
        if (arrowIdx == -1) return null;
        String target = nameStr.substring(arrowIdx + 4);
        if (!target.startsWith("/")) {
            // Relative symlink
            target = base + "/" + target;
        }
        return target;
    }

    /**
     * For links, the answer comes from the local filesystem through java.io.File, which follows
     * the target. A target this process can't see therefore gives false.
     */
    protected boolean isDirectoryEntry(String linkTarget, char type) {
        switch (type) {
            case 'd':
                return true;
            case 'l':
                if (linkTarget != null) {
                    File targetFile = new File(linkTarget);
                    return targetFile.isDirectory() && !targetFile.isFile();
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Receives the listed directory and one output line. LsCommand skips "total" lines before
     * calling it and drops "." and ".." from the results.
     */
    public abstract LsEntry parseEntry(String dir, String line) throws LsParseException;

    /**
     * Checked exception thrown by parseEntry. LsCommand logs it and skips only the offending line.
     */
    public static class LsParseException extends Exception {
        public LsParseException(String message) {
            super(message);
        }

        public LsParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
