package com.telrilio.vocabulary.net.data;

import com.telrilio.vocabulary.data.MsgList;
import java.util.List;

/**
 * A result holding the list of MsgList rows, null until the field is set.
 */
public class UserMsgResult extends BaseResult {
    private List<MsgList> msgList;

    public List<MsgList> getMsgList() {
        return msgList;
    }
}
