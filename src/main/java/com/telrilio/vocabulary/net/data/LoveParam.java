package com.telrilio.vocabulary.net.data;

/**
 * A request from userid toward friendid with a score integer. Ints left unset stay zero, as Java
 * defaults them.
 */
public class LoveParam extends BaseParam {
    private int userid;
    private int friendid;
    private int score;

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setFriendid(int friendid) {
        this.friendid = friendid;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
