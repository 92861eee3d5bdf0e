package com.valdaza.file.manager.util;

/**
 * The kind of a search hit, from its extension: archives and scripts get their own actions.
 */
public class FileType {

    public enum ArchiveType {
        ZIP, APK, TAR, RAR, SCRIPT, NONE
    }

    public static ArchiveType getArchiveType(String ext) {
        switch (com.valdaza.file.manager.util.types.FileType.fromName("." + ext)) {
            case ZIP: return ArchiveType.ZIP;
            case APK: return ArchiveType.APK;
            case TAR: return ArchiveType.TAR;
            case RAR: return ArchiveType.RAR;
            case SCRIPT: return ArchiveType.SCRIPT;
            default: return ArchiveType.NONE;
        }
    }
}
