/*
 * Keeps the signed-in user's profile, tokens, scores and match counters in memory and writes
 * changes into the app-private SharedPreferences file "PrefsFile". The constructor loads each
 * field from its own PREF_KEY_ key, so every new instance starts from whatever was last committed.
 * The single-field setters write one key and commit at once. saveUserInfo copies another
 * instance's values in one batch, and logout writes empty defaults back to both the keys and the
 * fields. Getters only read the cached fields.
 */
package com.telrilio.vocabulary.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 存储用户的相关信息
 */
public class UserInfo {

    /**
     * Holds -1 when no user is stored: that is both the default when the key is missing and the
     * value logout writes.
     */
    private int userid;

    private String password;
    private String place;
    private String userpic;
    private String phone;
    private String nick;
    private String gender;
    private String qq_token;
    private String tencent_token;
    /**
     * The score fields load as -1 when their key is absent and logout resets them to -1, while the
     * three pk counters start and reset at 0.
     */
    private int throuth_score;
    private int pk_score;
    private int pk_win;
    private int pk_lose;
    private int pk_equal;
    private int easy_score;
    private int ordinary_score;
    private int difficulty_score;
    private String registertime;
    private String personalsignature;
    private String originalpassword;
    private String level;
    //存储类
    private SharedPreferences settings;

    /**
     * Only the constructor uses the context, to open the preferences file.
     */
    private Context mContext;

    /**
     * Every field is read once here and then cached. String keys that were never written come back
     * as "" rather than null, and numeric ones as the -1 or 0 defaults that logout also writes.
     */
    public UserInfo(Context context) {
        mContext = context;
        // MODE_PRIVATE limits the file to this app. Asking for the same name again returns the
        // same shared store.
        settings = mContext.getSharedPreferences("PrefsFile",
                Context.MODE_PRIVATE);
        // 重新实例化UserInfo的时候，直接从存储中取出其中的信息
        userid = settings.getInt("PREF_KEY_USERID", -1);

        password = settings.getString("PREF_KEY_PASSWORD",
                "");
        place = settings.getString("PREF_KEY_PLACE",
                "");
        userpic = settings.getString("PREF_KEY_USERPIC",
                "");
        phone = settings.getString("PREF_KEY_PHONE",
                "");
        nick = settings.getString("PREF_KEY_NICK",
                "");

        gender = settings.getString("PREF_KEY_GENDER",
                "");
        qq_token = settings.getString("PREF_KEY_QQ_TOKEN",
                "");
        tencent_token=settings.getString("PREF_KEY_TENCENT_TOKEN",
                "");


        throuth_score = settings.getInt("PREF_KEY_THROUGH_SCORE", -1);
        pk_score = settings.getInt("PREF_KEY_PK_SCORE", -1);
        pk_win = settings.getInt("PREF_KEY_PK_WIN", 0);
        pk_lose = settings.getInt("PREF_KEY_PK_LOSE", 0);
        pk_equal = settings.getInt("PREF_KEY_PK_EQUAL", 0);

        easy_score = settings.getInt("PREF_KEY_EASY_SCORE", -1);
        ordinary_score = settings.getInt("PREF_KEY_ORDINARY_SCORE", -1);
        difficulty_score = settings.getInt("PREF_KEY_DIFFICULTY_SCORE", -1);

        registertime = settings.getString("PREF_KEY_REGISTERTIME", "");

        personalsignature = settings.getString("PREF_KEY_PERSONALSIGNATURE",
                "");
        originalpassword = settings.getString("PREF_KEY_ORIGINALPASSWORD",
                "");
        level = settings.getString("PREF_KEY_LEVEL",
                "");
    }

