/*
 * Plain holder pairing a group name with its list of module sources, both set by the constructor.
 */
package com.valdaza.apps.rom.installer.manifests.types;

import java.util.List;

public class ModuleGroup {
    public String groupName;
    public List<ModuleSource> sources;

    public ModuleGroup(String groupName, List<ModuleSource> sources) {
        this.groupName = groupName;
        this.sources = sources;
    }
}
