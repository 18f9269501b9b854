package com.telrilio.vocabulary.net.data;

import com.telrilio.vocabulary.data.Rank;
import java.util.List;

/**
 * A result holding only a Rank list; unlike RankResult it has no nextflag.
 */
public class VocabularyRankResult extends BaseResult {
    private List<Rank> rankList;

    public List<Rank> getRankList() {
        return rankList;
    }
}
