/*
 * Response for exam matching that holds the user's count, the friend's count and an isfinish flag,
 * all plain ints.
 */
package com.telrilio.vocabulary.net.data;

/**
 * 匹配考试
 */

public class MatchExamResult extends BaseResult {

    private int usernum;

    private int friendnum;

    /**
     * Held as an int, not a boolean, so its values are whatever the response sends; it stays 0 if
     * absent.
     */
    private int isfinish;

    public int getUsernum() {
        return usernum;
    }

    public void setUsernum(int usernum) {
        this.usernum = usernum;
    }

    public int getFriendnum() {
        return friendnum;
    }

    public void setFriendnum(int friendnum) {
        this.friendnum = friendnum;
    }

    public int getIsfinish() {
        return isfinish;
    }

    public void setIsfinish(int isfinish) {
        this.isfinish = isfinish;
    }
}
