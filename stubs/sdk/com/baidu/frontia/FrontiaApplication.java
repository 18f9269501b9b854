// Stand-in for the Baidu Frontia SDK (the real service does not exist on this machine).
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {
    public static boolean initialized;

    public static boolean initFrontiaApplication(Context context) {
        // Only records the call, unlike the real SDK.
        initialized = true;
        return true;
    }
}
