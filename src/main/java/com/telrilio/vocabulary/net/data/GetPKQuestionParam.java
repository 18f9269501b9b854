package com.telrilio.vocabulary.net.data;

/**
 * A request naming a pk by pkid together with the asking userid, on top of the action.
 */
public class GetPKQuestionParam extends BaseParam {
    private int pkid;
    private int userid;

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
