package com.telrilio.vocabulary.net.data;

/**
 * A feedback request: userid plus the text set through setContenct and kept in the field contenct.
 */
public class FeedBackParam extends BaseParam {
    private int userid;
    private String contenct;

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setContenct(String contenct) {
        this.contenct = contenct;
    }
}
