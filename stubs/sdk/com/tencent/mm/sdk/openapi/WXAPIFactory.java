// Stand-in for the Tencent WeChat SDK (the real service does not exist on this machine).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static SendMessageToWX.Req lastReq;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // Checks always pass and sendReq only stores lastReq; the real SDK opens WeChat.
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                lastReq = req;
                return true;
            }
        };
    }
}
