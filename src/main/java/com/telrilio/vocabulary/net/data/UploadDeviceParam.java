package com.telrilio.vocabulary.net.data;

/**
 * Registers a device with a devicetoken string, a userid and a devicetype integer whose values
 * this class does not define.
 */
public class UploadDeviceParam extends BaseParam {
    private String devicetoken;
    private int userid;
    private int devicetype;

    public void setDevicetoken(String devicetoken) {
        this.devicetoken = devicetoken;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }
}
