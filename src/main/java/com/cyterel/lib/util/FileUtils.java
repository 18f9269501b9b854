/*
 * Copies a file's bytes to another path, creating missing parent directories and overwriting any
 * existing target. DownloadAccessor.moveTo uses it when a rename fails.
 */
package com.cyterel.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtils {

    public static boolean copyFile(File src, File dst) {
        // Null arguments, or a source that is not a regular file, give false without touching the
        // target.
        if (src == null || dst == null || !src.isFile()) {
            return false;
        }
        File dir = dst.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dst);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            dst.delete();
            return false;
        }
        // The result is whether the target exists after the copy.
        return dst.exists();
    }
}
