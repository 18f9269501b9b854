/*
 * Response that wraps one UserInfoDaily record; the accessors use UserInfoDaily casing while the
 * backing field name is all lower case.
 */
package com.telrilio.vocabulary.net.data;

public class DailyResult extends BaseResult {
    private UserInfoDaily userinfodaily;

    public void setUserInfoDaily(UserInfoDaily userinfo){
        userinfodaily = userinfo;
    }

    public UserInfoDaily getUserInfoDaily() {
        return userinfodaily;
    }
}
