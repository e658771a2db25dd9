/*
 * Works on paths as strings: getExternalPaths yields storage roots that findPaths joins with a
 * relative path, and the resulting paths suit getFileSize and deleteFile, which recurse through
 * folders.
 */
package com.caldazo.walkr.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {
    /** The roots of the external storage volumes, e.g. /storage/emulated/0. */
    public static List<String> getExternalPaths(Context context) {
        List<String> paths = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            // getExternalFilesDirs gives null for a volume that isn't available.
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            // Cuts the app's own folder off, so /storage/emulated/0/Android/data/pkg/files becomes
            // /storage/emulated/0; a path without that part stays whole.
            int android = path.indexOf("/Android/data/");
            paths.add(android >= 0 ? path.substring(0, android) : path);
        }
        return paths;
    }

    /** The existing files or folders at path below each root. */
    public static List<String> findPaths(String path, List<String> roots) {
        List<String> found = new ArrayList<>();
        for (String root : roots) {
            // This is plain concatenation, so path must start with a slash: /Download under
            // /storage/emulated/0 gives /storage/emulated/0/Download.
            if (new File(root + path).exists()) {
                found.add(root + path);
            }
        }
        return found;
    }

    /**
     * Returns a file's length, or the sum over a folder's whole tree; a missing path gives 0.
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child.getPath());
            }
        }
        return size;
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        // Children are deleted first, since File.delete removes only empty folders.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        file.delete();
    }
}
