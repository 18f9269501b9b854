/*
 * Holds request codes for camera, album and crop, image size bounds, and server endpoint URLs
 * built by appending a path segment to BASE_URL. It also holds mutable static paths and screen
 * sizes, which start empty or zero until they are assigned at runtime.
 */
package com.telrilio.vocabulary.common;

/**
 * 提供APP场景所需要使用的参数
 * 
 * 
 */
public class Settings {

	/** 调用手机相机 */
	public static final int CAMERA = 1001;
	/** 调用手机相册 */
	public static final int ALBUM = 1002;
	/** 裁剪图片 */
	public static final int CROP = 1004;
	public static final int SAVE_SIZE_MAX = 200;// 图片裁剪最大值
	public static final int SAVE_SIZE_MIN = 100;// 图片裁剪最小值
	public static final String PICTURE_TEMP_EXTENSION = ".tmp";// 图片裁剪的后缀
	public static Boolean NO_PIC = true;// 图片状态
	public static String TEMP_PATH = "";// 临时地址
	public static String PIC_PATH = "";// 存储图片的地址
	/**
	 * 手机屏幕状态
	 */
	public static int DISPLAY_WIDTH = 0, DISPLAY_HEIGHT = 0,
			STATUS_BAR_HEIGHT = 0;
	/**
	 * url
	 */
	public static final String BASE_URL = "http://api.vocabulary.example/Api/";

	/**
	 * Each endpoint is BASE_URL with a segment appended directly and no separator, so BASE_URL
	 * must keep its trailing slash; for example, "Common" lands right after "Api/".
	 */
	public static final String COMMON_URL = BASE_URL +"Common";
	public static final String HOME_PAGE_URL = BASE_URL+"Homepage";
	public static final String USER_URL = BASE_URL+"User";
	public static final String VOCABULARY_URL = BASE_URL+"Vocabulary";
	public static final String THROUTH_URL = BASE_URL+"Throuth";
	public static final String MATCH_URL = BASE_URL+"Match";

	/**
	 * apk保存
	 */
	public static String APK_SAVE = "";

	/**
	 * 下载
	 */
	public static String DOWNLOAD_PATH = "";
	public static String DOWNLOAD_MP3_PATH = "";
}
