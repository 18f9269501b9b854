/*
 * Request parameters for an invitee's answer: pkid names the PK and state carries the decision.
 */
package com.telrilio.vocabulary.net.data;

/**
 * 被邀请者对邀请的回复参数
 */

public class InviteReplayParam extends BaseParam {
    private int pkid;

    private int state; // 0代表拒绝，1代表接受

    public int getPkid() {
        return pkid;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public int getState() {
        return state;
    }

    /**
     * Any int is accepted without a check; an unset state stays 0, which the field note reads as a
     * refusal.
     */
    public void setState(int state) {
        this.state = state;
    }
}
