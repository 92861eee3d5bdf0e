/*
 * Describes one ROM manifest: its metadata, links, supported devices, packages and market app
 * options, plus module sources, groups and extras that are set after construction. setSources and
 * setGroups push the manifest-level lists down into each package that lacks its own, using the
 * packages list as it stands at call time. A package added afterwards inherits nothing.
 * getPackagesFor filters packages through RomPackage.supportsDevice.
 */
package com.valdaza.apps.rom.installer.manifests.types;

import java.util.ArrayList;
import java.util.List;

public class RomManifest {
    public String id;
    public String title;
    public String author;
    public String date;
    public String device;
    public String changelog;
    public String notes;
    public List<String> supportedDevices;
    public List<RomPackage> packages;
    public List<MarketApp> options;
    public String url;
    public String overrideManifestUrl;
    public String donateUrl;
    public String facebookUrl;
    public String githubUrl;
    public String googlePlusUrl;
    public String homepageUrl;
    public String twitterUrl;
    public List<String> screenshots;

    private List<ModuleSource> sources;
    private List<ModuleGroup> groups;
    private List<ManifestEntry> extras;

    public RomManifest(String id, String title, String author, String date, String device, String changelog, String notes, List<String> supportedDevices, List<RomPackage> packages, List<MarketApp> options, String url) {
        this.id = id;
        this.title = title;
        this.author = author;
        this.date = date;
        this.device = device;
        this.changelog = changelog;
        this.notes = notes;
        this.supportedDevices = supportedDevices;
        this.packages = packages;
        this.options = options;
        this.url = url;
    }

    public List<ModuleSource> getSources() {
        return sources;
    }

    public List<ModuleGroup> getGroups() {
        return groups;
    }

    /**
     * Returns a new list, empty when packages is null; a package with no device list matches any
     * device.
     */
    public List<RomPackage> getPackagesFor(String device) {
        List<RomPackage> result = new ArrayList<>();
        if (packages == null) {
            return result;
        }
        for (RomPackage pkg : packages) {
            if (pkg.supportsDevice(device)) {
                result.add(pkg);
            }
        }
        return result;
    }

    public void setExtras(List<ManifestEntry> listExtras) {
        extras = listExtras;
    }

    // Packages without their own sources inherit the manifest's.
    public void setSources(List<ModuleSource> listSources) {
        sources = listSources;
        if (packages != null) {
            for (RomPackage pkg : packages) {
                // A package whose own list is empty counts as having none, so it is replaced too.
                if (pkg.getSources() == null || pkg.getSources().isEmpty()) {
                    // The package receives the manifest's own list instance, so a later change to
                    // that list shows in the manifest and in every package that inherited it.
                    pkg.setSources(sources);
                }
            }
        }
    }

    // Packages without their own groups inherit the manifest's.
    public void setGroups(List<ModuleGroup> listGroups) {
        groups = listGroups;
        if (packages != null) {
            for (RomPackage pkg : packages) {
                if (pkg.getGroups() == null || pkg.getGroups().isEmpty()) {
                    // As with sources, inheriting packages share the manifest's list instance
                    // rather than a copy.
                    pkg.setGroups(groups);
                }
            }
        }
    }
}
