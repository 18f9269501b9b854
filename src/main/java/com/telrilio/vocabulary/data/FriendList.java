package com.telrilio.vocabulary.data;

/**
 * One friend search hit: a user id with its searchresult text, read-only.
 */
public class FriendList {
    private int userid;
    private String searchresult;

    public int getUserid() {
        return userid;
    }

    public String getSearchresult() {
        return searchresult;
    }
}
