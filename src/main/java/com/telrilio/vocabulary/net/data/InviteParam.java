package com.telrilio.vocabulary.net.data;

/**
 * An invite request from userid to friendid. InviteResult carries the pkid of the answer.
 */
public class InviteParam extends BaseParam {
    private int userid;
    private int friendid;

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setFriendid(int friendid) {
        this.friendid = friendid;
    }
}
