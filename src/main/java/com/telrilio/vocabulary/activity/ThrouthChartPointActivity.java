/*
 * Shows the levels of one word category as a paged grid and starts a level after a three-second
 * countdown. Each time the screen resumes, the GetThrouthLevel task loads the level list, either
 * from the local database or over HTTP. Its onPostExecute splits the levels into pages of 25,
 * builds each page with addClassLayout and hands the prebuilt views to MyViewPagerAdapter, while
 * initPointView and the page listener keep the dot indicator in step. Tapping an open level runs
 * reading, which spins an image, counts down with an optional tick sound and then opens
 * ThrouthChartDetailActivity. The visiable and isShowAnim flags block repeated taps and the back
 * key while a countdown is running.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.cyterel.lib.util.DensityUtils;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.common.Settings;
import com.telrilio.vocabulary.data.LocalClassify;
import com.telrilio.vocabulary.data.LocalLevel;
import com.telrilio.vocabulary.data.ThroughtInfo;
import com.telrilio.vocabulary.db.dao.LocalClassifyDao;
import com.telrilio.vocabulary.db.dao.LocalLevelDao;
import com.telrilio.vocabulary.net.data.ThrouthLevelParam;
import com.telrilio.vocabulary.net.data.ThrouthLevelResult;
import com.telrilio.vocabulary.util.CommonUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads the levels of the category given by the "classifyid" extra and lets the user pick one of
 * them. The level data, page views and countdown state are shared between the UI thread and the
 * background task through the fields below.
 */
public class ThrouthChartPointActivity extends BaseActivity {

    private ImageView mBack;
    private ViewPager mViewPager;
    private LinearLayout mPointContainLi;
    /**
     * Number of pages of 25 levels each, set in onPostExecute and read by the page listener to
     * decide which dots to reset.
     */
    private int mPageCount;
    private RelativeLayout mReadlayout;
    private TextView mReadnum, mTextView;
    private ImageView mReadimg;
    /**
     * The page being built by addClassLayout: a vertical container that gets one row view for
     * every five levels.
     */
    private LinearLayout mFloorLayout;
    /**
     * Cells of the current row, looked up again for every level because each row is a fresh
     * inflation.
     */
    private RelativeLayout namelayout1, namelayout2, namelayout3, namelayout4,
            namelayout5;
    private GetThrouthLevel mGetThrouthLevel;
    private ThrouthLevelResult mThrouthLevelResult;
    private MyViewPagerAdapter mMyViewPagerAdapter;
    private RotateAnimation rotateAnimation;
    /**
     * True from the start of the countdown animation until the detail screen is launched. While it
     * is true, onKeyDown ignores the back key.
     */
    private boolean isShowAnim = false;
    /**
     * Prebuilt page views in page order. The adapter serves these instances directly, so this list
     * must be filled before the adapter is set.
     */
    private List<View> mPages = new ArrayList<View>();
    /**
     * Row view most recently inflated by addClassLayout. The cells of the next four levels are
     * taken from this same row.
     */
    private RelativeLayout mAddLayout;
    /**
     * Gate for level taps. The first tap clears it so a second tap cannot start a second
     * countdown, and onResume sets it again.
     */
    private boolean visiable = true;
    private TextView mTitleScore;
    /**
     * Total level count of the category, passed to the detail screen as "totallevel".
     */
    private int allnum;
    private int mClassifyId;
    private String classifyname;

    private ProgressDialog mProgressDialog;
    private MediaPlayer mWaitmp;
    /**
     * Sound setting read in onResume. The tick sound plays only when this is 1.
     */
    private int mHasMusic;
    private LocalClassifyDao mClassifyDao;
    private LocalLevelDao mLocalLevelDao;
    /**
     * When true, levels are read from the local database instead of the server. It is also
     * forwarded to the detail screen.
     */
    private boolean islocal = false;

