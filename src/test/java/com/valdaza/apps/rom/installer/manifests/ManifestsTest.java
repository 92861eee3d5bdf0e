/*
 * Loads manifests from StubServer through RomManifestLoader and checks the parsed types: the
 * master index, filtering by device and section, sorting, one ROM's packages, and the error for a
 * manifest that does not exist. setUp starts the server before each test so the loader's requests
 * get answers.
 */
package com.valdaza.apps.rom.installer.manifests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valdaza.apps.rom.installer.manifests.types.RomInfoList;
import com.valdaza.apps.rom.installer.manifests.types.RomManifest;
import com.valdaza.apps.rom.installer.manifests.types.RomManifestInfo;
import com.valdaza.apps.rom.installer.manifests.types.RomPackage;
import com.valdaza.apps.rom.installer.source.parser.RomManifestLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.StubServer;

/** The manifests as the server stand-in serves them, and the rules the ROM list rests on. */
@RunWith(RobolectricTestRunner.class)
public class ManifestsTest {

    private static final String BASE = "https://manifests.example/android/ROM/manifests/";

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    private static List<String> names(List<RomManifestInfo> infos) {
        List<String> names = new ArrayList<>();
        for (RomManifestInfo info : infos) names.add(info.name);
        return names;
    }

    @Test
    public void theMasterManifestIsFilteredByDeviceAndByType() throws Exception {
        RomInfoList index = RomManifestLoader.fetchManifestIndex("https://roms.example/android/ROM/manifests/master_rom_manifest.js");
        // The sorted list holds every entry, including Slate ROM, which is for another device.
        assertEquals(List.of("Amber ROM", "Cyanide ROM", "Quartz Kernel", "Slate ROM"), names(index.getSortedInfos()));
        assertEquals(List.of("Amber ROM", "Cyanide ROM"), names(index.findByPathIn("mako", "ROMS")));
        // Device and section both match regardless of case. A ROM's own name is no section, so it
        // matches nothing.
        assertEquals(List.of("Cyanide ROM"), names(index.findByPathIn("HAMMERHEAD", "roms")));
        assertEquals(List.of(), names(index.findByPathIn("mako", "Cyanide ROM")));
        // Sponsored sites are parsed into bundles, apart from the infos.
        assertEquals("ROM Forum", index.bundles.get(0).name);

        List<RomManifestInfo> roms = index.findByPathIn("mako", "roms");
        // Sorts the filtered list in place: by date Cyanide comes first, and by name the order is
        // alphabetical.
        Collections.sort(roms, new RomManifestInfo.SortComparator(RomManifestInfo.SORT_BY_DATE));
        assertEquals(List.of("Cyanide ROM", "Amber ROM"), names(roms));
        Collections.sort(roms, new RomManifestInfo.SortComparator(RomManifestInfo.SORT_BY_NAME));
        assertEquals(List.of("Amber ROM", "Cyanide ROM"), names(roms));
    }

    @Test
    public void packagesTakeTheManifestsAddOnsAndChoices() throws Exception {
        RomManifest manifest = RomManifestLoader.fetchRomDetails(BASE + "roms/cyanide.js");
        List<RomPackage> packages = manifest.getPackagesFor("mako");
        assertEquals(2, packages.size());
        RomPackage nightly = packages.get(0);
        // The fields are asserted as the loader fills them: checksum holds "Nightlies" and
        // category holds the changelog address.
        assertEquals("Nightlies", nightly.checksum);
        assertEquals("https://cyanide.example/changelog", nightly.category);
        assertEquals("2.1", nightly.getVersion());
        // getSources lists the optional add-ons and getGroups the choice groups. The Kernel group
        // offers two sources.
        assertEquals("Google apps (mini)", nightly.getSources().get(0).name);
        assertEquals("Kernel", nightly.getGroups().get(0).groupName);
        assertEquals(2, nightly.getGroups().get(0).sources.size());
        assertEquals("cyanide-2.0-mako.zip", packages.get(1).getFileName());
        // options names related apps by their package name.
        assertEquals("com.example.cyanide.updater", manifest.options.get(0).packageName);
    }

    @Test
    public void aMissingManifestIsAnError() throws Exception {
        try {
            RomManifestLoader.fetchRomDetails(BASE + "roms/missing.js");
            // fail() catches a fetch that returns normally. The expected IOException must name the
            // file.
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("missing.js"));
        }
    }
}
