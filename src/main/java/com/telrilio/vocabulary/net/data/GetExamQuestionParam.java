/*
 * Request parameters for fetching exam questions: classifyid picks the category and passnum is
 * sent with it, both plain ints that stay 0 until set.
 */
package com.telrilio.vocabulary.net.data;

/**
 *  获取考试题参数
 */

public class GetExamQuestionParam extends BaseParam {

    private int classifyid;

    private int passnum;

    public int getClassifyid() {
        return classifyid;
    }

    public void setClassifyid(int classifyid) {
        this.classifyid = classifyid;
    }

    public int getPassnum() {
        return passnum;
    }

    public void setPassnum(int passnum) {
        this.passnum = passnum;
    }
}
