package com.telrilio.vocabulary.net.data;

/**
 * A request for a pk's state, with userid and pkid set through setters.
 */
public class GetPkStateParam extends BaseParam {
    private int userid;
    private int pkid;

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }
}
