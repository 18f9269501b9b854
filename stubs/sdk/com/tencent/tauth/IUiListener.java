// Stand-in for the Tencent QQ SDK (the real service does not exist on this machine).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