    /**
     * Stages the keys below from userInfo in one editor and copies its values into this instance's
     * fields. It then commits once at the end, so the stored keys change together rather than in
     * one commit per field as the setters do.
     */
    public void saveUserInfo(UserInfo userInfo) {
        SharedPreferences.Editor editor = settings.edit();
        Log.i("info", "editor"+editor);
        Log.i("info", "userInfo"+userInfo);
        // A null userInfo throws a NullPointerException here, before any key is staged or any
        // field is changed.
        Log.i("info", "userInfo.getUserid()"+userInfo.getUserid());
        editor.putInt("PREF_KEY_USERID", userInfo.getUserid());
        editor.putString("PREF_KEY_PLACE",userInfo.getPlace());
        editor.putString("PREF_KEY_USERPIC",userInfo.getUserpic());
        editor.putString("PREF_KEY_PHONE",userInfo.getPhone());
        editor.putString("PREF_KEY_NICK",userInfo.getNick());

        editor.putString("PREF_KEY_GENDER",userInfo.getGender());
        editor.putString("PREF_KEY_QQ_TOKEN",userInfo.getQq_token());
        editor.putString("PREF_KEY_TENCENT_TOKEN",userInfo.getTencent_token());

        editor.putInt("PREF_KEY_THROUGH_SCORE",userInfo.getThrouth_score());
        editor.putInt("PREF_KEY_PK_SCORE",userInfo.getPk_score());
        editor.putInt("PREF_KEY_PK_WIN",userInfo.getPk_win());
        editor.putInt("PREF_KEY_PK_LOSE",userInfo.getPk_lose());
        editor.putInt("PREF_KEY_PK_EQUAL",userInfo.getPk_equal());

        editor.putInt("PREF_KEY_EASY_SCORE",userInfo.getEasy_score());
        editor.putInt("PREF_KEY_ORDINARY_SCORE",userInfo.getOrdinary_score());
        editor.putInt("PREF_KEY_DIFFICULTY_SCORE",userInfo.getDifficulty_score());

        editor.putString("PREF_KEY_REGISTERTIME",userInfo.getRegistertime());
        editor.putString("PREF_KEY_PERSONALSIGNATURE",userInfo.getPersonalSignature());
        editor.putString("PREF_KEY_ORIGINALPASSWORD",userInfo.getOriginalPassword());
        editor.putString("PREF_KEY_LEVEL",userInfo.getLevel());

        // The in-memory fields change here, before the commit below runs, and commit's boolean
        // result is not checked.
        userid = userInfo.getUserid();
        password = userInfo.getPassword();
        place = userInfo.getPlace();
        userpic = userInfo.getUserpic();
        phone = userInfo.getPhone();
        nick = userInfo.getNick();
        gender = userInfo.getGender();
        qq_token = userInfo.getQq_token();
        tencent_token= userInfo.getTencent_token();

        throuth_score = userInfo.getThrouth_score();
        pk_score = userInfo.getPk_score();
        pk_equal = userInfo.getPk_equal();
        pk_win = userInfo.getPk_win();
        pk_lose = userInfo.getPk_lose();


        easy_score = userInfo.getEasy_score();
        ordinary_score = userInfo.getOrdinary_score();
        difficulty_score = userInfo.getDifficulty_score();
        registertime=userInfo.getRegistertime();
        personalsignature=userInfo.getPersonalSignature();
        originalpassword=userInfo.getOriginalPassword();
        level=userInfo.getLevel();

        // commit writes synchronously, unlike apply. Nothing staged in the editor above reaches
        // the shared store until this call.
        editor.commit();

    }

