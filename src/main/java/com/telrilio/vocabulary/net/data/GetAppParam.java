/*
 * Request parameters that add an apptype integer to BaseParam, stored as given.
 */
package com.telrilio.vocabulary.net.data;

/**
 * 获取app通用参数
 */

public class GetAppParam extends BaseParam {

    private int apptype;

    public int getApptype() {
        return apptype;
    }

    public void setApptype(int apptype) {
        this.apptype = apptype;
    }
}
