/*
 * Describes a named module source with a list of options and an optional suffix. resolvePath turns
 * a raw value into a download path through RomUtils and appends the suffix. pickOption chooses one
 * option at random and returns that same choice on every later call.
 */
package com.valdaza.apps.rom.installer.manifests.types;

import android.text.TextUtils;

import com.valdaza.apps.rom.installer.util.RomUtils;

import java.util.List;
import java.util.Random;

public class ModuleSource {
    public String name;
    public List<String> options;
    private String suffix;
    private String chosen;

    public ModuleSource(String name, List<String> options, String suffix) {
        this.name = name;
        this.options = options;
        this.suffix = suffix;
    }

    /**
     * With suffix "x", "/x" is appended to the download path of raw; a null or empty suffix leaves
     * the path unchanged.
     */
    public String resolvePath(String raw) {
        String result = RomUtils.toDownloadPath(raw);
        if (!TextUtils.isEmpty(suffix)) {
            result += "/" + suffix;
        }
        return result;
    }

    // Picks a random option once and caches it.
    public String pickOption() {
        if (chosen == null) {
            // An empty options list makes nextInt throw IllegalArgumentException, and nothing is
            // cached in that case.
            int pick = new Random().nextInt(options.size());
            if (pick == options.size()) {
                pick = options.size() - 1;
            }
            chosen = options.get(pick);
        }
        return chosen;
    }
}