    /**
     * Writes back the same defaults the constructor falls back on, so this instance and any later
     * one both see userid -1, empty strings, -1 scores and 0 pk counters.
     */
    public void logout() {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("PREF_KEY_USERID", -1);
        editor.putString("PREF_KEY_LOGINUSERNAME",
                "");
        editor.putString("PREF_KEY_PASSWORD", "");
        editor.putInt("PREF_KEY_AGE", 0);
        editor.putString("PREF_KEY_PLACE","");
        editor.putString("PREF_KEY_USERPIC","");
        editor.putInt("PREF_KEY_PLANID", 0);

        editor.putString("PREF_KEY_PHONE","");
        editor.putString("PREF_KEY_NICK","");

        editor.putString("PREF_KEY_GENDER","");
        editor.putString("PREF_KEY_QQ_TOKEN","");
        editor.putString("PREF_KEY_TENCENT_TOKEN","");

        editor.putInt("PREF_KEY_THROUGH_SCORE",-1);
        editor.putInt("PREF_KEY_PK_SCORE",-1);
        editor.putInt("PREF_KEY_PK_EQUAL",0);
        editor.putInt("PREF_KEY_PK_WIN",0);
        editor.putInt("PREF_KEY_PK_LOSE",0);

        editor.putInt("PREF_KEY_EASY_SCORE",-1);
        editor.putInt("PREF_KEY_ORDINARY_SCORE",-1);
        editor.putInt("PREF_KEY_DIFFICULTY_SCORE",-1);

        editor.putString("PREF_KEY_REGISTERTIME","");
        editor.putString("PREF_KEY_PERSONALSIGNATURE","");
        editor.putString("PREF_KEY_ORIGINALPASSWORD","");
        editor.putString("PREF_KEY_LEVEL","");

        // The fields are reset to match the keys written above, so getters on this instance agree
        // with what a fresh constructor would load.
        userid =-1;
        password = "";
        place ="";
        userpic ="";
        phone ="";
        nick ="";
        gender ="";
        qq_token ="";
        tencent_token="";

        throuth_score =-1;
        pk_score =-1;
        pk_win =0;
        pk_equal =0;
        pk_lose =0;

        easy_score =-1;
        ordinary_score =-1;
        difficulty_score =-1;

        registertime="";
        personalsignature="";

        originalpassword="";
        level="";
        editor.commit();
    }
    /**
     * Each single-field setter opens its own editor and commits right away, so changing several
     * fields costs one synchronous write each. The cached field is updated only after commit
     * returns.
     */
    public void setUserid(int i){
        SharedPreferences.Editor editor=settings.edit();
        editor.putInt("PREF_KEY_USERID",i);
        editor.commit();
        this.userid=i;
    }
    public void setUserpic(String str){
        SharedPreferences.Editor editor=settings.edit();
        editor.putString("PREF_KEY_USERPIC",str);
        editor.commit();
        this.userpic=str;
    }
    public void setPhone(String str){
        SharedPreferences.Editor editor=settings.edit();
        editor.putString("PREF_KEY_PHONE",str);
        editor.commit();
        this.phone=str;
    }
    public void setPassword(String str){
        SharedPreferences.Editor editor=settings.edit();
        editor.putString("PREF_KEY_PASSWORD",str);
        editor.commit();
        this.password=str;
    }
    public void setPlace(String str){
        SharedPreferences.Editor editor=settings.edit();
        editor.putString("PREF_KEY_PLACE",str);
        editor.commit();
        this.place=str;
    }
    public void setNick(String str){
        SharedPreferences.Editor editor=settings.edit();
        editor.putString("PREF_KEY_NICK",str);
        editor.commit();
        this.nick=str;
    }
    public void setPersonalSignature(String str){
        SharedPreferences.Editor editor=settings.edit();
        editor.putString("PREF_KEY_PERSONALSIGNATURE",str);
        editor.commit();
        this.personalsignature=str;
    }
    public void setGender(String str){
        SharedPreferences.Editor editor=settings.edit();
        editor.putString("PREF_KEY_GENDER",str);
        editor.commit();
        this.gender=str;
    }
    public void setQq_token(String str){
        SharedPreferences.Editor editor=settings.edit();
        editor.putString("PREF_KEY_QQ_TOKEN",str);
        editor.commit();
        this.qq_token=str;
    }
    public String getTencent_token() {
        return tencent_token;
    }

    /**
     * This setter assigns the field before writing rather than after. Since commit's result is
     * ignored, the end state matches the other setters.
     */
    public void setTencent_token(String tencent_token) {
        this.tencent_token = tencent_token;
        SharedPreferences.Editor editor=settings.edit();
        editor.putString("PREF_KEY_TENCENT_TOKEN",tencent_token);
        editor.commit();
    }

