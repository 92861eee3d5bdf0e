package com.valdaza.apps.rom.installer.manifests.types;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

/**
 * One ROM of the master manifest: what the ROM list shows, where its own manifest is, and its links.
 * Serializable: it is handed to the details screen as an intent extra.
 */
public class RomManifestInfo implements Serializable {

    /** Sort codes of the pref rom_list_sort_type (-1 keeps the index's order). */
    public static final int SORT_BY_NAME = 1, SORT_BY_DATE = 4;

    public String id;
    public String name;
    public String description;
    public String type;
    public String developerId;
    public String iconUrl;
    public String manifestUrl;
    public String overrideManifestUrl;
    public String donateUrl;
    public String facebookUrl;
    public String githubUrl;
    public String googlePlusUrl;
    public String homepageUrl;
    public String twitterUrl;
    /** Date of the last build, yyyy-MM-dd. */
    public String date;
    public boolean premium;
    public List<String> devices;
    public List<String> screenshots;

    /** RomPackage's rule: no list, or "all", supports every device. */
    public boolean supportsDevice(String device) {
        return new RomPackage(name, description, devices, null, null, null, null, null, null, null, null, null, null, -1L).supportsDevice(device);
    }

    /** The index's own order: by name, ignoring case. */
    public static class PackageComparator implements Comparator<RomManifestInfo> {
        @Override
        public int compare(RomManifestInfo a, RomManifestInfo b) {
            return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.name), String.valueOf(b.name));
        }
    }

    /** The user's sort: by name, or by date with the newest first. */
    public static class SortComparator implements Comparator<RomManifestInfo> {
        private final int sortType;

        public SortComparator(int sortType) {
            this.sortType = sortType;
        }

        @Override
        public int compare(RomManifestInfo a, RomManifestInfo b) {
            if (sortType == SORT_BY_DATE) {
                return String.valueOf(b.date).compareTo(String.valueOf(a.date));
            }
            return new PackageComparator().compare(a, b);
        }
    }
}
