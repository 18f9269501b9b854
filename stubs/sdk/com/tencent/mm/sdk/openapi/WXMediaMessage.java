// Stand-in for the Tencent WeChat SDK (the real service does not exist on this machine).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
