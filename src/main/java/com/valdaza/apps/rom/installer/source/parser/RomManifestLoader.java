/*
 * Downloads a manifest with PageFetcher, parses it with org.json and maps it into the manifest
 * types. Both entry points share the same helpers: fetch turns an empty body into an IOException,
 * list reads each object of an array through a Reader lambda, and strings reads a string array;
 * both treat a missing array as empty. Missing optional keys become empty strings through
 * optString, while a missing required key such as a name throws JSONException and aborts the whole
 * load. The static SOURCE and GROUP readers are reused for add-ons and choices at both package and
 * manifest level.
 */
package com.valdaza.apps.rom.installer.source.parser;

import com.valdaza.apps.rom.installer.manifests.types.ManifestEntry;
import com.valdaza.apps.rom.installer.manifests.types.MarketApp;
import com.valdaza.apps.rom.installer.manifests.types.ModuleGroup;
import com.valdaza.apps.rom.installer.manifests.types.ModuleSource;
import com.valdaza.apps.rom.installer.manifests.types.RomInfoList;
import com.valdaza.apps.rom.installer.manifests.types.RomManifest;
import com.valdaza.apps.rom.installer.manifests.types.RomManifestInfo;
import com.valdaza.apps.rom.installer.manifests.types.RomPackage;
import com.valdaza.apps.rom.installer.manifests.types.SiteInfo;
import com.valdaza.apps.util.download.PageFetcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the JSON manifests: the master manifest (every ROM and sponsored site) and one ROM's
 * manifest (its packages, add-ons, choices and apps).
 */
public class RomManifestLoader {

    /**
     * A parse step for one JSON object; unlike java.util.function.Function it may throw
     * JSONException, which the loaders pass on to their callers.
     */
    private interface Reader<T> {
        T read(JSONObject o) throws JSONException;
    }

    /** The master manifest: {"priority", "roms": [...], "sites": [...]}. */
    public static RomInfoList fetchManifestIndex(String url) throws IOException, JSONException {
        JSONObject json = new JSONObject(fetch(url));
        // name and type are required, so a single ROM without them fails the whole index. An
        // absent devices or screenshots array gives an empty list, not null.
        List<RomManifestInfo> infos = list(json.optJSONArray("roms"), o -> {
            RomManifestInfo info = new RomManifestInfo();
            info.id = o.optString("id");
            info.name = o.getString("name");
            info.description = o.optString("description");
            info.type = o.getString("type");
            info.developerId = o.optString("developer_id");
            info.iconUrl = o.optString("icon");
            info.manifestUrl = o.optString("manifest");
            info.overrideManifestUrl = o.optString("override_manifest");
            info.date = o.optString("date");
            // optBoolean gives false when the key is absent, so a ROM counts as free unless it is
            // marked premium.
            info.premium = o.optBoolean("premium");
            info.devices = strings(o, "devices");
            info.screenshots = strings(o, "screenshots");
            info.donateUrl = o.optString("donate");
            info.facebookUrl = o.optString("facebook");
            info.githubUrl = o.optString("github");
            info.googlePlusUrl = o.optString("googleplus");
            info.homepageUrl = o.optString("homepage");
            info.twitterUrl = o.optString("twitter");
            return info;
        });
        // Sites need only a name; an absent "sites" array gives no sites at all.
        List<SiteInfo> sites = list(json.optJSONArray("sites"), o -> {
            SiteInfo site = new SiteInfo();
            site.name = o.getString("name");
            site.description = o.optString("description");
            site.url = o.optString("url");
            site.iconUrl = o.optString("icon");
            site.facebookUrl = o.optString("facebook");
            site.twitterUrl = o.optString("twitter");
            site.githubUrl = o.optString("github");
            site.homepageUrl = o.optString("homepage");
            site.packageName = o.optString("package_name");
            return site;
        });
        // A missing priority reads as 0.
        return new RomInfoList(json.optInt("priority"), infos, sites);
    }

