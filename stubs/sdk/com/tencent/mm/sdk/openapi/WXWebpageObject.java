// Stand-in for the Tencent WeChat SDK (the real service does not exist on this machine).
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
    public String webpageUrl;
}
