package com.valdaza.file.manager.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Plain (app user) file reads, writes and checks; the root variants are in RootFiles.
 */
public class FileUtils {

    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static boolean isFile(String path) {
        return new File(path).isFile();
    }

    public static boolean canRead(String path) {
        return new File(path).canRead();
    }

    public static boolean canWrite(File file) {
        return file.canWrite();
    }

    public static boolean isWritable(String path) {
        File file = new File(path);
        return file.canWrite() && file.getParentFile() != null && file.getParentFile().canWrite();
    }

    /** Copies a file's bytes; false when either side can't be opened. */
    public static boolean copy(File src, File dest) {
        try {
            // onto itself: nothing to copy (opening the output would empty the file)
            if (src.getCanonicalFile().equals(dest.getCanonicalFile())) return true;
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                return true;
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** The whole file as text, or null when it can't be read. */
    public static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** The first lines of a file, or null when it can't be read. */
    public static String readLines(File file, int lines) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            for (int i = 0; i < lines && (line = reader.readLine()) != null; i++) {
                text.append(line).append('\n');
            }
            return text.toString();
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean write(File file, String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
