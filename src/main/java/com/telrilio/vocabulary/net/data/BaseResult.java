/*
 * The base of every result class here. Subclasses add payload fields, and setCode lets client code
 * overwrite the returned code.
 */
package com.telrilio.vocabulary.net.data;

/**
 * Every answer: code 1 is success, message is shown otherwise.
 */
public class BaseResult {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }
}
