/*
 * Keeps one process-wide on-disk image cache, with one JPEG file per image URL in a subdirectory
 * of a given cache directory. initForCacheDir must run once before any get or add; it creates the
 * directory and sums its file sizes into currentSizeBytes. addBitmap compresses a bitmap to a
 * file, adds its length to the total and, past 20 MB, deletes the files touched least recently.
 * getBitmap stamps a file's modification time before decoding it, so eviction order follows reads
 * as well as writes.
 */
package com.obsalia.obsalia.kernel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Support disk caching of loaded images.
*/
public final class SunImagesDiskCache {

/* Constructing */

    @NonNull
    static public SunImagesDiskCache getInstance() { return instance; }

    private SunImagesDiskCache() {
        imgCacheDir = null;
        currentSizeBytes = 0;
    }

    /**
     * It must be first called before all other operations!
     * @param cacheDir Application default cache dir
    */
    public void initForCacheDir(@NonNull final File cacheDir) {
        if (imgCacheDir != null)
            return;
        imgCacheDir = new File(cacheDir.getAbsolutePath() + "/" + cacheSubdirName);
        if (!imgCacheDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            imgCacheDir.mkdirs();
        }
        // The size is read from disk only here. After this it changes only through the add and
        // evict paths, not when files change outside this class.
        currentSizeBytes = getCurrentCacheSizeFromDisk();
    }

/* Data operations */

    @Nullable
    public Bitmap getBitmap(@NonNull final String fullImageUrl) {
        synchronized (this) {
            // The name depends only on the URL, so asking for an image that was never stored gives
            // a path to a missing file, and decodeFile returns null.
            final String absFilename = constructFileNameForRequest(fullImageUrl);
            return SunImagesDiskCache.getCachedBitmap(absFilename);
        }
    }

    public void addBitmap(@Nullable final Bitmap img, @NonNull final String fullImageUrl) {
        if (img == null)
            return;
        synchronized (this) {
            final String absFilename = constructFileNameForRequest(fullImageUrl);
            saveBitmapToFile(img, absFilename);
        }
    }

/* Methods */

    @NonNull
    private String constructFileNameForRequest(@NonNull final String request) {
        final String formatted_request = request.replaceAll("[/: %,.?!@$^&()]", "_");
        return imgCacheDir.getAbsolutePath() + "/" + formatted_request + ".jpeg";
    }

    // Return null if failed.
    @Nullable
    static private Bitmap getCachedBitmap(@NonNull final String absfilename) {
        Bitmap bitmap = null;
        try {
            // Touching the modification time first makes this read count as a use, so
            // freeSomeCacheContent deletes this file after files that were not read recently.
            setRecentlyUsed(absfilename);
            bitmap = BitmapFactory.decodeFile(absfilename);
        } catch (final Exception ignore) {}
        return bitmap;
    }

    private void saveBitmapToFile(@NonNull final Bitmap bmp, @NonNull final String absFilename) {
        try {
            final File f = new File(absFilename);
            //noinspection ResultOfMethodCallIgnored
            f.createNewFile();
            // createNewFile does nothing if the file exists, and FileOutputStream then truncates
            // it, so adding a URL again overwrites its image.
            final FileOutputStream out = new FileOutputStream(f);
            // Every image is stored as JPEG at quality 90, which matches the .jpeg suffix of the
            // file name.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // The size is added only after the write and close succeed. An exception before this
            // point leaves the total unchanged.
            updateCurrentSizeOnFileSaved(absFilename);
            checkToCleanCacheIfHuge();
        } catch (final Exception e) {
            Log.e("sun", e.getMessage());
         }
    }

    private void updateCurrentSizeOnFileSaved(@NonNull final String absFilename) {
        try {
            final File f = new File(absFilename);
            currentSizeBytes += f.length();
        } catch (final Exception e) {
            Log.e("sun", e.getMessage());
        }
    }

