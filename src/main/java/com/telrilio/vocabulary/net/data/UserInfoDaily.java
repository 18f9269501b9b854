/*
 * Plain data holder for a user's overall counts and daily counts, carried inside DailyResult, and
 * it does not extend BaseResult; several accessor names differ from their fields, with
 * getLevelCount and getWordCount reading the daily_ fields while getLevel and getWord read the
 * overall levelcount and wordcount.
 */
package com.telrilio.vocabulary.net.data;

public class UserInfoDaily {

    private int userid;// 返回的用户id

    private int friendcount;// 返回的好友数量

    private int lovecount;

    /**
     * Read by getLevelCount, not getLevel; the overall figure is held in levelcount.
     */
    private int daily_levelcount;

    /**
     * Read by getWordCount, not getWord; the overall figure is held in wordcount.
     */
    private int daily_wordcount;

    private int days;


    /**
     * Exposed as getSignature and setSignature, not under the field's own name.
     */
    private String personalsignature;

    /**
     * Reached through getLevel and setLevel; do not confuse it with getLevelCount, which returns
     * daily_levelcount.
     */
    private int levelcount;

    private int wordcount;

    private String picurl;


    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getFriendCount() {
        return friendcount;
    }

    public void setFriendCount(int friendcount) {
        this.friendcount = friendcount;
    }

    public int getLoveCount() {
        return lovecount;
    }

    public void setLoveCount(int lovecount) {
        this.lovecount = lovecount;
    }

    public int getLevelCount() {
        return daily_levelcount;
    }

    public void setLevelCount(int daily_levelcount) {
        this.daily_levelcount = daily_levelcount;
    }

    public int getWordCount() {
        return daily_wordcount;
    }

    public void setWordCount(int daily_wordcount) {
        this.daily_wordcount = daily_wordcount;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getSignature() {
        return personalsignature;
    }

    public void setSignature(String signature) {
        this.personalsignature = signature;
    }

    public int getLevel() {
        return levelcount;
    }

    public void setLevel(int levelcount) {
        this.levelcount = levelcount;
    }

    public int getWord() {
        return wordcount;
    }

    public void setWord(int wordcount) {
        this.wordcount = wordcount;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }
}
