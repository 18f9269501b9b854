/*
 * Request parameters for a friend search, carrying the free-text searchinfo and a userid.
 */
package com.telrilio.vocabulary.net.data;

/**
 * 查找好友参数
 */

public class SearchFriendParam extends BaseParam {

    private String searchinfo;

    private int userid;

    public String getSearchinfo() {
        return searchinfo;
    }

    /**
     * Stored as given, with no trimming or null check here.
     */
    public void setSearchinfo(String searchinfo) {
        this.searchinfo = searchinfo;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
