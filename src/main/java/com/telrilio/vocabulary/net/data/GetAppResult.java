/*
 * Adds three read-only fields to the base result: the version name string, a long versioncode and
 * the apkurl string.
 */
package com.telrilio.vocabulary.net.data;

/**
 * 获取app通用参数的结果：最新版本名、版本号和下载地址
 */
public class GetAppResult extends BaseResult {

    private String version;
    private String apkurl;
    private long versioncode;

    public String getVersion() {
        return version;
    }

    public String getApkurl() {
        return apkurl;
    }

    public long getVersioncode() {
        return versioncode;
    }
}
