/*
 * The action string has only a setter; subclasses inherit it next to their own fields.
 */
package com.telrilio.vocabulary.net.data;

/**
 * Every request names its action; subclasses add the fields of their endpoint.
 */
public class BaseParam {
    private String action;

    public void setAction(String action) {
        this.action = action;
    }
}
