package com.telrilio.vocabulary.data;

/**
 * One ranking row. User id, nick, picture URL string, score and the pk_win and pk_lose counts are
 * read-only. islove and mHasClick have setters, so callers can change them after loading.
 */
public class Rank {
    private int userid;
    private String nick;
    private String userpicurl;
    private int score;
    private int pk_win;
    private int pk_lose;
    private int islove;
    /**
     * Not set from the data like the fields above; it starts false for every new Rank, as Java
     * defaults boolean fields.
     */
    private boolean mHasClick;

    public int getUserid() {
        return userid;
    }

    public String getNick() {
        return nick;
    }

    public String getUserpicurl() {
        return userpicurl;
    }

    public int getScore() {
        return score;
    }

    public int getPk_win() {
        return pk_win;
    }

    public int getPk_lose() {
        return pk_lose;
    }

    public int getIslove() {
        return islove;
    }

    public void setIslove(int islove) {
        this.islove = islove;
    }

    public boolean ismHasClick() {
        return mHasClick;
    }

    public void setmHasClick(boolean mHasClick) {
        this.mHasClick = mHasClick;
    }
}