    /**
     * One ROM's manifest. A package's "group" is the section the details list shows it under
     * (RomPackage.checksum), "icon" its row icon (url), "changelog" its changelog link (category)
     * and "screenshots" its screenshots (tags). Packages without their own add-ons ("addons") or
     * choices ("choices") take the manifest's.
     */
    public static RomManifest fetchRomDetails(String url) throws IOException, JSONException {
        JSONObject json = new JSONObject(fetch(url));
        // The RomPackage arguments are positional, so their order must match the constructor's. A
        // missing size becomes -1, and absent addons or choices give empty lists here.
        List<RomPackage> packages = list(json.optJSONArray("packages"), o -> new RomPackage(
                o.getString("name"), o.optString("description"), strings(o, "devices"),
                strings(o, "files"), o.optString("group"), o.optString("version"),
                o.optString("location"), o.optString("icon"), strings(o, "screenshots"),
                o.optString("sub_path"), o.optString("changelog"), list(o.optJSONArray("addons"), SOURCE),
                list(o.optJSONArray("choices"), GROUP), o.optLong("size", -1L)));
        // Apps need a package_name; every other field may be missing.
        List<MarketApp> apps = list(json.optJSONArray("apps"), o -> {
            MarketApp app = new MarketApp();
            app.packageName = o.getString("package_name");
            app.name = o.optString("name");
            app.description = o.optString("description");
            app.iconUrl = o.optString("icon");
            app.group = o.optString("group");
            app.links = strings(o, "links");
            return app;
        });
        // All the top-level fields are optional: an empty object still gives a manifest with empty
        // strings and no packages.
        RomManifest manifest = new RomManifest(json.optString("id"), json.optString("title"),
                json.optString("author"), json.optString("date"), json.optString("device"),
                json.optString("changelog"), json.optString("notes"), strings(json, "devices"),
                packages, apps, json.optString("url"));
        manifest.overrideManifestUrl = json.optString("override_manifest");
        manifest.donateUrl = json.optString("donate");
        manifest.facebookUrl = json.optString("facebook");
        manifest.githubUrl = json.optString("github");
        manifest.googlePlusUrl = json.optString("googleplus");
        manifest.homepageUrl = json.optString("homepage");
        manifest.twitterUrl = json.optString("twitter");
        manifest.screenshots = strings(json, "screenshots");
        // has() guards getJSONArray, which throws on a missing key. A key that is present but
        // holds no array still throws, and the load fails.
        if (json.has("addons")) {
            manifest.setSources(list(json.getJSONArray("addons"), SOURCE));
        }
        if (json.has("choices")) {
            manifest.setGroups(list(json.getJSONArray("choices"), GROUP));
        }
        if (json.has("extras")) {
            // Extras need no key at all; each field falls back to an empty string.
            manifest.setExtras(list(json.getJSONArray("extras"), o -> new ManifestEntry(o.optString("name"),
                    strings(o, "files"), o.optString("version"), o.optString("path"), o.optString("hash"))));
        }
        return manifest;
    }

    /** An add-on: {"name", "urls": [mirrors], "suffix"}. */
    private static final Reader<ModuleSource> SOURCE =
            o -> new ModuleSource(o.getString("name"), strings(o, "urls"), o.optString("suffix"));

    /** A choice: {"name", "addons": [...]}, of which the user picks one. */
    private static final Reader<ModuleGroup> GROUP =
            o -> new ModuleGroup(o.getString("name"), list(o.optJSONArray("addons"), SOURCE));

    /** PageFetcher answers "" for any failure: that is an error here. */
    private static String fetch(String url) throws IOException {
        String body = PageFetcher.fetchPage(url);
        // The IOException names the url, so an empty answer reaches callers the same way as a
        // network failure.
        if (body.isEmpty()) {
            throw new IOException("Nothing read from " + url);
        }
        return body;
    }

    /** Each object of the array, read; an absent array gives an empty list. */
    private static <T> List<T> list(JSONArray array, Reader<T> reader) throws JSONException {
        List<T> list = new ArrayList<>();
        // The null check sits in the loop condition, so an absent array gives an empty list. An
        // element that is not an object makes getJSONObject throw JSONException.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(reader.read(array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * An absent key gives an empty list, never null, so callers can iterate the result directly.
     */
    private static List<String> strings(JSONObject o, String key) throws JSONException {
        List<String> list = new ArrayList<>();
        JSONArray array = o.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
