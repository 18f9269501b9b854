package com.telrilio.vocabulary.net.data;

/**
 * A paged rank request with a page number, a discriminateid and a userid. Any field left unset
 * stays zero.
 */
public class RankParam extends BaseParam {
    private int page;
    private int discriminateid;
    private int userid;

    public void setPage(int page) {
        this.page = page;
    }

    public void setDiscriminateid(int discriminateid) {
        this.discriminateid = discriminateid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