    private void checkToCleanCacheIfHuge() {
        if (isCacheSizeIsHuge()){
            // Cleaning aims to bring the total back to 12 MB and frees at least 2 MB. At 21 MB
            // tracked, max(21 - 12, 2) asks to free 9 MB.
            final long bytesToClean = Math.max(currentSizeBytes - maxSizeAfterCleanBytes, minBytesToClean);
            freeSomeCacheContent(bytesToClean);
        }
    }

    private boolean isCacheSizeIsHuge() {
        return currentSizeBytes > maxSizeBytes;
    }

    static private void setRecentlyUsed(@NonNull final String absFilename) {
        try {
            final File f = new File(absFilename);
            if (f.exists()) {
                final long nowMillis = Calendar.getInstance().getTimeInMillis();
                //noinspection ResultOfMethodCallIgnored
                f.setLastModified(nowMillis);
            }
        } catch (final Exception e) {
            Log.e("sun", e.getMessage());
        }
    }

    /**
     * Deletes the files with the oldest modification time first until at least minBytesToFree is
     * reclaimed, and takes the bytes freed off the tracked size. Files that fail to delete are not
     * counted.
     */
    private void freeSomeCacheContent(final long minBytesToFree) {
        try {
            final File[] files = imgCacheDir.listFiles();
            // If listing the directory fails, the exception is logged and nothing is deleted or
            // subtracted.
            final ArrayList<File> filesSortedByDate = new ArrayList<>(Arrays.asList(files));
            // The oldest modification time sorts first, so files least recently written or read
            // are deleted first.
            Collections.sort(filesSortedByDate, new LastModifiedDateFilesComparator());
            long bytesFreed = 0;
            for (final File file : filesSortedByDate) {
                if (bytesFreed >= minBytesToFree)
                    break;
                if (file.isFile()) {
                    final long fileLen = file.length();
                    final boolean isDeleted = file.delete();
                    if (isDeleted)
                        bytesFreed += fileLen;
                }
            }
            currentSizeBytes -= bytesFreed;
        } catch (final Exception e) {
            Log.e("sun", e.getMessage());
        }
    }

    private long getCurrentCacheSizeFromDisk() {
        return getDirSize(imgCacheDir);
    }

    static private long getDirSize(@NonNull final File dir) {
        long result = 0;
        try {
            final File[] fileList = dir.listFiles();
            // Only regular files directly in the directory are summed. Subdirectories are not
            // entered, which matches freeSomeCacheContent deleting only files.
            for (final File file : fileList) {
                if (file.isFile()) {
                    result += file.length();
                }
            }
        } catch (final Exception e) {
            Log.e("sun", e.getMessage());
        }
        return result;
    }

/* Inner types */

    private static class LastModifiedDateFilesComparator implements Comparator<File> {
        @Override
        public int compare(@NonNull final File lhs, @NonNull final File rhs) {
            final long ltime = lhs.lastModified();
            final long rtime = rhs.lastModified();
            // Comparing explicitly, rather than subtracting, keeps the long difference from being
            // cast to int and changing sign.
            return (ltime < rtime) ? -1 : (ltime > rtime) ? 1 : 0;
        }

        @Override
        public boolean equals(final Object object) {
            return false;
        }

        @Override
        public int hashCode() {
            return 0;
        }
    }

/* Attributes */

    static final private String cacheSubdirName = "obsalia/img";
    static final private long maxSizeAfterCleanBytes = 12582912;    // 12Mb
    static final private long minBytesToClean = 2097152;            // 2 Mb
    static final private long maxSizeBytes = 20971520;              // 20Mb;
    static private final SunImagesDiskCache instance = new SunImagesDiskCache();   // Static variable reference of single_instance of type Singleton
    /**
     * The running total of cached bytes. It is changed through addBitmap while the instance lock
     * is held.
     */
    private long currentSizeBytes;
    private File imgCacheDir;
}
