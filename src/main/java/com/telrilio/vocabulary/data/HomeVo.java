package com.telrilio.vocabulary.data;

/**
 * A read-only home page item with an id, content text and the homepagepicurl string. It has no
 * setters.
 */
public class HomeVo {
    private int id;
    private String content;
    private String homepagepicurl;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getHomepagepicurl() {
        return homepagepicurl;
    }
}
