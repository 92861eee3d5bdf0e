package com.valdaza.apps.rom.installer.nandroid;

import android.text.TextUtils;

import com.valdaza.apps.root.file.FileInfo;
import shell.ExternalStorage;
import shell.BinaryPaths;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses {@code tar -tvf} to get a directory-like list of files and fill an
 * ArrayList with FileInfo objects that describe the file
 * 
 */
public class TarListParser {

  /**
   * Parses the date and time columns joined by a space.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
      "yyyy-MM-dd HH:mm:ss");

  private static String shellQuote(String value) {
    return "'" + value.replace("'", "'\"'\"'") + "'";
  }

  /**
   * Brings a tar path to the form used for browsing: './system/app/' becomes '/system/app'.
   */
  private static String normalizePath(String path) {
    if (path.startsWith("."))
      path = path.substring(1);

    if (path.endsWith(File.separator)) {
      path = path.substring(0, path.length() - 1);
    }

    if (!path.startsWith(File.separator)) {
      path = File.separator + path;
    }

    return path;
  }

  /**
   * Tar may list files without entries for their folders. Adds a placeholder directory for every
   * missing ancestor, e.g. '/a/b/c.txt' alone yields '/a/b' and '/a'. knownDirs prevents
   * duplicates, and the root is never added.
   */
  private static List<FileInfo> buildDirectoryEntries(List<FileInfo> files) {
    List<String> knownDirs = new ArrayList<String>();
    List<FileInfo> possibleDirs = new ArrayList<FileInfo>();

    for (FileInfo file : files) {
      if (file.isDirectory)
        knownDirs.add(file.path);
    }

    for (FileInfo file : files) {
      String parent = file.getParentPath();
      while (parent != null) {
        if (!knownDirs.contains(parent) && !parent.equals("")
            && !parent.equals(File.separator)) {
          FileInfo dir = new FileInfo();
          dir.path = parent;
          dir.name = parent.substring(parent.lastIndexOf(File.separator) + 1);
          dir.type = 'd';
          dir.file = new File(dir.path);
          dir.group = "--";
          dir.owner = "--";
          dir.isDirectory = true;
          dir.isSymlink = false;
          dir.lastModified = -1;
          dir.permissions = "----------";
          dir.size = 0;
          possibleDirs.add(dir);
          knownDirs.add(parent);
        }
        parent = new File(parent).getParent();
      }
    }

    return possibleDirs;
  }

  /**
   * Returns the files of a list whose parent directory is the given path.
   * 
   * @param files
   *          The list of files to filter.
   * @param parent
   *          The parent directory path; null or the root path matches files
   *          without a parent.
   * @return The files directly inside the given parent.
   */
  public static List<FileInfo> filterByParent(List<FileInfo> files, String parent) {
    List<FileInfo> filteredList = new ArrayList<FileInfo>();

    // The root is matched as the empty string, as is an entry with no parent.
    if (parent == null || parent.equals(File.separator)) {
      parent = "";
    }

    for (FileInfo file : files) {
      String fileParent = file.getParentPath();
      if (fileParent == null) {
        fileParent = "";
      }

      if (TextUtils.equals(fileParent, parent)) {
        filteredList.add(file);
      }
    }

    return filteredList;
  }

  /**
   * Run the tar command to list files and return a list of the parsed contents.
   * 
   * @return A list of the files inside the tar archive, including the
   *         directories they are in.
   */
  public static List<FileInfo> listArchive(File file) {
    List<FileInfo> files = new ArrayList<FileInfo>();
    String cmd = BinaryPaths.pathOf("busybox") + " tar -tvf "
        + shellQuote(file.toString());
    // Readable archives are listed without root, others as root. Either way the command may take
    // up to 240000 ms (four minutes). A null stdout gives an empty list.
    String result = (file.canRead() ? ExternalStorage.runCommandWithTimeout(240000, cmd)
        : ExternalStorage.runRootCommandWithTimeout(240000, cmd)).stdout;
    if (result == null)
      return files;

    // Splitting on runs of line breaks drops empty lines.
    String[] lines = result.split("[\r\n]+");
    for (String line : lines) {
      FileInfo file2 = parseLine(line);
      if (file2 != null)
        files.add(file2);
    }

    // Placeholder directories are appended after the parsed entries.
    files.addAll(buildDirectoryEntries(files));

    return files;
  }

  /**
   * Parses one verbose line: permissions, owner/group, size, date, time, name. Lines with fewer
   * than six fields return null.
   */
  private static FileInfo parseLine(String line) {
    String tokens[] = line.split("\\s+");
    if (tokens.length < 6) {
      return null;
    }

    char ch = line.charAt(0);
    final boolean symlink = ch == 'l';

    String nameAndLink = line;
    String symlinkTarget = null;
    if (symlink) {
      // For 'l... a -> b' the target is 'b', and the text before the last ' -> ' is kept for the
      // name.
      int arrow = line.lastIndexOf(" -> ");
      symlinkTarget = line.substring(arrow + 4);
      nameAndLink = line.substring(0, line.length() - symlinkTarget.length() - 4);
    }

    // The path runs from the start of the sixth field to the end of the line, so a name
    // containing spaces is not cut at its first space.
    String entryPath = nameAndLink.split("\\s+", 6)[5];
    String name = entryPath;
    int lastSlashIndex = name.lastIndexOf(File.separator);
    if (lastSlashIndex != -1) {
      name = name.substring(lastSlashIndex + 1);
    }

    if (name.trim().equals("")) {
      return null;
    }

    boolean dir = ch == 'd' || entryPath.endsWith(File.separator);
    // Directories are given a size of 0.
    int size = 0;
    if (!dir) {
      try {
        // Sizes above 2147483647 or unparsable fields become 0.
        size = Integer.parseInt(tokens[2]);
      } catch (NumberFormatException e) {
        size = 0;
      }
    }

    // -1 marks an unparsable date.
    long lastModified = -1;
    try {
      lastModified = dateFormat.parse(tokens[3] + " " + tokens[4]).getTime();
    } catch (ParseException e) {
    }
    String permissions = tokens[0].substring(1, tokens[0].length());
    String owner = null, group = null;
    // Owner and group stay null unless the field has exactly one '/', as in 'owner/group'.
    String[] uidAndGid = tokens[1].split("/");
    if (uidAndGid.length == 2) {
      owner = uidAndGid[0];
      group = uidAndGid[1];
    }

    FileInfo fileInfo = new FileInfo();
    fileInfo.path = normalizePath(entryPath);
    fileInfo.name = name;
    fileInfo.file = new File(fileInfo.path);
    fileInfo.type = ch;
    fileInfo.group = group;
    fileInfo.owner = owner;
    fileInfo.isDirectory = dir;
    fileInfo.isSymlink = symlink;
    fileInfo.linkTarget = symlinkTarget;
    fileInfo.lastModified = lastModified;
    fileInfo.permissions = permissions;
    fileInfo.size = size;

    return fileInfo;
  }

}
