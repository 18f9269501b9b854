package com.telrilio.vocabulary.net.data;

import com.telrilio.vocabulary.data.UserInfo;

/**
 * A result carrying the UserInfo object, which is null unless the answer sets it.
 */
public class LoginResult extends BaseResult {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
