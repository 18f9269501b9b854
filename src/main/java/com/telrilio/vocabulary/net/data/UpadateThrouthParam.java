package com.telrilio.vocabulary.net.data;

/**
 * A progress update request with five integers: classifyid, levelscore, passnum, score and userid.
 * Each stays zero if its setter is not called before the request is built.
 */
public class UpadateThrouthParam extends BaseParam {
    private int classifyid;
    private int levelscore;
    private int passnum;
    private int score;
    private int userid;

    public void setClassifyid(int classifyid) {
        this.classifyid = classifyid;
    }

    public void setLevelscore(int levelscore) {
        this.levelscore = levelscore;
    }

    public void setPassnum(int passnum) {
        this.passnum = passnum;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
