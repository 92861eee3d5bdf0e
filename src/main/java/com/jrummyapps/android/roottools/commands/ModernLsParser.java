/*
 * Turns one line of ls -l output into an LsEntry: the whole line must match the pattern, its named
 * groups supply the fields, and the base parser's helpers strip or resolve a symlink target, join
 * the path and read the size. Subclasses reuse parseEntry by passing their own pattern through the
 * protected constructor and overriding linkCount when their lines have no link column.
 */
package com.jrummyapps.android.roottools.commands;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for toybox {@code ls -l} output (Android 7.0 and later): mode, links, owner, group, size
 * (or "major, minor" for devices), date and name. An inode column (-i) may come first. The date is
 * whatever {@link #parseDate} reads, so subclasses with another date form can share the line.
 */
public class ModernLsParser extends LsOutputParser {

    /**
     * One optional marker character after the mode bits is skipped; device lines match major and
     * minor, so the size group is null for them.
     */
    static final Pattern LINE = Pattern.compile("^\\s*(?:(?<inode>\\d+)\\s+)?"
            + "(?<perm>[-dlcbpsw?][-rwxsStT]{9})[.+@]?\\s+(?<links>\\d+)\\s+(?<owner>\\S+)\\s+(?<group>\\S+)\\s+"
            + "(?:(?<major>\\d+),\\s*(?<minor>\\d+)|(?<size>\\d+))\\s+"
            + "(?<date>\\d{4}-\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}|[A-Z][a-z]{2}\\s+\\d{1,2}\\s+(?:\\d{1,2}:\\d{2}|\\d{4}))"
            + " (?<name>.+)$");

    public ModernLsParser(boolean directoryItself) {
        this(LINE, directoryItself);
    }

    protected ModernLsParser(Pattern linePattern, boolean directoryItself) {
        super(linePattern, directoryItself);
    }

    @Override
    public LsEntry parseEntry(String dir, String line) throws LsParseException {
        Matcher m = linePattern.matcher(line);
        if (!m.matches()) {
            throw new LsParseException("Unknown ls line: " + line);
        }
        String perm = m.group("perm");
        char type = perm.charAt(0);
        String nameStr = m.group("name");
        String name = stripSymlinkTarget(nameStr, type);
        // A trailing slash is dropped before resolving the target, except for the root: "/sdcard/"
        // becomes "/sdcard" while "/" stays "/".
        String linkTarget = resolveSymlinkTarget(dir.endsWith("/") && dir.length() > 1
                ? dir.substring(0, dir.length() - 1) : dir, nameStr, type);
        long lastModified;
        try {
            // Runs of spaces are collapsed first, so a padded day such as "Jan  5 12:00" reaches
            // parseDate as "Jan 5 12:00".
            lastModified = parseDate(m.group("date").replaceAll("\\s+", " "));
        } catch (ParseException e) {
            throw new LsParseException("Bad date in: " + line, e);
        }
        return LsEntry.builder()
                .setRawLine(line)
                .setPermissions(perm)
                .setType(type)
                .setName(name)
                .setPath(joinPath(dir, name))
                .setOwner(m.group("owner"))
                .setGroup(m.group("group"))
                .setLinkTarget(linkTarget)
                .setSymlink(type == 'l')
                .setDirectory(isDirectoryEntry(linkTarget, type))
                .setSize(parseSize(m.group("size"), type))
                .setLastModified(lastModified)
                .setInode(parseLongOrDefault(m.group("inode"), 0))
                .setLinkCount((int) parseLongOrDefault(linkCount(m), 0))
                .build();
    }

    String linkCount(Matcher m) {
        return m.group("links");
    }
}
