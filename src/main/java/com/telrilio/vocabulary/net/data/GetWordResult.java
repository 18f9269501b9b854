/*
 * Response with two separate ErrorQuestion lists, infoList and infoSymbolList, each read and
 * replaced whole through its own accessor pair.
 */
package com.telrilio.vocabulary.net.data;

import com.telrilio.vocabulary.data.ErrorQuestion;

import java.util.List;

public class GetWordResult extends BaseResult {

    private List<ErrorQuestion> infoList;

    /**
     * Uses the same element type as infoList, so callers tell the two lists apart only by which
     * accessor they call.
     */
    private List<ErrorQuestion> infoSymbolList;

    public List<ErrorQuestion> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<ErrorQuestion> infoList) {
        this.infoList = infoList;
    }

    public List<ErrorQuestion> getInfoSymbolList() {
        return infoSymbolList;
    }

    public void setInfoSymbolList(List<ErrorQuestion> infoSymbolList) {
        this.infoSymbolList = infoSymbolList;
    }
}
