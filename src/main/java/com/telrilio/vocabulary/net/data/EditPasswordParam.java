package com.telrilio.vocabulary.net.data;

/**
 * A password change request carrying userid and the old and new password strings. It has setters
 * only, so nothing here reads the values back.
 */
public class EditPasswordParam extends BaseParam {
    private String oldpassword;
    private String newpassword;
    private int userid;

    public void setOldpassword(String oldpassword) {
        this.oldpassword = oldpassword;
    }

    public void setNewpassword(String newpassword) {
        this.newpassword = newpassword;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
