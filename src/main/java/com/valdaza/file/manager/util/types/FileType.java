/*
 * Maps a file name to a FileType from its lower-cased extension, the text after the last dot. The
 * tar test runs before the switch, so ".tar.gz", ".tgz" and ".tar" all become TAR. Other known
 * extensions pick their kind, and anything else, including a name with no dot, falls to OTHER.
 */
package com.valdaza.file.manager.util.types;

import java.util.Locale;

/**
 * What a file is, from its name: decides how it opens and which extract task takes it.
 */
public enum FileType {
    ZIP, APK, TAR, RAR, GIF, IMAGE, TEXT, SQLITE, SCRIPT, OTHER;

    public static FileType fromName(String name) {
        String lower = name.toLowerCase(Locale.ENGLISH);
        // For "Notes.TXT", lower is "notes.txt" and ext is "txt". With no dot, lastIndexOf gives
        // -1, so ext is the whole name. "a.tar.gz" has ext "gz", which the switch would send to
        // OTHER; that is why the endsWith test comes first.
        String ext = lower.substring(lower.lastIndexOf('.') + 1);
        if (lower.endsWith(".tar.gz") || ext.equals("tgz") || ext.equals("tar")) return TAR;
        switch (ext) {
            case "zip": case "jar": return ZIP;
            case "apk": return APK;
            case "rar": return RAR;
            case "gif": return GIF;
            case "png": case "jpg": case "jpeg": case "bmp": case "webp": return IMAGE;
            case "db": case "sqlite": case "sqlite3": return SQLITE;
            case "sh": return SCRIPT;
            case "txt": case "xml": case "prop": case "rc": case "conf": case "log": case "json":
            case "ini": case "cfg": case "java": case "html": case "csv": case "md": case "bak":
                return TEXT;
            default: return OTHER;
        }
    }
}
