/*
 * Describes one installable ROM package: its files, devices, checksum, download details, and the
 * module sources and groups it may inherit from its manifest. pickFile chooses one file at random
 * and caches it. getFileName and getVersion build on that choice, so the derived name and version
 * stay the same for the object's lifetime. supportsDevice decides which devices may see the
 * package.
 */
package com.valdaza.apps.rom.installer.manifests.types;

import android.text.TextUtils;

import com.valdaza.apps.rom.installer.util.RomUtils;

import java.io.File;
import java.util.List;
import java.util.Random;

public class RomPackage {
    public String name;
    public String description;
    public List<String> devices;
    public List<String> files;
    public String checksum;
    public String url;
    public String category;
    public long size = -1L;

    private String version;
    private List<String> tags;
    private String location;
    private String subPath;
    private String chosenFile;
    private String resolvedPath;
    private List<ModuleSource> sourceList;
    private List<ModuleGroup> groupList;

    public RomPackage(String name, String description, List<String> devices, List<String> files, String checksum, String version, String location, String url, List<String> tags, String subPath, String category, List<ModuleSource> sourceList, List<ModuleGroup> groupList, long size) {
        this.name = name;
        this.description = description;
        this.devices = devices;
        this.files = files;
        this.checksum = checksum;
        this.version = version;
        this.location = location;
        this.url = url;
        this.tags = tags;
        this.subPath = subPath;
        this.category = category;
        this.sourceList = sourceList;
        this.groupList = groupList;
        this.size = size;
    }

    public List<ModuleSource> getSources() {
        return sourceList;
    }

    public List<ModuleGroup> getGroups() {
        return groupList;
    }

    public String resolvePath(String raw) {
        resolvedPath = null;
        resolvedPath = RomUtils.toDownloadPath(raw);
        if (!TextUtils.isEmpty(subPath)) {
            resolvedPath += "/" + subPath;
        }
        return resolvedPath;
    }

    /**
     * Without a subPath, the name is the last segment of the download path of the picked file.
     * With a subPath, the subPath itself is returned.
     */
    public String getFileName() {
        if (TextUtils.isEmpty(subPath)) {
            return new File(resolvePath(pickFile())).getName();
        }
        return subPath;
    }

    public String getVersion() {
        // An empty version is derived from the file name minus ".zip" and stored, so this runs
        // only once; for example "3.1-nightly.zip" becomes "3.1-nightly".
        if (TextUtils.isEmpty(version)) {
            version = getFileName().replace(".zip", "");
        }
        // Keeps only the leading version number before the first dash.
        String cleaned = version.replaceAll("([0-9.]+?)-.+", "$1");
        // The regex is not anchored: "3.1-nightly" gives "3.1" and "v1.2-x" gives "v1.2", while
        // "beta", with no digits before a dash, comes back unchanged.
        if (cleaned == null || cleaned.length() == 0) {
            cleaned = "Unknown";
        }
        return cleaned;
    }

    public List<String> getTags() {
        return tags;
    }

    // Picks a random file once and caches it.
    public String pickFile() {
        if (chosenFile == null) {
            // An empty files list makes nextInt throw IllegalArgumentException.
            int pick = new Random().nextInt(files.size());
            if (pick == files.size()) {
                pick = files.size() - 1;
            }
            chosenFile = files.get(pick);
        }
        return chosenFile;
    }

    public boolean supportsDevice(String device) {
        if (devices == null || devices.isEmpty()) {
            return true;
        }
        for (String allowed : devices) {
            // Device names match ignoring case, but the "all" wildcard must be lowercase; a null
            // device can match only through "all".
            if (allowed.equalsIgnoreCase(device) || allowed.equals("all")) {
                return true;
            }
        }
        return false;
    }

    public void setSources(List<ModuleSource> listSources) {
        sourceList = listSources;
    }

    public void setGroups(List<ModuleGroup> listGroups) {
        groupList = listGroups;
    }
}
