/*
 * Holds a priority, a list of ROM manifest infos and site bundles, and answers lookups over the
 * infos. Each finder walks getSortedInfos, which is a copy of infos sorted once with
 * RomManifestInfo.PackageComparator and then cached. Results therefore come back in that sorted
 * order, always as a new list that is empty when nothing matches.
 */
package com.valdaza.apps.rom.installer.manifests.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RomInfoList {
    public int priority;
    public List<RomManifestInfo> infos;
    public List<SiteInfo> bundles;
    private List<RomManifestInfo> sortedCache;

    public RomInfoList(int priority, List<RomManifestInfo> infos, List<SiteInfo> bundles) {
        this.priority = priority;
        this.infos = infos;
        this.bundles = bundles;
    }

    public List<RomManifestInfo> getSortedInfos() {
        // The cache is filled on the first call only, so later changes to infos are never seen by
        // any finder. A null infos makes addAll throw.
        if (sortedCache == null) {
            sortedCache = new ArrayList<>();
            sortedCache.addAll(infos);
            Collections.sort(sortedCache, new RomManifestInfo.PackageComparator());
        }
        return sortedCache;
    }

    public List<RomManifestInfo> findByName(String name) {
        List<RomManifestInfo> result = new ArrayList<>();
        for (RomManifestInfo info : getSortedInfos()) {
            // Matches ignoring case; a null name argument matches nothing because equalsIgnoreCase
            // returns false for null.
            if (info.name.equalsIgnoreCase(name)) {
                result.add(info);
            }
        }
        return result;
    }

    public List<RomManifestInfo> findByPath(String path) {
        List<RomManifestInfo> result = new ArrayList<>();
        for (RomManifestInfo info : getSortedInfos()) {
            if (info.supportsDevice(path)) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Only entries of type where, ignoring case, are checked against path.
     */
    public List<RomManifestInfo> findByPathIn(String path, String where) {
        List<RomManifestInfo> result = new ArrayList<>();
        List<RomManifestInfo> subset = getSortedInfos();
        for (RomManifestInfo info : subset) {
            // Both the type check and the device check must pass. The type is compared ignoring
            // case, so where "Rom" and "ROM" select the same entries.
            if (info.type.equalsIgnoreCase(where) && info.supportsDevice(path)) {
                result.add(info);
            }
        }
        return result;
    }
}