    /**
     * Stores under PREF_KEY_THROUGH_SCORE, the key the constructor reads into throuth_score.
     */
    public void setThrouth_score(int i){
        SharedPreferences.Editor editor=settings.edit();
        editor.putInt("PREF_KEY_THROUGH_SCORE",i);
        editor.commit();
        this.throuth_score=i;
    }
    public void setPk_score(int i){
        SharedPreferences.Editor editor=settings.edit();
        editor.putInt("PREF_KEY_PK_SCORE",i);
        editor.commit();
        this.pk_score=i;
    }
    /**
     * The pk counters are stored exactly as given, with no increment or range check. A caller
     * adding a result must read the getter, add to it and pass the total here.
     */
    public void setPk_win(int i){
        SharedPreferences.Editor editor=settings.edit();
        editor.putInt("PREF_KEY_PK_WIN",i);
        editor.commit();
        this.pk_win=i;
    }
    public void setPk_lose(int i){
        SharedPreferences.Editor editor=settings.edit();
        editor.putInt("PREF_KEY_PK_LOSE",i);
        editor.commit();
        this.pk_lose=i;
    }
    public void setPk_equal(int i){
        SharedPreferences.Editor editor=settings.edit();
        editor.putInt("PREF_KEY_PK_EQUAL",i);
        editor.commit();
        this.pk_equal=i;
    }

    /**
     * Passing -1 stores the same value that logout and a missing key produce, so readers cannot
     * tell such a score from a reset one.
     */
    public void setDifficulty_score(int i){
        SharedPreferences.Editor editor=settings.edit();
        editor.putInt("PREF_KEY_DIFFICULTY_SCORE",i);
        editor.commit();
        this.difficulty_score=i;
    }
    public void setEasy_score(int i){
        SharedPreferences.Editor editor=settings.edit();
        editor.putInt("PREF_KEY_EASY_SCORE",i);
        editor.commit();
        this.easy_score=i;
    }
    public void setOrdinary_score(int i){
        SharedPreferences.Editor editor=settings.edit();
        editor.putInt("PREF_KEY_ORDINARY_SCORE",i);
        editor.commit();
        this.ordinary_score=i;
    }
    public void setRegistertime(String str){
        SharedPreferences.Editor editor=settings.edit();
        editor.putString("PREF_KEY_REGISTERTIME",str);
        editor.commit();
        this.registertime=str;
    }
    /**
     * This writes the same PREF_KEY_ORIGINALPASSWORD key that logout clears to "".
     */
    public void setOriginalPassword(String str){
        SharedPreferences.Editor editor=settings.edit();
        editor.putString("PREF_KEY_ORIGINALPASSWORD",str);
        editor.commit();
        this.originalpassword=str;
    }
    /**
     * level is kept as a String, defaulting to "" when absent, and no number conversion is done.
     */
    public void setLevel(String str){
        SharedPreferences.Editor editor=settings.edit();
        editor.putString("PREF_KEY_LEVEL",str);
        editor.commit();
        this.level=str;
    }

    /**
     * Getters return the cached field and never reread the file. A value committed later by
     * another UserInfo instance is not seen here until a new instance is constructed.
     */
    public int getUserid(){
        return this.userid;
    }

    public String getPassword(){
        return this.password;
    }
    public String getPlace(){
        return this.place;
    }
    public String getUserpic(){
        return this.userpic;
    }
    public String getPhone(){
        return this.phone;
    }
    public String getNick(){
        return this.nick;
    }
    public String getGender(){
        return this.gender;
    }
    public String getQq_token(){
        return this.qq_token;
    }
    public int getThrouth_score(){
        return this.throuth_score;
    }
    public int getPk_score(){
        return this.pk_score;
    }
    public int getPk_win(){
        return this.pk_win;
    }
    public int getPk_equal(){
        return this.pk_equal;
    }
    public int getPk_lose(){
        return this.pk_lose;
    }
    public int getEasy_score(){
        return this.easy_score;
    }
    public int getOrdinary_score(){
        return this.ordinary_score;
    }
    public int getDifficulty_score(){
        return this.difficulty_score;
    }
    /**
     * Returns whatever string was stored for the register time, unparsed; it is "" when absent or
     * after logout.
     */
    public String getRegistertime(){
        return this.registertime;
    }
    public String getPersonalSignature(){
        return this.personalsignature;
    }
    public String getOriginalPassword(){
        return this.originalpassword;
    }
    /**
     * An empty string here means no level was ever stored or the user has logged out.
     */
    public String getLevel(){
        return this.level;
    }
}
