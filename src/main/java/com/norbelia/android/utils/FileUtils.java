package com.norbelia.android.utils;

import java.io.File;

/**
 * Size and removal of cache folders.
 */
public class FileUtils {
    /** Size of a file or folder (recursively) in the unit sizeType names (1 B, 2 KB, 3 MB, 4 GB). */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        long size = filePath == null ? 0 : getSize(new File(filePath));
        double unit = sizeType == 4 ? 1073741824d : sizeType == 3 ? 1048576d
                : sizeType == 2 ? 1024d : 1d;
        return Math.round(size / unit * 100) / 100d;
    }

    private static long getSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /** Deletes everything inside the folder, and the folder itself when deleteSelf is true. */
    public static void deleteDir(String path, boolean deleteSelf) {
        if (path == null) {
            return;
        }
        deleteFile(new File(path), deleteSelf);
    }

    private static void deleteFile(File file, boolean deleteSelf) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child, true);
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }
}
