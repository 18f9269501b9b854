/*
 * Fetches a URL with GET and stores the body at the save path, writing it into a temporary file
 * first. execute chooses the temp file, streams the reply into it and checks its size against
 * Content-Length. moveTo then puts the file in place by renaming it, or by copying it with
 * FileUtils.copyFile when the rename fails. A reply other than 200 gives false before any file is
 * created. A short body also gives false, and its temp file is deleted. I/O errors delete the temp
 * file and are rethrown.
 */
package com.cyterel.lib.communication.http;

import android.content.Context;

import com.cyterel.lib.communication.data.DownloadParameter;
import com.cyterel.lib.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL with GET into a temporary file and moves it to the save path once complete.
 */
public class DownloadAccessor {
    private static final int TIMEOUT = 15000;

    private final Context mContext;

    public DownloadAccessor(Context context) {
        mContext = context;
    }

    public boolean execute(String url, DownloadParameter param) throws IOException {
        File saveFile = new File(param.getSaveFilePath());
        String tempPath = param.getTempFilePath();
        // The temp file must differ from the save file, because moveTo deletes the target before
        // renaming and would delete the source with it. Example: save path "/a/b.apk" with a null
        // temp path gives "/a/b.apk.tmp".
        File tempFile = tempPath == null || new File(tempPath).getAbsolutePath().equals(saveFile.getAbsolutePath())
                ? new File(saveFile.getPath() + ".tmp") : new File(tempPath);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This is -1 when the server sends no Content-Length, which turns off the size check
            // below.
            long expected = connection.getContentLengthLong();
            File dir = tempFile.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long written = 0;
            InputStream in = connection.getInputStream();
            try {
                // Opening the stream truncates any temp file left from an earlier run, so stale
                // bytes never survive.
                OutputStream out = new FileOutputStream(tempFile);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        written += n;
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // Example: Content-Length 1000 with a stream that ends after 600 bytes deletes the
            // temp file and returns false, leaving any existing save file untouched.
            if (expected >= 0 && written != expected) {
                tempFile.delete();
                return false;
            }
            return moveTo(tempFile, saveFile);
        } catch (IOException e) {
            tempFile.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Removes an existing target first, since File.renameTo onto an existing file is not
     * guaranteed to succeed on every platform. A rename across file systems can fail, so copying
     * is the fallback, followed by deleting the source. The result is whether the target exists
     * afterwards.
     */
    private static boolean moveTo(File from, File to) throws IOException {
        File dir = to.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        if (to.exists()) {
            to.delete();
        }
        if (!from.renameTo(to)) {
            if (!FileUtils.copyFile(from, to)) {
                // A partial copy is removed so that a failed move leaves no half-written save
                // file.
                to.delete();
                throw new IOException("cannot move " + from + " to " + to);
            }
            from.delete();
        }
        return to.exists();
    }
}
