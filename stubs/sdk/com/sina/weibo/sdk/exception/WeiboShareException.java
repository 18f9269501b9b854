// Stand-in for the Sina Weibo share SDK (the real service does not exist on this machine).
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends RuntimeException {
    public WeiboShareException(String message) {
        super(message);
    }
}
