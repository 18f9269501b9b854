/*
 * Sets up process-wide state at launch and keeps it in public static fields that other code reads
 * and writes directly. onCreate stores a preference flag, initializes Frontia, installs a crash
 * handler, then calls start, which opens the shared database helper, records screen metrics and
 * storage paths in Settings, creates those directories and builds the UserInfo. Activities are
 * kept in mActivityList in the order they were added, and the last entry counts as the current
 * one; backLogin, clearActivityList and finish each finish activities taken from that list.
 */
package com.telrilio.vocabulary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.telrilio.vocabulary.common.Settings;
import com.telrilio.vocabulary.data.Classify;
import com.telrilio.vocabulary.data.Discriminate;
import com.telrilio.vocabulary.data.DiscriminationInfo;
import com.telrilio.vocabulary.data.ExamQuestion;
import com.telrilio.vocabulary.data.FriendList;
import com.telrilio.vocabulary.data.HomeVo;
import com.telrilio.vocabulary.data.Rank;
import com.telrilio.vocabulary.data.UserInfo;
import com.telrilio.vocabulary.db.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VocabularyApplication extends Application {
    public static List<HomeVo> mHomeVos;
    public static List<ExamQuestion> mExamQuestions;
    private static final String TAG = VocabularyApplication.class.getName();
    /**
     * Order matters: the newest activity is expected at the end, which getCurrentActivity and
     * backLogin rely on.
     */
    public static List<Activity> mActivityList = new ArrayList();
    public static FriendList mFriendList = null;
    public static List<Rank> mAppDatas = new ArrayList();
    public static HashMap<Integer, List<Classify>> mAppClassifies = new HashMap<>(3);
    public static List<Discriminate> mDiscriminates;
    public static DiscriminationInfo mDiscriminationInfo;
    /**
     * Volatile so a helper assigned on one thread is visible to others; it is only assigned when
     * still null in initDataBaseHelper.
     */
    public static volatile DatabaseHelper mDataBaseHelper = null;
    public static UserInfo mUserInfo = null;
    public static String mUserNickname;
    public static String mVesion;
    public static String mAPKUrl;
    public static long mVersionCode = 0;
    public static String mSessionId;
    public static String mThirdId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs on every launch, so "check" in the "music" preferences is always 1 after startup;
        // commit writes synchronously.
        SharedPreferences sp = getSharedPreferences("music", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("check", 1);
        edit.commit();
        FrontiaApplication.initFrontiaApplication(getApplicationContext());
        // Captured before being replaced so uncaught exceptions can still be passed on to it.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // The crash handler finishes the activities on a new thread that prepares its own
                // Looper; finish() ends with System.exit(0), so the process stops there. When no
                // activity is tracked, the exception goes on to the handler installed before this
                // one (the system's, which ends the process).
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (VocabularyApplication.mActivityList.size() > 0) {
                            Looper.prepare();
                            VocabularyApplication.this.finish();
                            Looper.loop();
                        }
                    }
                }).start();
                Log.e(VocabularyApplication.TAG, ex.getMessage(), ex);
                if (VocabularyApplication.mActivityList.size() == 0 && defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        });
        start();
    }

    /**
     * Keeps only the newest activity and finishes the rest, e.g. [A, B, C] finishes A and B and
     * leaves [C]. With an empty list, get(-1) throws IndexOutOfBoundsException.
     */
    public static void backLogin() {
        Activity lastActivity = mActivityList.get(mActivityList.size() - 1);
        for (int i = 0; i < mActivityList.size() - 1; i++) {
            Activity activity = mActivityList.get(i);
            activity.finish();
        }
        mActivityList.clear();
        mActivityList.add(lastActivity);
    }

    private void initUserInfo() {
        if (mUserInfo == null) {
            mUserInfo = new UserInfo(getApplicationContext());
        }
    }

    /**
     * Returns null when no activity is tracked.
     */
    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        if (mActivityList.size() > 0) {
            currentActivity = mActivityList.get(mActivityList.size() - 1);
        }
        return currentActivity;
    }

    public void clearActivityList() {
        for (int i = 0; i < mActivityList.size(); i++) {
            Activity activity = mActivityList.get(i);
            activity.finish();
        }
        mActivityList.clear();
    }

    /**
     * System.exit ends the process, so no code after a call to finish runs.
     */
    public void finish() {
        clearActivityList();
        System.exit(0);
    }

    /**
     * The null check means the helper is obtained once per process and then reused.
     */
    private void initDataBaseHelper() {
        if (mDataBaseHelper == null) {
            mDataBaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
    }

    public void start() {
        initDataBaseHelper();
        Settings.DISPLAY_HEIGHT = getResources().getDisplayMetrics().heightPixels;
        Settings.DISPLAY_WIDTH = getResources().getDisplayMetrics().widthPixels;
        Settings.STATUS_BAR_HEIGHT = getStatusBarHeight();
        boolean existSDcard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // Uses the external storage root plus the package name when storage is mounted; otherwise
        // it uses the app's folder under the data directory. Every Settings path below hangs off
        // this base.
        String appPath = existSDcard ? Environment.getExternalStorageDirectory().getPath() + File.separator + getPackageName() : Environment.getDataDirectory().getPath() + "/data/" + getPackageName();
        Settings.TEMP_PATH = appPath + "/tmp";
        Settings.PIC_PATH = appPath + "/pic";
        Settings.APK_SAVE = appPath + "/update";
        Settings.DOWNLOAD_PATH = appPath + "/download";
        Settings.DOWNLOAD_MP3_PATH = appPath + "/mp3";
        new File(Settings.TEMP_PATH).mkdirs();
        new File(Settings.PIC_PATH).mkdirs();
        // Creates an entry named .nomedia inside pic, which media scanners treat as a signal to
        // skip that folder.
        new File(Settings.PIC_PATH, ".nomedia").mkdir();
        new File(Settings.APK_SAVE).mkdirs();
        // This uses mkdir, not mkdirs, so it relies on appPath already existing, which the mkdirs
        // calls above ensure.
        new File(Settings.DOWNLOAD_PATH).mkdir();
        new File(Settings.DOWNLOAD_MP3_PATH).mkdirs();
        // The session id is reset to empty on each start.
        mSessionId = "";
        initUserInfo();
    }

    // Reads the hidden status_bar_height dimension via reflection; 0 if unavailable.
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            // An instance is passed to Field.get, and the field value is read through toString and
            // parsed into the resource id.
            Object o = c.newInstance();
            int resId = Integer.parseInt(c.getField("status_bar_height").get(o).toString());
            result = getResources().getDimensionPixelSize(resId);
            return result;
        } catch (Exception e) {
            return result;
        }
    }
}
