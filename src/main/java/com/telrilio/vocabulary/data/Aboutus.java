package com.telrilio.vocabulary.data;

/**
 * A read-only pair of title and content text; nothing here sets the fields.
 */
public class Aboutus {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
