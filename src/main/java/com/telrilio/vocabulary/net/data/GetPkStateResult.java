package com.telrilio.vocabulary.net.data;

/**
 * A result that adds one integer state to the base code and message.
 */
public class GetPkStateResult extends BaseResult {
    private int state;

    public int getState() {
        return state;
    }
}
