/*
 * Request parameters for a rank lookup by degree, sent together with a userid.
 */
package com.telrilio.vocabulary.net.data;

/**
 * 获取等级排名参数
 */

public class VocabularyRankParam extends BaseParam {

    /**
     * Plain int that is not checked against any range here and stays 0 until set.
     */
    private int degree;

    private int userid;

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
