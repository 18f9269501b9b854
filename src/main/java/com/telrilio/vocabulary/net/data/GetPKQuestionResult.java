/*
 * Response for a PK question request, holding the list of ExamQuestion items plus the friend's id,
 * nickname and picture URL.
 */
package com.telrilio.vocabulary.net.data;

import com.telrilio.vocabulary.data.ExamQuestion;

import java.util.List;

public class GetPKQuestionResult extends BaseResult {

    /**
     * Package-private, unlike the other fields, so code in this package can read or replace the
     * list without going through the getter.
     */
    List<ExamQuestion> infoList;

    /**
     * Plain int that stays 0 if the response leaves it out.
     */
    private int friendid;

    private String friendnick;

    private String friendpicurl;

    public List<ExamQuestion> getInfoList() {
        return infoList;
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list show through
     * getInfoList.
     */
    public void setInfoList(List<ExamQuestion> infoList) {
        this.infoList = infoList;
    }

    public int getFriendid() {
        return friendid;
    }

    public void setFriendid(int friendid) {
        this.friendid = friendid;
    }

    public String getFriendnick() {
        return friendnick;
    }

    public void setFriendnick(String friendnick) {
        this.friendnick = friendnick;
    }

    public String getFriendpicurl() {
        return friendpicurl;
    }

    public void setFriendpicurl(String friendpicurl) {
        this.friendpicurl = friendpicurl;
    }

}
