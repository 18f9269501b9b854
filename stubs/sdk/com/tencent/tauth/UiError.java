// Stand-in for the Tencent QQ SDK (the real service does not exist on this machine).
package com.tencent.tauth;

public class UiError {
    public String errorMessage;
}