    /**
     * Reads the intent extras before findViews, because findViews puts the category name into the
     * title. initDao and initAnim must run before the first tap or load, since the background task
     * needs the DAOs and reading needs rotateAnimation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.through_chart_point_layout);
        mClassifyId = getIntent().getIntExtra("classifyid", 0);
        islocal = getIntent().getBooleanExtra("islocal", false);
        classifyname = getIntent().getStringExtra("classify");
        findViews();
        // Built once and reused for every load. It can be cancelled with the back key but not by
        // touching outside it, and cancelling it stops the running task through the listener set
        // in onPreExecute.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.app_name);
        mProgressDialog.setMessage(getString(R.string.wating));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        Log.i("info", "分类id：" + mClassifyId);
        initDao();
        initVideo();
        addListener();
        initiew();
    }

    /**
     * Creates both DAOs over the application's shared database helper. If construction throws, the
     * exception is only printed and the DAO fields stay null.
     */
    private void initDao() {
        try {
            mClassifyDao = new LocalClassifyDao(VocabularyApplication.mDataBaseHelper);
            mLocalLevelDao = new LocalLevelDao(VocabularyApplication.mDataBaseHelper);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only prepares the countdown animation. The level views are built later, when the data
     * arrives in onPostExecute.
     */
    private void initiew() {
        initAnim();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pages are rebuilt on every resume, once the levels have loaded again.
        // Re-read on each resume so a change to the sound setting made elsewhere takes effect
        // here.
        mHasMusic = getSharedPreferences("music", MODE_PRIVATE).getInt("check", 0);
        visiable = true;
        // A new task object is created each time because an AsyncTask instance can be executed
        // only once.
        mGetThrouthLevel = new GetThrouthLevel();
        mGetThrouthLevel.execute();
    }

    /**
     * Three full turns (1080 degrees) about the image's own centre over 3000 ms, so one turn takes
     * one second and matches one step of the 3, 2, 1 countdown in reading.
     */
    private void initAnim() {
        rotateAnimation = new RotateAnimation(0f, +1080f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(3000);
        // Keeps the image at its final rotation after the animation ends instead of snapping back.
        rotateAnimation.setFillAfter(true);

    }

    /**
     * The back arrow simply finishes the activity. The hardware back key is handled separately in
     * onKeyDown.
     */
    private void addListener() {
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * @param passnum    通关数量
     * @param totalnum   本页关卡数量
     * @param postion    本页起始索引
     */
    private void addClassLayout(final int passnum, final int totalnum,
                                final int postion) {
        // Builds one page. Level i of the page (0-based) goes in row i / 5 and cell i % 5. It
        // reads entry i + postion of the loaded level list, so that list must hold at least
        // postion + totalnum entries. A level is open when i <= passnum, which means the passed
        // levels plus the next one. For example, passnum 3 opens i = 0..3, shown as levels 1 to 4.
        // A negative passnum opens none.
        mFloorLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.viewpage_contain_item, null);
        for (int i = 0; i < totalnum; i++) {
            // Every fifth level starts a new row, so a full page of 25 levels has 5 rows. The
            // cells of the row are then taken from mAddLayout for this level and the next four.
            if (i % 5 == 0) {
                LayoutInflater inflater = LayoutInflater.from(this);
                mAddLayout = (RelativeLayout) inflater.inflate(
                        R.layout.through_chart_point_item, null);
                mFloorLayout.addView(mAddLayout);
            }
            // Declared final so the click listeners below can read the title text when the level
            // is tapped.
            final TextView title1, title2, title3, title4, title5, point1, point2, point3, point4, point5, lock1, lock2, lock3, lock4, lock5;
            title1 = (TextView) mAddLayout.findViewById(R.id.tv_title1);
            title2 = (TextView) mAddLayout.findViewById(R.id.tv_title2);
            title3 = (TextView) mAddLayout.findViewById(R.id.tv_title3);
            title4 = (TextView) mAddLayout.findViewById(R.id.tv_title4);
            title5 = (TextView) mAddLayout.findViewById(R.id.tv_title5);
            point1 = (TextView) mAddLayout.findViewById(R.id.tv_through_num1);
            point2 = (TextView) mAddLayout.findViewById(R.id.tv_through_num2);
            point3 = (TextView) mAddLayout.findViewById(R.id.tv_through_num3);
            point4 = (TextView) mAddLayout.findViewById(R.id.tv_through_num4);
            point5 = (TextView) mAddLayout.findViewById(R.id.tv_through_num5);
            lock1 = (TextView) mAddLayout.findViewById(R.id.iv_clock1);
            lock2 = (TextView) mAddLayout.findViewById(R.id.iv_clock2);
            lock3 = (TextView) mAddLayout.findViewById(R.id.iv_clock3);
            lock4 = (TextView) mAddLayout.findViewById(R.id.iv_clock4);
            lock5 = (TextView) mAddLayout.findViewById(R.id.iv_clock5);
            namelayout1 = (RelativeLayout) mAddLayout
                    .findViewById(R.id.layout1);
            namelayout2 = (RelativeLayout) mAddLayout
                    .findViewById(R.id.layout2);
            namelayout3 = (RelativeLayout) mAddLayout
                    .findViewById(R.id.layout3);
            namelayout4 = (RelativeLayout) mAddLayout
                    .findViewById(R.id.layout4);
            namelayout5 = (RelativeLayout) mAddLayout
                    .findViewById(R.id.layout5);
            // All five cells of the row are sized the same: square, with side (screen width minus
            // 96 dp) / 5. For example, a 1080 px wide screen at 3x density gives (1080 - 288) / 5
            // = 158 px. The size is set on every pass, so a row's cells are resized up to five
            // times with the same values.
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) namelayout1
                    .getLayoutParams();
            lp1.width = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(this, 96)) / 5;
            lp1.height = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(this, 96)) / 5;
            namelayout1.setLayoutParams(lp1);
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) namelayout2
                    .getLayoutParams();
            lp2.width = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(this, 96)) / 5;
            lp2.height = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(this, 96)) / 5;
            namelayout2.setLayoutParams(lp2);
            LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) namelayout3
                    .getLayoutParams();
            lp3.width = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(this, 96)) / 5;
            lp3.height = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(this, 96)) / 5;
            namelayout3.setLayoutParams(lp3);
            LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) namelayout4
                    .getLayoutParams();
            lp4.width = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(this, 96)) / 5;
            lp4.height = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(this, 96)) / 5;
            namelayout4.setLayoutParams(lp4);
            LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) namelayout5
                    .getLayoutParams();
            lp5.width = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(this, 96)) / 5;
            lp5.height = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(this, 96)) / 5;
            namelayout5.setLayoutParams(lp5);

            // 1-based level number across the whole category. On page 2 (postion 25), i = 0 gives
            // level 26. The detail screen receives this value as "passnum".
            final int position = i + 1 + postion;
            // Only the cell that matches i % 5 is filled on this pass. The other cells of the row
            // are filled on the following passes, and a cell never reached on a short last row is
            // never made visible here.
            if (i % 5 == 0) {
                namelayout1.setVisibility(View.VISIBLE);
                // The lock view shows the level number. It stays visible for locked levels and is
                // hidden for open ones, where the point view shows the number instead.
                lock1.setText(position + "");
                // Uses the stored level name when there is one. Otherwise it shows a numbered
                // label built from the level number.
                if (TextUtils.isEmpty(mThrouthLevelResult.getThrouthinfolist().get((i + postion)).getLevelname())) {
                    title1.setText("第" + position + "关");
                } else {
                    title1.setText(mThrouthLevelResult.getThrouthinfolist().get((i + postion)).getLevelname());
                }
                // Open levels get their own title and number colours and a click listener. Locked
                // levels get neither, so tapping them does nothing.
                if (i <= passnum) {
                    title1.setTextColor(Color.parseColor("#8ec31f"));
                    lock1.setVisibility(View.INVISIBLE);
                    point1.setText(position + "");
                    point1.setTextColor(Color.parseColor("#ff8124"));
                    point1.setVisibility(View.VISIBLE);
                    namelayout1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Clears the gate before showing the countdown overlay, so further
                            // taps on any level are ignored until onResume sets it again.
                            if (visiable) {
                                visiable = false;
                                mReadlayout.setVisibility(View.VISIBLE);
                                reading(3, position, totalnum, title1.getText().toString().trim());

                            }
                        }
                    });
                } else {
                    // Locked cell: the point view is hidden and the lock view keeps showing the
                    // level number.
                    point1.setVisibility(View.INVISIBLE);
                }

            } else if (i % 5 == 1) {
                // Same as the first cell, but for the second position in the row. The three
                // branches after it repeat the pattern for cells three to five.
                namelayout2.setVisibility(View.VISIBLE);
                lock2.setText(position + "");
                if (TextUtils.isEmpty(mThrouthLevelResult.getThrouthinfolist().get((i + postion)).getLevelname())) {
                    title2.setText("第" + position + "关");
                } else {
                    title2.setText(mThrouthLevelResult.getThrouthinfolist().get((i + postion)).getLevelname());
                }
                if (i <= passnum) {
                    title2.setTextColor(Color.parseColor("#8ec31f"));
                    lock2.setVisibility(View.INVISIBLE);
                    point2.setText(position + "");
                    point2.setTextColor(Color.parseColor("#ff8124"));
                    point2.setVisibility(View.VISIBLE);
                    namelayout2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (visiable) {
                                visiable = false;
                                mReadlayout.setVisibility(View.VISIBLE);
                                reading(3, position, totalnum, title2.getText().toString().trim());
                            }
                        }
                    });
                } else {
                    point2.setVisibility(View.INVISIBLE);
                }

            } else if (i % 5 == 2) {
                namelayout3.setVisibility(View.VISIBLE);
                lock3.setText(position + "");
                if (TextUtils.isEmpty(mThrouthLevelResult.getThrouthinfolist().get((i + postion)).getLevelname())) {
                    title3.setText("第" + position + "关");
                } else {
                    title3.setText(mThrouthLevelResult.getThrouthinfolist().get((i + postion)).getLevelname());
                }
                if (i <= passnum) {
                    title3.setTextColor(Color.parseColor("#8ec31f"));
                    lock3.setVisibility(View.INVISIBLE);
                    point3.setText(position + "");
                    point3.setTextColor(Color.parseColor("#ff8124"));
                    point3.setVisibility(View.VISIBLE);
                    namelayout3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (visiable) {
                                visiable = false;
                                mReadlayout.setVisibility(View.VISIBLE);
                                reading(3, position, totalnum, title3.getText().toString().trim());
                            }
                        }
                    });
                } else {
                    point3.setVisibility(View.INVISIBLE);
                }

            } else if (i % 5 == 3) {
                namelayout4.setVisibility(View.VISIBLE);
                lock4.setText(position + "");
                if (TextUtils.isEmpty(mThrouthLevelResult.getThrouthinfolist().get((i + postion)).getLevelname())) {
                    title4.setText("第" + position + "关");
                } else {
                    title4.setText(mThrouthLevelResult.getThrouthinfolist().get((i + postion)).getLevelname());
                }
                if (i <= passnum) {
                    title4.setTextColor(Color.parseColor("#8ec31f"));
                    lock4.setVisibility(View.INVISIBLE);
                    point4.setText(position + "");
                    point4.setTextColor(Color.parseColor("#ff8124"));
                    point4.setVisibility(View.VISIBLE);
                    namelayout4.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (visiable) {
                                visiable = false;
                                mReadlayout.setVisibility(View.VISIBLE);
                                reading(3, position, totalnum, title4.getText().toString().trim());
                            }
                        }
                    });
                } else {
                    point4.setVisibility(View.INVISIBLE);
                }

            } else {
                namelayout5.setVisibility(View.VISIBLE);
                lock5.setText(position + "");
                if (TextUtils.isEmpty(mThrouthLevelResult.getThrouthinfolist().get((i + postion)).getLevelname())) {
                    title5.setText("第" + position + "关");
                } else {
                    title5.setText(mThrouthLevelResult.getThrouthinfolist().get((i + postion)).getLevelname());
                }
                if (i <= passnum) {
                    title5.setTextColor(Color.parseColor("#8ec31f"));
                    lock5.setVisibility(View.INVISIBLE);
                    point5.setText(position + "");
                    point5.setTextColor(Color.parseColor("#ff8124"));
                    point5.setVisibility(View.VISIBLE);
                    namelayout5.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (visiable) {
                                visiable = false;
                                mReadlayout.setVisibility(View.VISIBLE);
                                reading(3, position, totalnum, title5.getText().toString().trim());
                            }
                        }
                    });
                } else {
                    point5.setVisibility(View.INVISIBLE);
                }

            }
        }
        // Pages are appended in the order onPostExecute builds them, which is the order the pager
        // shows them.
        mPages.add(mFloorLayout);
        // The loading dialog is dismissed after each page is built. It has no effect after the
        // first page, because the dialog is already gone.
        mProgressDialog.dismiss();
    }

    /**
     * Looks up the fixed views once. The countdown overlay starts hidden and is shown only by a
     * level tap.
     */
    private void findViews() {
        mBack = (ImageView) this.findViewById(R.id.iv_back);
        mTextView = (TextView) this.findViewById(R.id.tv_title);
        // If the intent carries no category name, the title keeps whatever text the layout gives
        // it.
        if (!TextUtils.isEmpty(classifyname)) {
            mTextView.setText(classifyname);
        }
        mPointContainLi = (LinearLayout) this
                .findViewById(R.id.li_point_contain);
        mReadimg = (ImageView) this.findViewById(R.id.readying);
        mReadnum = (TextView) this.findViewById(R.id.readynum);
        mReadlayout = (RelativeLayout) this.findViewById(R.id.ready_layout);
        mReadlayout.setVisibility(View.GONE);
        mViewPager = (ViewPager) this.findViewById(R.id.vp_word_through);
        // The dot indicator only changes when a page is selected. Scroll progress is ignored.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Highlights the dot at the selected index and resets every other dot to normal.
                // Dots are only created when there is more than one page, hence the mPageCount > 1
                // check.
                ImageView imageView = (ImageView) mPointContainLi
                        .getChildAt(position);
                imageView.setImageResource(R.drawable.word_through_point_select);
                // Dots exist only for more than one page (see initPointView). With a single page,
                // getChildAt returns null at the highlight line above, so the pager never reports
                // a selection when there is one page.
                if (mPageCount > 1) {
                    if (position == 0) {
                        for (int i = 1; i < mPageCount; i++) {
                            ImageView imageView1 = (ImageView) mPointContainLi
                                    .getChildAt(i);
                            imageView1
                                    .setImageResource(R.drawable.word_through_point_normal);
                        }
                    } else if (position == (mPageCount - 1)) {
                        for (int i = 0; i < (mPageCount - 1); i++) {
                            ImageView imageView1 = (ImageView) mPointContainLi
                                    .getChildAt(i);
                            imageView1
                                    .setImageResource(R.drawable.word_through_point_normal);
                        }
                    } else {
                        // For a middle page, the two loops reset the dots before and after the
                        // selected index and skip the selected one itself. For example, with 4
                        // pages and position 2 they reset dots 0, 1 and 3.
                        for (int i = 0; i < position; i++) {
                            ImageView imageView1 = (ImageView) mPointContainLi
                                    .getChildAt(i);
                            imageView1
                                    .setImageResource(R.drawable.word_through_point_normal);
                        }
                        for (int i = (position + 1); i < mPageCount; i++) {
                            ImageView imageView1 = (ImageView) mPointContainLi
                                    .getChildAt(i);
                            imageView1
                                    .setImageResource(R.drawable.word_through_point_normal);
                        }
                    }
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Rebuilds the dot row from scratch so that reloads on resume do not add extra dots. The first
     * dot starts selected to match the pager's first page.
     */
    private void initPointView(int length) {
        mPointContainLi.removeAllViews();
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 20 px gap is a raw pixel value and is not scaled by density. All dots share this one
        // params object.
        mParams.leftMargin = 20;
        for (int i = 0; i < length; i++) {
            if (i == 0) {
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.word_through_point_select);
                imageView.setLayoutParams(mParams);
                mPointContainLi.addView(imageView);
            } else {
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.word_through_point_normal);
                imageView.setLayoutParams(mParams);
                mPointContainLi.addView(imageView);
            }
        }
    }

    /**
     * Runs the countdown for a tapped level, then opens that level. The digit shown is set
     * directly to 3, then to 2 and 1 by delayed posts at 1 s and 2 s. These posts line up with the
     * three one-second turns of rotateAnimation. A new listener replaces the previous one on every
     * call.
     */
    private void reading(final int count, final int position, final int totalnum, final String nexttitle) {
        mReadnum.setText("3");
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Set as the spin begins, so the back key is blocked for the whole countdown.
                isShowAnim = true;
                if (mHasMusic == 1) {
                    mWaitmp.start();
                }
                Log.i("info", "play---1");
                // Both delayed posts use Handlers made on the UI thread, so the digit changes run
                // on the UI thread. They are not removed if the activity finishes early.
                Handler cutdownhandler = new Handler();
                cutdownhandler.postDelayed(new Runnable() {
                    public void run() {
                        // Each tick restarts the sound from the beginning: if it is still playing,
                        // it is paused and rewound to 0 before start. This way each tick plays in
                        // full even if the previous one has not finished.
                        if (mHasMusic == 1 && mWaitmp != null) {
                            if (mWaitmp.isPlaying()) {
                                mWaitmp.pause();
                                mWaitmp.seekTo(0);
                            }
                            mWaitmp.start();
                        }
                        Log.i("info", "play---2");
                        mReadnum.setText("2");
                        Handler cutdownhandler1 = new Handler();
                        cutdownhandler1.postDelayed(new Runnable() {
                            public void run() {
                                if (mHasMusic == 1) {
                                    if (mWaitmp != null) {
                                        if (mWaitmp.isPlaying()) {
                                            mWaitmp.pause();
                                            mWaitmp.seekTo(0);
                                        }
                                        mWaitmp.start();
                                    }
                                }
                                Log.i("info", "play---3");
                                mReadnum.setText("1");
                            }
                        }, 1000);
                    }
                }, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Hides the overlay and opens the detail screen for the tapped level. The visiable
            // gate stays false until this screen resumes, so no second level can be started in
            // between.
            @Override
            public void onAnimationEnd(Animation animation) {
                mReadlayout.setVisibility(View.GONE);
                Intent intent = new Intent(ThrouthChartPointActivity.this,
                        ThrouthChartDetailActivity.class);
                // The 1-based number of the tapped level is sent under the key "passnum".
                intent.putExtra("passnum", position);
                intent.putExtra("classifyid", mClassifyId);
                intent.putExtra("totallevel", allnum);
                intent.putExtra("nexttitle", nexttitle);
                intent.putExtra("islocal", islocal);
                startActivity(intent);
                // Cleared only after startActivity, so the back key stays blocked until the detail
                // screen has been requested.
                isShowAnim = false;
            }
        });
        mReadimg.startAnimation(rotateAnimation);
    }

    /**
     * Releases the sound player and nulls the field. The tick runnables check for null before they
     * touch it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWaitmp != null) {
            mWaitmp.stop();
            mWaitmp.release();
            mWaitmp = null;
        }
    }

    /**
     * MediaPlayer.create returns a player that is already prepared, so start can be called
     * directly in reading.
     */
    private void initVideo() {// 初始化倒计时音效
        try {
            mWaitmp = new MediaPlayer();
            mWaitmp = MediaPlayer.create(this, R.raw.cutdown);
            // On a playback error the player passed in is released. Returning false lets
            // MediaPlayer report the error as completion, which has no listener here.
            mWaitmp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    try {
                        mp.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * During the countdown, the back key returns without calling super. This skips the default
     * handling, so the screen does not close while the spin is running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isShowAnim) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the category's levels off the UI thread and builds the pages in onPostExecute. The
     * progress dialog is shown before the load starts, and cancelling it stops the task.
     */
    private class GetThrouthLevel extends
            AsyncTask<ThrouthLevelParam, Void, ThrouthLevelResult> {

        /**
         * One accessor belongs to each task instance, so stop only aborts the request of this
         * load.
         */
        JSONAccessor accessor = new JSONAccessor(ThrouthChartPointActivity.this, 1);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The listener is set again on each run so that cancelling the dialog stops the task
            // that is running now. It also clears mGetThrouthLevel so the same task is not stopped
            // twice.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mGetThrouthLevel != null) {
                        mGetThrouthLevel.stop();
                        mGetThrouthLevel = null;
                    }
                }
            });
            // Avoids calling show again when the dialog is still up from an earlier load.
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }

        @Override
        protected ThrouthLevelResult doInBackground(ThrouthLevelParam... params) {
            // Local mode builds a result from the database: pass count and total come from the
            // category row, and the level list comes from the level rows whose "classifyid"
            // matches. Code 1 is set so that onPostExecute treats it like a successful server
            // reply. If a query throws SQLException, the code falls through to the network request
            // below.
            if (islocal) {
                ThrouthLevelResult result = new ThrouthLevelResult();
                result.setCode(1);
                result.setClassify(classifyname);
                try {
                    LocalClassify mLocalClassify = mClassifyDao.queryForId(mClassifyId);
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("classifyid", mClassifyId);
                    // Only data id, level number and level name are copied into each list entry.
                    // The list keeps the order the DAO returns.
                    List<LocalLevel> list = mLocalLevelDao.queryForFieldValues(hashMap);
                    List<ThroughtInfo> throuthinfolist = new ArrayList<ThroughtInfo>();
                    for (LocalLevel localLevel : list) {
                        ThroughtInfo throughtInfo = new ThroughtInfo();
                        throughtInfo.setDataid(localLevel.getDataid());
                        throughtInfo.setLevel(localLevel.getLevel());
                        throughtInfo.setLevelname(localLevel.getLevelname());
                        throuthinfolist.add(throughtInfo);
                    }
                    result.setPassnum(mLocalClassify.getPassnum());
                    result.setThrouthinfolist(throuthinfolist);
                    result.setTotalnum(mLocalClassify.getThrouthcount());
                    return result;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // Server mode posts the category id and the current user's id and parses the JSON
            // reply into a ThrouthLevelResult. A null result is treated as a network error in
            // onPostExecute.
            ThrouthLevelParam param = new ThrouthLevelParam();
            param.setAction("ThrouthLevel");
            param.setClassifyid(mClassifyId);
            param.setUserid(VocabularyApplication.mUserInfo.getUserid());
            ThrouthLevelResult result = accessor.execute("http://api.wordapp.example/Api/Throuth/ThrouthLevel", param, ThrouthLevelResult.class);
            return result;
        }

        @Override
        protected void onPostExecute(ThrouthLevelResult result) {
            super.onPostExecute(result);
            // Code 1 means success. Any other code shows the server message and closes the screen.
            // A null result only shows a network error toast and leaves the screen open.
            if (result != null) {
                if (result.getCode() == 1) {
                    mThrouthLevelResult = result;
                    if (result.getTotalnum() > 0) {
                        // Pages hold 25 levels each, and a last page takes the rest. For totalnum
                        // 60 this gives 3 pages, holding 25, 25 and 10 levels; 50 gives 2 pages.
                        mPageCount = (result.getTotalnum() + 24) / 25;
                        allnum = result.getTotalnum();
                        // With a single page, no dots are built and the row is left as it was.
                        if (mPageCount > 1) {
                            initPointView(mPageCount);
                        }
                        if (result.getTotalnum() != 0) {
                            // The old page list is cleared first so pages do not double up when
                            // coming back from the detail screen.
                            mPages.clear();
                            // Page i covers levels (i-1)*25+1 to i*25. Each branch passes the
                            // page's pass count and size relative to that start. For example, with
                            // total 60 and passnum 30, page 1 gets (25, 25, 0), so all of it is
                            // open. Page 2 gets (30 - 25 = 5, 25, 25), which opens levels 26 to
                            // 31. Page 3 gets (30 - 50 = -20, 10, 50), so no level on it is open.
                            for (int i = 1; i < (mPageCount + 1); i++) {
                                if (i == 1) {
                                    // Page 1 is handled apart because its offset is 0 and its
                                    // limits are plain 25.
                                    if (result.getPassnum() >= 25
                                            && result.getTotalnum() >= 25) {
                                        addClassLayout(25, 25, (i - 1) * 25);
                                    } else if (result.getPassnum() < 25
                                            && result.getTotalnum() >= 25) {
                                        addClassLayout(result.getPassnum(), 25, (i - 1) * 25);
                                    } else if (result.getPassnum() < 25
                                            && result.getTotalnum() < 25) {
                                        addClassLayout(result.getPassnum(), result.getTotalnum(), (i - 1) * 25);
                                    } else if (result.getPassnum() >= 25) {
                                        result.getTotalnum();
                                    }
                                } else {
                                    // A page whose levels are all passed gets passnum 25. Since i
                                    // never exceeds 24, every cell on it is open.
                                    if (result.getPassnum() >= i * 25
                                            && result.getTotalnum() >= i * 25) {
                                        addClassLayout(25, 25, (i - 1) * 25);
                                    } else if (result.getPassnum() < i * 25
                                            && result.getTotalnum() >= i * 25) {
                                        // A full page that holds the first unpassed level. The
                                        // pass count is made relative to the page start.
                                        addClassLayout(result.getPassnum()- (i - 1) * 25, 25, (i - 1) * 25);
                                    } else if (result.getPassnum() < i * 25
                                            && result.getTotalnum() < i * 25) {
                                        // The last, partial page: its size is whatever remains
                                        // after the earlier full pages.
                                        addClassLayout(result.getPassnum()
                                                        - (i - 1) * 25,
                                                result.getTotalnum()
                                                        - (i - 1) * 25,
                                                (i - 1) * 25);
                                    }
                                }
                            }
                            // A fresh adapter is set on each load. This is how the pager picks up
                            // the rebuilt mPages list and returns to the first page.
                            mMyViewPagerAdapter = new MyViewPagerAdapter();
                            mViewPager.setAdapter(mMyViewPagerAdapter);
                        }
                    }

                } else {
                    // Failure reply from the server: the message is shown, the dialog is closed if
                    // it is still up, and the activity finishes.
                    CommonUtils.showToast(
                            ThrouthChartPointActivity.this,
                            result.getMessage());
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    finish();
                }
            } else {
                // No reply at all: the dialog is closed and the screen stays open without pages.
                mProgressDialog.dismiss();
                CommonUtils.showToast(ThrouthChartPointActivity.this,
                        getString(R.string.net_error));
            }
        }

        /**
         * Aborts the HTTP request through the accessor, then cancels the task with interruption.
         * It is called from the dialog's cancel listener before the field is cleared.
         */
        private void stop() {
            accessor.stop();
            if (mGetThrouthLevel != null) {
                mGetThrouthLevel.cancel(true);
            }
        }
    }

    // 适配器
    class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Returns 0 while no pages have been built, so the pager shows nothing until
            // onPostExecute fills mPages.
            return mPages == null ? 0 : mPages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built beforehand and kept in mPages. The same View instance is added here
            // and only detached in destroyItem, so it can be added again later.
            container.addView(mPages.get(position));
            return mPages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. It stays in mPages so instantiateItem can add the same
            // instance again when the page comes back into range.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, as returned by instantiateItem, so identity
            // comparison is enough.
            return view == object;
        }
    }
}
