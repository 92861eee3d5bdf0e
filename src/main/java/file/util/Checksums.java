/*
 * Reads the file at path through an MD5 digest in 8 KB chunks and returns the 16-byte result as 32
 * lower-case hex characters. A missing or unreadable file throws IOException, and
 * try-with-resources closes the stream either way.
 */
package file.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checksums of files, as lower-case hex (the form md5sum prints and manifests list).
 */
public class Checksums {

    public static String md5Hex(String path) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Formatter treats a negative byte as unsigned, so (byte)-1 gives "ff" and 0x0A gives
            // "0a".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
