package com.telrilio.vocabulary.net.data;

/**
 * A rank request carrying only the userid next to the action string.
 */
public class MatchRankParam extends BaseParam {
    private int userid;

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
