/*
 * Request parameters for a level ranking query that name the category by classifyid and the user
 * by userid.
 */
package com.telrilio.vocabulary.net.data;

/**
 * 获取层级排行榜参数
 */

public class ThrouthLevelParam extends BaseParam {

    private int classifyid;

    private int userid;

    public int getClassifyid() {
        return classifyid;
    }

    public void setClassifyid(int classifyid) {
        this.classifyid = classifyid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
