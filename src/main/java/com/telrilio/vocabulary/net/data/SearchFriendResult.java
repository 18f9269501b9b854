package com.telrilio.vocabulary.net.data;

import com.telrilio.vocabulary.data.FriendList;
import java.util.List;

/**
 * A result holding the FriendList hits of a friend search, null until set.
 */
public class SearchFriendResult extends BaseResult {
    private List<FriendList> friendList;

    public List<FriendList> getFriendList() {
        return friendList;
    }
}
