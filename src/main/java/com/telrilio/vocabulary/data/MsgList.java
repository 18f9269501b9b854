package com.telrilio.vocabulary.data;

/**
 * One message row holding the friend's id, nick and friendurl plus the message content. All fields
 * are read-only because the class has no setters.
 */
public class MsgList {
    private int friendid;
    private String nick;
    private String friendurl;
    private String content;

    public int getFriendid() {
        return friendid;
    }

    public String getNick() {
        return nick;
    }

    public String getFriendurl() {
        return friendurl;
    }

    public String getContent() {
        return content;
    }
}
