/*
 * Plain data holder for one manifest entry: a name, version, path, hash and file list, all set by
 * the constructor and left public.
 */
package com.valdaza.apps.rom.installer.manifests.types;

import java.util.List;

public class ManifestEntry {
    public String name;
    public String version;
    public String path;
    public String hash;
    public List<String> files;

    public ManifestEntry(String name, List<String> files, String version, String path, String hash) {
        this.name = name;
        this.files = files;
        this.version = version;
        this.path = path;
        this.hash = hash;
    }
}
