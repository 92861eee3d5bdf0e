/*
 * "apk" in any case gives AndroidApp. An extension that the platform MimeTypeMap maps to an
 * "image/" type gives Image, and any other name gives Other.
 */
package file.util;

import android.webkit.MimeTypeMap;

/**
 * The kind of a file, told by its name.
 */
public enum FileType {
    Image, AndroidApp, Other;

    public static FileType fromFileName(String name) {
        String ext = FileUtils.extensionOf(name).toLowerCase();
        if (ext.equals("apk")) {
            return AndroidApp;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime != null && mime.startsWith("image/") ? Image : Other;
    }
}
