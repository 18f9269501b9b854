/*
 * Holds one integer nick value behind a plain getter and setter.
 */
package com.telrilio.vocabulary.data;

public class QqThirdLoginData {

    public int getNick() {
        return nick;
    }

    public void setNick(int nick) {
        this.nick = nick;
    }

    private int nick;

}
