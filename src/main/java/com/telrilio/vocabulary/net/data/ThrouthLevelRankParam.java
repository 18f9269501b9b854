/*
 * Carries the same classifyid and userid pair as ThrouthLevelParam, plus a passnum, when asking
 * for a ranking position.
 */
package com.telrilio.vocabulary.net.data;

/**
 * 获取前端排名参数
 */

public class ThrouthLevelRankParam extends BaseParam {

    private int classifyid;

    private int userid;

    /**
     * If it is never set, it stays at the int default of 0, so callers should set it before the
     * request is built.
     */
    private int passnum;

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

    public int getPassnum() {
        return passnum;
    }

    public void setPassnum(int passnum) {
        this.passnum = passnum;
    }
}
