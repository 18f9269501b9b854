package com.telrilio.vocabulary.net.data;

/**
 * A result that adds the pkid integer to the base code and message.
 */
public class InviteResult extends BaseResult {
    private int pkid;

    public int getPkid() {
        return pkid;
    }
}
