package com.telrilio.vocabulary.net.data;

/**
 * A request carrying the word ids as one string in ids.
 */
public class GetWordParam extends BaseParam {
    private String ids;

    public void setIds(String ids) {
        this.ids = ids;
    }
}
