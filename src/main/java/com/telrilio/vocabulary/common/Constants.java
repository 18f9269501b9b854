/*
 * Holds app-wide values: SharedPreferences file and key names, intent and push extra keys,
 * activity request and result codes, and the database name. It also holds a few non-final statics,
 * such as PK_STATE, BG_STATE, MUSIC_STATE, PK_ID and PICTURE_TMPURL, that any class can read and
 * overwrite at runtime. These act as process-wide shared state with no synchronization.
 */
package com.telrilio.vocabulary.common;

/**
 * 
 * 提供APP场景所需要使用到的一些全局常量
 * 
 * 
 */
public class Constants {

	/**
	 * 界面状态
	 */
	public static boolean PK_STATE = false;
	/**
	 * BG_STATE, and PK_STATE above, are plain mutable statics that start true and false and keep
	 * whatever value was last assigned for as long as the process lives.
	 */
	public static boolean BG_STATE = true;
	/**
	 * 推送
	 */
	public static final String INTENT_ACTION_PK = "INTENT_ACTION_PK";
	/**
	 * 存放sharepreferences
	 */
	public static final String PREFS_NAME = "PrefsFile";
	/**
	 * Each key's value is its own name, and all keys live in the one PREFS_NAME file, so two
	 * constants with equal strings would overwrite each other; DiscriminationInfo stores its two
	 * values in the same file under its own literal keys.
	 */
	public static final String PREF_KEY_REGISTERTIME = "PREF_KEY_REGISTERTIME";
	public static final String PREF_KEY_USERNAME = "PREF_KEY_USERNAME";
	public static final String PREF_KEY_PHONE = "PREF_KEY_PHONE";
	public static final String PREF_KEY_USERPIC = "PREF_KEY_USERPIC";
	public static final String PREF_KEY_USERID = "PREF_KEY_USERID";
	public static final String PREF_KEY_PASSWORD = "PREF_KEY_PASSWORD";
	public static final String PREF_KEY_LOGINUSERNAME = "PREF_KEY_LOGINUSERNAME";
	public static final String PREF_KEY_ORIGINALPASSWORD = "PREF_KEY_ORIGINALPASSWORD";
	public static final String PREF_KEY_PERSONALSIGNATURE = "PREF_KEY_PERSONALSIGNATURE";
	public static final String PREF_KEY_NICK = "PREF_KEY_NICK";
	public static final String PREF_KEY_GENDER = "PREF_KEY_GENDER";
	public static final String PREF_KEY_AGE = "PREF_KEY_AGE";
	public static final String PREF_KEY_ORDINARY_SCORE = "PREF_KEY_ORDINARY_SCORE";
	public static final String PREF_KEY_DIFFICULTY_SCORE = "PREF_KEY_DIFFICULTY_SCORE";
	public static final String PREF_KEY_THROUGH_SCORE = "PREF_KEY_THROUGH_SCORE";
	public static final String PREF_KEY_EASY_SCORE = "PREF_KEY_EASY_SCORE";
	public static final String PREF_KEY_PLACE = "PREF_KEY_PLACE";
	public static final String PREF_KEY_QQ_TOKEN = "PREF_KEY_QQ_TOKEN";
	public static final String PREF_KEY_TENCENT_TOKEN = "PREF_KEY_TENCENT_TOKEN";
	public static final String PREF_KEY_PK_WIN = "PREF_KEY_PK_WIN";
	public static final String PREF_KEY_PK_LOSE = "PREF_KEY_PK_LOSE";
	public static final String PREF_KEY_PK_EQUAL = "PREF_KEY_PK_EQUAL";
	public static final String PREF_KEY_PK_SCORE = "PREF_KEY_PK_SCORE";
	public static final String PREF_KEY_PLANID = "PREF_KEY_PLANID";
	public static final String PREF_KEY_PLANCONTENT = "PREF_KEY_PLANCONTENT";
	public static final String PREF_KEY_LEVEL = "PREF_KEY_LEVEL";
	public static final String PREF_KEY_OILY = "PREF_KEY_OILY";
	public static final String PREF_KEY_HUMIDITY = "PREF_KEY_HUMIDITY";
	public static final String PREF_KEY_PH = "PREF_KEY_PH";
	public static final String PREF_KEY_PART = "PREF_KEY_PART";
	public static final String PREF_KEY_RESULT = "PREF_KEY_RESULT";
	public static final String PREF_KEY_RESULT_CONTENT = "PREF_KEY_RESULT_CONTENT";

	/**
	 * 更新软件信息
	 */
	public static final String APPINFO_ID = "APPINFO_ID";
	/**
	 * Update-info keys, each again equal to its own name.
	 */
	public static final String APPINFO_VERSION = "APPINFO_VERSION";
	public static final String APPINFO_DISCRIBE = "APPINFO_DISCRIBE";
	public static final String APPINFO_APKURL = "APPINFO_APKURL";

	/**
	 * 签名
	 */
	public static final String SIGNATURE = "signature";
	/**
	 * SIGNATURE names the extra, while 100 and 101 are two distinct codes; they must not collide
	 * with the nickname pair 110 and 111 or with Settings' 1001, 1002 and 1004 when one
	 * onActivityResult handles several of them.
	 */
	public static final int SIGNATURE_CODE = 100;
	public static final int SIGNATURE_REQUESTCODE = 101;

	/**
	 * 昵称
	 */
	public static final String NICK_NAME = "nick_name";
	/**
	 * Same pattern as the signature codes: one extra name and a pair of distinct ints.
	 */
	public static final int NICK_NAME_REQUESTCODE = 110;
	public static final int NICK_NAME_RESULT_CODE = 111;

	/**
	 * 背景音乐
	 */
	public static boolean MUSIC_STATE = true;
	/**
	 * 选择好友列表
	 */
	public static final String FRIENDLIST_USERID = "FRIENDLIST_USERID";
	public static final String FRIENDLIST_SEARCHRESULT = "FRIENDLIST_SEARCHRESULT";

	/**
	 * PK_ID is a mutable static that starts at 0; every reader sees the last value written
	 * anywhere in the process.
	 */
	public static int PK_ID = 0;

	public static final String DB_NAME = "VocabularyDb";// 数据库名称
	public static final String APP_QQ_ID = "YOUR_QQ_APP_ID";// QQ的ID
	/**
	 * 通知标识
	 */
	public static final int NOTIFY_FLAG_APPLY = 000 + 104;

	/**
	 * 推送信息
	 */
	public static final int PUSH_FLAG_TYPE_PK = 000 + 101;
	/**
	 * In the literals 000 + 104 and 000 + 101 above, 000 is an octal zero, so NOTIFY_FLAG_APPLY is
	 * 104 and PUSH_FLAG_TYPE_PK is 101; the string keys below each equal their own name.
	 */
	public static final String PUSH_FLAG_TYPE_TYPE = "PUSH_FLAG_TYPE_TYPE";
	public static final String PUSH_FLAG_TYPE_NAME = "PUSH_FLAG_TYPE_NAME";
	public static final String PUSH_FLAG_TYPE_ID = "PUSH_FLAG_TYPE_ID";
	public static final String PUSH_FLAG_TYPE_CONTENT = "PUSH_FLAG_TYPE_CONTENT";

	/**
	 * 个人图标
	 */
	public static String PICTURE_TMPURL;
}
