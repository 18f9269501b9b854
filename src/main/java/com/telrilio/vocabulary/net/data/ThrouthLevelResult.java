/*
 * Response for a level ranking that holds the classify name, the passnum and totalnum counts, and
 * a list of ThroughtInfo rows.
 */
package com.telrilio.vocabulary.net.data;

import com.telrilio.vocabulary.data.ThroughtInfo;

import java.util.List;

/**
 * 获取层级排行
 */
public class ThrouthLevelResult extends BaseResult {

    /**
     * A String here, whereas the request parameters carry classifyid as an int.
     */
    private String classify;

    private  int passnum;

    /**
     * No relation between passnum and totalnum is enforced; both are stored exactly as received.
     */
    private  int totalnum;

    /**
     * Null when the response has no list; callers should check before iterating.
     */
    private List<ThroughtInfo> throuthinfolist;

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public List<ThroughtInfo> getThrouthinfolist() {
        return throuthinfolist;
    }

    public void setThrouthinfolist(List<ThroughtInfo> throuthinfolist) {
        this.throuthinfolist = throuthinfolist;
    }

    public int getPassnum() {
        return passnum;
    }

    public void setPassnum(int passnum) {
        this.passnum = passnum;
    }

    public int getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(int totalnum) {
        this.totalnum = totalnum;
    }
}
