/*
 * Checks the three ls -l line parsers and the file objects built from a parsed line. Each test
 * hands parseEntry a parent folder and one listing line, then reads back the LsEntry fields: path,
 * size, owner, type flags, link target and modified time. The last test also builds a LocalFile
 * from a parsed symlink, and checks FilePermission on a real temp file and on a raw mode number.
 */
package com.jrummyapps.android.roottools.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The three ls -l formats the root listing reads, and the files made from their lines. */
@RunWith(RobolectricTestRunner.class)
public class LsParsersTest {

    /**
     * Reads the epoch milliseconds in the default time zone, so the asserted hour 13 holds only if
     * the parser reads listing times in that same zone.
     */
    private static Calendar at(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return cal;
    }

    @Test
    public void busyboxKeepsTheTimeOfDayAndOldFilesTheirYear() throws Exception {
        LsOutputParser parser = new BusyBoxLsParser(false);
        // The parent has a trailing slash here but not at the next parse, yet both paths come out
        // with exactly one slash: /data/build.prop and /data/app.
        LsEntry recent = parser.parseEntry("/data/", "-rw-r--r--    1 1000     1000          1234 Jun 24 13:05 build.prop");
        Calendar time = at(recent.lastModified);
        assertEquals(13, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, time.get(Calendar.MINUTE));
        assertEquals(Calendar.JUNE, time.get(Calendar.MONTH));
        assertEquals("/data/build.prop", recent.path);
        assertEquals(1234, recent.size);
        assertEquals("1000", recent.owner);

        LsEntry old = parser.parseEntry("/data", "drwxr-xr-x    2 0        0             4096 Jan  3  2019 app");
        assertEquals(2019, at(old.lastModified).get(Calendar.YEAR));
        assertTrue(old.directory);
        // The line lists 4096 for the folder, but the entry is expected to report size 0 for a
        // directory.
        assertEquals(0, old.size);
        assertEquals("/data/app", old.path);

        // a time without a year is never in the future: a late December one read earlier is last year's
        for (LsOutputParser each : new LsOutputParser[] {parser, new ModernLsParser(false)}) {
            LsEntry december = each.parseEntry("/data", "-rw-r--r--    1 0        0             1 Dec 31 23:59 f");
            // With no year given, the parser must pick a year that never puts the time after now,
            // so this holds on any day it runs.
            assertTrue(december.lastModified <= System.currentTimeMillis());
        }
    }

    @Test
    public void toyboxAndToolboxLinesWithLinksAndDevices() throws Exception {
        // The date is year-month-day, and the arrow splits the name from the link target.
        LsEntry link = new ModernLsParser(false).parseEntry("/system",
                "lrwxrwxrwx 1 0 0 11 2023-06-24 13:05 etc -> /system/etc");
        assertTrue(link.symlink);
        assertEquals("etc", link.name);
        assertEquals("/system/etc", link.linkTarget);
        assertEquals(13, at(link.lastModified).get(Calendar.HOUR_OF_DAY));

        // A leading inode column, and a device's "1,   3" major/minor pair where the size would
        // be; the spaced pair must not shift the later columns, and size must be 0.
        LsEntry inode = new ModernLsParser(false).parseEntry("/dev",
                "1234 crw-rw-rw- 1 0 0 1,   3 2023-06-24 13:05 null");
        assertEquals(1234, inode.inode);
        assertEquals('c', inode.type);
        assertEquals(0, inode.size);

        // The legacy format has no link-count column, and this directory line has no size at all.
        LsEntry dir = new LegacyLsParser(false).parseEntry("/", "drwxrwx--x system   system            2013-06-24 13:05 data");
        assertTrue(dir.directory);
        assertEquals("system", dir.group);
        LsEntry file = new LegacyLsParser(false).parseEntry("/", "-rw-r--r-- root     root          118 2013-06-24 13:05 default.prop");
        assertEquals(118, file.size);
        assertFalse(file.directory);

        try {
            // An ls error line must throw LsParseException; the AssertionError is not of that
            // type, so it escapes the catch if parsing succeeds.
            new ModernLsParser(false).parseEntry("/", "ls: /secret: Permission denied");
            throw new AssertionError("parsed an error line");
        } catch (LsOutputParser.LsParseException expected) {
        }
    }

    @Test
    public void aListedFileAnswersFromItsLine() throws Exception {
        LsEntry link = new BusyBoxLsParser(false).parseEntry("/",
                "lrwxrwxrwx    1 0        0               11 Jun 24 13:05 sdcard -> /storage/self/primary");
        LocalFile file = new LocalFile(link);
        assertEquals("/sdcard", file.getPath());
        // The canonical path is expected to be the parsed link target.
        assertEquals("/storage/self/primary", file.getCanonicalPath());
        assertTrue(file.exists());
        assertNull(new LocalFile("/no/such/file").listFiles());

        java.io.File plain = java.io.File.createTempFile("perm", ".txt");
        java.nio.file.Files.write(plain.toPath(), "12345".getBytes());
        FilePermission permission = FilePermission.fromPath(plain.getPath());
        assertEquals(5, permission.size);
        assertEquals('-', permission.fileType);
        // 0104751 is octal: 0100000 marks a regular file, 04000 is setuid and 0751 is rwxr-x--x;
        // setuid with owner execute shows as s. octalMode drops the type bits, leaving 4751.
        assertEquals("-rwsr-x--x", FilePermission.symbolicMode(0104751));
        assertEquals("4751", FilePermission.octalMode(0104751));
    }
}
