package com.telrilio.vocabulary.net.data;

/**
 * A message list request carrying the userid and a type integer.
 */
public class UserMsgParams extends BaseParam {
    private int userid;
    private int type;

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setType(int type) {
        this.type = type;
    }
}
