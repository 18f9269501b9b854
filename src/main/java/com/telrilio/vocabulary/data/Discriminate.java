package com.telrilio.vocabulary.data;

/**
 * A read-only pair of an id and its discriminate text; nothing here sets them.
 */
public class Discriminate {
    private int id;
    private String discriminate;

    public int getId() {
        return id;
    }

    public String getDiscriminate() {
        return discriminate;
    }
}
