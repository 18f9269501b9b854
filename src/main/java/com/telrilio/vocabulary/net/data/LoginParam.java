package com.telrilio.vocabulary.net.data;

/**
 * A login request with nickname, phone and password strings. Any of them left unset stays null.
 */
public class LoginParam extends BaseParam {
    private String nickname;
    private String phone;
    private String password;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
