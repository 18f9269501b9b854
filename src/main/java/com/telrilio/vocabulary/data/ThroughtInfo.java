package com.telrilio.vocabulary.data;

/**
 * A mutable holder of a dataid, a numeric level and its levelname. Every field has a getter and a
 * setter, and each starts at zero or null.
 */
public class ThroughtInfo {
    private int dataid;
    private int level;
    private String levelname;

    public int getDataid() {
        return dataid;
    }

    public void setDataid(int dataid) {
        this.dataid = dataid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLevelname() {
        return levelname;
    }

    public void setLevelname(String levelname) {
        this.levelname = levelname;
    }
}
