/*
 * Finds a named block partition. It runs busybox find for a "by-name" directory under /dev/block,
 * takes the first output line that lacks "permission denied", lists that directory and matches an
 * entry by exact name. getPartitionPath then returns the link target when the entry is a symlink,
 * and the entry's own path otherwise. It throws FileNotFoundException when the directory or the
 * entry is not found, and ShellException when the command gives null stdout.
 */
package com.valdaza.apps.rom.installer.util;

import android.content.Context;

import com.valdaza.apps.root.file.FileInfo;
import com.valdaza.apps.root.file.FileLister;

import java.io.FileNotFoundException;
import java.util.List;

import app.root.core.report.ShellException;
import shell.BinaryPaths;
import shell.ExternalStorage;
import shell.exec.Shell;

public class PartitionFinder {

    public static String getPartitionPath(Context context, String partitionLabel) throws FileNotFoundException, ShellException {
        final FileInfo partition = findPartition(context, partitionLabel);

        // A by-name entry is usually a link, so following it gives the real block device path that
        // a command such as dd can write to.
        if (partition.isSymlink) {
            return partition.linkTarget;
        } else {
            return partition.path;
        }
    }

    public static FileInfo findPartition(Context context, String partitionLabel) throws FileNotFoundException, ShellException {
        String dir = null;
        List<FileInfo> fileList;

        // Locate the "by-name" directory that holds the named partition entries
        String cmd = BinaryPaths.pathOf("busybox")
                + " find /dev/block -type d -name \"by-name\"";
        Shell.Result mountResult = ExternalStorage.run(cmd);
        if (mountResult.stdout == null) {
            throw new ShellException("Result returned non-zero exit staus or stdout was null\n\ncommand: " + cmd + "\n\nexit code: " + mountResult.exitCode + "\n\nstdout: " + mountResult.stdout + "\n\nstderr: " + mountResult.stderr);
        }

        // Only the first usable line is used, even when find reports several by-name directories.
        for (String path : mountResult.stdout.split("\n")) {
            if (!path.toLowerCase().contains("permission denied")) {
                dir = path;
                break;
            }
        }

        if (dir == null) {
            throw new FileNotFoundException("Unable to locate " + partitionLabel + " partition.");
        }

        fileList = new FileLister().listFiles(dir);

        for (FileInfo partition : fileList) {
            // The match is exact and case-sensitive, so "recovery" does not match "RECOVERY".
            if (partition.name.equals(partitionLabel)) {
                return partition;
            }
        }

        throw new FileNotFoundException("Unable to locate " + partitionLabel + " partition.");
    }
}
