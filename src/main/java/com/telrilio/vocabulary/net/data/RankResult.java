package com.telrilio.vocabulary.net.data;

import com.telrilio.vocabulary.data.Rank;
import java.util.List;

/**
 * One page of Rank rows plus nextflag, an integer the answer sets next to the list.
 */
public class RankResult extends BaseResult {
    private List<Rank> rankList;
    private int nextflag;

    public List<Rank> getRankList() {
        return rankList;
    }

    public int getNextflag() {
        return nextflag;
    }
}
