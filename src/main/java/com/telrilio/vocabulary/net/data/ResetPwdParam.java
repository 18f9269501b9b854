package com.telrilio.vocabulary.net.data;

/**
 * A password reset keyed by phone, not userid, carrying only the new password.
 */
public class ResetPwdParam extends BaseParam {
    private String phone;
    private String newpassword;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setNewpassword(String newpassword) {
        this.newpassword = newpassword;
    }
}
