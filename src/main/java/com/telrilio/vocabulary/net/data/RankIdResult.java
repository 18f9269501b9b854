/*
 * Response holding a list of Discriminate entries, exposed through getDiscrim and setDiscrim
 * instead of accessors named after discriminateList.
 */
package com.telrilio.vocabulary.net.data;

import com.telrilio.vocabulary.data.Discriminate;

import java.util.List;

public class RankIdResult extends BaseResult {

    private List<Discriminate> discriminateList;

    public List<Discriminate> getDiscrim() {
        return discriminateList;
    }

    public void setDiscrim(List<Discriminate> discrim) {
        this.discriminateList = discrim;
    }
}
