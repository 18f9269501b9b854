/*
 * Response object that carries one integer winid in addition to the BaseResult fields.
 */
package com.telrilio.vocabulary.net.data;

public class GetPkResult extends BaseResult{

    private int winid;

    public int getWinid() {
        return winid;
    }

    public void setWinid(int winid) {
        this.winid = winid;
    }

}
