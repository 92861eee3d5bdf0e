package lib.common.core.cloud;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the Box and Google Drive stand-ins (their services are gone / not served): an account's
 * files on this machine, each under a numeric id as the services name files:
 * {@code <account>/<folder>/<id>/<name>}. A file stored again under the same name in the same
 * folder keeps its id and gets the new bytes.
 */
public class IdFileStore {

    private final File root;

    public IdFileStore(File root) {
        this.root = root;
    }

    /** Stores the bytes as the folder's file of that name and returns its id. */
    public synchronized long put(String folder, String name, InputStream in) throws IOException {
        long id = 0;
        File target = null;
        for (File f : list(folder)) if (f.getName().equals(name)) target = f;
        if (target == null) {
            for (File f : all()) id = Math.max(id, idOf(f));
            target = new File(new File(new File(root, folder), String.valueOf(id + 1)), name);
            target.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            in.transferTo(out);
        }
        return idOf(target);
    }

    /** The file with that id, or null. */
    public synchronized File find(long id) {
        for (File f : all()) if (idOf(f) == id) return f;
        return null;
    }

    public synchronized boolean delete(long id) {
        File f = find(id);
        return f != null && f.delete() && f.getParentFile().delete();
    }

    /** The files of one folder. */
    public synchronized List<File> list(String folder) {
        List<File> files = new ArrayList<File>();
        File[] ids = new File(root, folder).listFiles();
        if (ids != null) for (File dir : ids) {
            File[] inside = dir.listFiles();
            if (inside != null) for (File f : inside) if (f.isFile()) files.add(f);
        }
        return files;
    }

    /** The bytes stored in all folders. */
    public synchronized long used() {
        long used = 0;
        for (File f : all()) used += f.length();
        return used;
    }

    public static long idOf(File file) {
        return Long.parseLong(file.getParentFile().getName());
    }

    private List<File> all() {
        List<File> files = new ArrayList<File>();
        File[] folders = root.listFiles();
        if (folders != null) for (File folder : folders) files.addAll(list(folder.getName()));
        return files;
    }
}
