package com.telrilio.vocabulary.net.data;

/**
 * A profile update request with userid and the nick, signature, place and gender strings. userpic
 * is a local File, not a URL string. Fields left unset stay null or zero.
 */
public class UpdateUserInfoParam extends BaseParam {
    private int userid;
    private String nick;
    private String signature;
    private String place;
    private String gender;
    private java.io.File userpic;

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setUserpic(java.io.File userpic) {
        this.userpic = userpic;
    }
}
