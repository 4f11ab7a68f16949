/*
 * Tests how the image disk cache singleton trims its folder. The test makes files of chosen sizes
 * and ages under obsalia/img in a temporary folder and points the cache there. It then reads one
 * cached image and saves another, and checks which files are deleted.
 */
package com.obsalia.obsalia.kernel;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SunImagesDiskCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * setLength makes a file of the given size in megabytes without writing data. setLastModified
     * is asserted because it can fail.
     */
    private static File file(File dir, String name, long megabytes, long modified) throws Exception {
        File f = new File(dir, name);
        try (RandomAccessFile data = new RandomAccessFile(f, "rw")) {
            data.setLength(megabytes * 1024 * 1024);
        }
        assertTrue(f.setLastModified(modified));
        return f;
    }

    @Test
    public void passing20MbDeletesTheLeastRecentlyUsedFilesDownTo12Mb() throws Exception {
        File dir = new File(folder.getRoot(), "obsalia/img");
        assertTrue(dir.mkdirs());
        long now = System.currentTimeMillis();
        // The four files total 8+8+2+2 = 20 MB before the save.
        File oldest = file(dir, "oldest.jpeg", 8, now - 40000);
        File older = file(dir, "older.jpeg", 8, now - 30000);
        // This file is the oldest by time, named as the cache is expected to name the a.jpeg URL,
        // so it survives only if the read below counts as recent use.
        File read = file(dir, "http___site_example_a_jpeg.jpeg", 2, now - 50000);
        File newer = file(dir, "newer.jpeg", 2, now - 10000);

        SunImagesDiskCache cache = SunImagesDiskCache.getInstance();
        // Clears the singleton's imgCacheDir so initForCacheDir takes this test's folder rather
        // than one kept from earlier use.
        ReflectionHelpers.setField(cache, "imgCacheDir", null);
        cache.initForCacheDir(folder.getRoot());
        cache.getBitmap("http://site.example/a.jpeg");
        cache.addBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "http://site.example/b.jpeg");

        // Only the two 8 MB files go, leaving about 4 MB plus the new image, which is under 12 MB.
        assertFalse(oldest.exists());
        assertFalse(older.exists());
        assertTrue(read.exists());
        assertTrue(newer.exists());
        assertNotNull(cache.getBitmap("http://site.example/b.jpeg"));

        // About 4 MB are left, so the next save deletes nothing.
        cache.addBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "http://site.example/c.jpeg");
        assertTrue(newer.exists());
        assertTrue(read.exists());
    }
}
