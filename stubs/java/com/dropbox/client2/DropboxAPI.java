package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Dropbox Core SDK's DropboxAPI (the retired API v1 is not served).
 * It does the work on the linked account's folder of the session stand-in: files put are stored
 * there, listed, read back and deleted; the quota counts the stored bytes.
 */
public class DropboxAPI<S extends AndroidAuthSession> {

    /** The account's quota, as the old API reported it (bytes). */
    public static final long QUOTA = 2L * 1024 * 1024 * 1024;

    public static class Account {
        public final String displayName;
        public final long quota, quotaNormal;

        Account(String displayName, long quota, long quotaNormal) {
            this.displayName = displayName;
            this.quota = quota;
            this.quotaNormal = quotaNormal;
        }
    }

    /** A stored file: its path in the account and its size. */
    public static class Entry {
        public final String path;
        public final long bytes;

        Entry(String path, long bytes) {
            this.path = path;
            this.bytes = bytes;
        }
    }

    public enum ThumbSize { ICON_64x64 }

    public enum ThumbFormat { PNG }

    private final S session;

    public DropboxAPI(S session) {
        this.session = session;
    }

    public S getSession() {
        return session;
    }

    private File file(String path) throws IOException {
        if (!session.isLinked()) throw new IOException("Not linked to Dropbox");
        return new File(session.getAccountFolder(), path);
    }

    public Account accountInfo() throws IOException {
        file("");
        return new Account(session.getAccountName(), QUOTA, size(session.getAccountFolder()));
    }

    private static long size(File file) {
        if (file.isFile()) return file.length();
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) for (File child : children) total += size(child);
        return total;
    }

    public Entry putFile(String path, InputStream in) throws IOException {
        File target = file(path);
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            in.transferTo(out);
        }
        return new Entry(path, target.length());
    }

    public void getFile(String path, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(file(path))) {
            in.transferTo(out);
        }
    }

    /** The stored icons are small PNGs already: the thumbnail is the file's own bytes. */
    public void getThumbnail(String path, OutputStream out, ThumbSize size, ThumbFormat format, Object listener) throws IOException {
        getFile(path, out);
    }

    public void delete(String path) throws IOException {
        File target = file(path);
        if (!target.delete()) throw new IOException("Not found: " + path);
    }

    /** The files directly in a folder of the account. */
    public List<Entry> list(String folder) throws IOException {
        List<Entry> entries = new ArrayList<Entry>();
        File[] files = file(folder).listFiles();
        if (files != null) {
            for (File f : files) if (f.isFile()) entries.add(new Entry(folder + f.getName(), f.length()));
        }
        return entries;
    }
}
