/*
 * Request parameters that report progress in a PK exam: which user, how many questions they have
 * finished, and which PK it belongs to.
 */
package com.telrilio.vocabulary.net.data;

public class MatchExamParam extends BaseParam {

    private int userid; // 用户ID

    private int examnum; // 已完成的考题数

    private int pkid; // pk id 号

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getExamnum() {
        return examnum;
    }

    /**
     * Stored as given; the count is not checked against any total here.
     */
    public void setExamnum(int examnum) {
        this.examnum = examnum;
    }

    public int getPkid() {
        return pkid;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }
}
