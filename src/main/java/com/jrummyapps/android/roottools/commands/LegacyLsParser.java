package com.jrummyapps.android.roottools.commands;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for toolbox {@code ls -l} output (before Android 7.0): no link count, no size for folders,
 * date as {@code yyyy-MM-dd HH:mm}.
 */
public class LegacyLsParser extends ModernLsParser {

    static final Pattern LINE = Pattern.compile("^\\s*(?:(?<inode>\\d+)\\s+)?"
            + "(?<perm>[-dlcbpsw?][-rwxsStT]{9})\\s+(?<owner>\\S+)\\s+(?<group>\\S+)\\s+"
            + "(?:(?<major>\\d+),\\s*(?<minor>\\d+)\\s+|(?<size>\\d+)\\s+)?"
            + "(?<date>\\d{4}-\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}) (?<name>.+)$");

    public LegacyLsParser(boolean directoryItself) {
        super(LINE, directoryItself);
    }

    @Override
    String linkCount(Matcher m) {
        return null;
    }
}
