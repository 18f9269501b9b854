/*
 * Plain holder of the two paths that DownloadAccessor.execute reads. The save path must be set; a
 * null temp path, or one naming the same file as the save path, makes execute use the save path
 * plus ".tmp".
 */
package com.cyterel.lib.communication.data;

/**
 * Where a download is written while it runs and where the finished file ends up.
 */
public class DownloadParameter {
    private String saveFilePath;
    private String tempFilePath;

    public DownloadParameter() {
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFilePath(String path) {
        this.saveFilePath = path;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    public void setTempFilePath(String path) {
        this.tempFilePath = path;
    }
}
