/*
 * Runs one timed vocabulary round: it loads up to a level's questions, shows each word with three
 * translation options, scores the answers, then opens a pass or fail screen. GetExamTask fills
 * mData from the local question table or from a JSON request and calls setNextQuestion, which
 * moves mCurrentPosition forward, slides the options in through optionInAllAnim and setView, and
 * starts the countdown in setTask. A tap on an option goes to setOption, and a countdown that runs
 * out goes to optionOutAllAnim. Both record the result and end in an animation whose end callback
 * calls setNextQuestion again. When no questions remain, setResultView picks the next activity.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterel.lib.communication.data.DownloadParameter;
import com.cyterel.lib.communication.http.DownloadAccessor;
import com.cyterel.lib.communication.http.JSONAccessor;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.common.Settings;
import com.telrilio.vocabulary.data.ErrorQuestion;
import com.telrilio.vocabulary.data.ExamQuestion;
import com.telrilio.vocabulary.data.LocalExamQuestion;
import com.telrilio.vocabulary.db.dao.ErrorQuestionDao;
import com.telrilio.vocabulary.db.dao.ExamQuestionDao;
import com.telrilio.vocabulary.db.dao.LocalExamQuestionDao;
import com.telrilio.vocabulary.net.data.GetExamQuestionParam;
import com.telrilio.vocabulary.net.data.GetExamQuestionResult;
import com.telrilio.vocabulary.util.BitmapUtil;
import com.telrilio.vocabulary.util.CacheImageLoader;
import com.telrilio.vocabulary.util.CommonUtils;
import com.telrilio.vocabulary.util.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ThrouthChartDetailActivity extends BaseActivity {
	/**
	 * One-based number of the question on screen; the list entry shown is
	 * mData.get(mCurrentPosition - 1). It stays 0 until setNextQuestion first runs.
	 */
	private int mCurrentPosition = 0;
	/**
	 * Looping warning sound for the last seconds of the countdown. onStop and setResultView
	 * release it and set it to null, so every use checks for null first.
	 */
	private MediaPlayer mp;
	/**
	 * Each setTask call replaces this timer, and setOption and setResultView cancel it and set it
	 * to null. A cancelled Timer can't schedule again, which is why a new one is built for each
	 * question.
	 */
	private Timer mTimer = new Timer();
	private TimerTask mTask;
	// 定义MediaPlayer 用于播放答题结果等音效
	private MediaPlayer mResultErrormp;
	/**
	 * The result sounds are created once in initanim and released in onDestroy. playResultVideo
	 * picks one by type.
	 */
	private MediaPlayer mResultRightmp;
	private MediaPlayer mResultOptionmp;
	private MediaPlayer mResultFinishmp;

	// 倒计时，单位为100毫秒
	private int recLen = 150;
	
	// 定义控件
	private ImageView mBack;
	private TextView mTitleTv; //头部名称
	private TextView mNum;
	private TextView mTime;
	private TextView mWord;
	private TextView mSymbol;
	private TextView mScoreTv;
	private ImageView mUserimg;
	private RelativeLayout mSpeakRl;//播放单词
	private TextView mAPosiont;
	private TextView mBPosiont;
	private TextView mCPosiont;
	private LinearLayout mAOptionLayout;
	private LinearLayout mBOptionLayout;
	private LinearLayout mCOptionLayout;

	private ProgressDialog mProgressDialog;

	private int mClassifyid; //分类Id
	private int mPassnum;//闯关难度级别
	private int mHasMusic; //是否允许音效
	private List<ExamQuestion> mData; //获取到的试题
	private GetExamTask mGetExamTask;//获取试题
	private ExamQuestionDao mQuestionDao; //用于更新试题答题结果
	private ErrorQuestionDao mErrorQuestionDao; //保存错误的试题
	private LocalExamQuestionDao mLocalExamQuestionDao;//从本地取试题
	private int mTotallevel; //总关数
	private String mTiltleStr; //题库名称

	private CacheImageLoader mImageLoad;

	/**
	 * Goes up only on correct taps in setOption and drives the score display at 5 points per
	 * answer. For example, 20 right answers show "100分".
	 */
	private int mRightcount; //答对题数，用于计分
	private boolean mDownResult; //下载结果

	/**
	 * Recounted from each question's isright flag in setResultView, so answers that timed out
	 * count as wrong here.
	 */
	private int mRightCount = 0; //正确个数

	/**
	 * Chooses the question source in GetExamTask: the local LocalExamQuestion table when true, the
	 * network request otherwise.
	 */
	private boolean islocal = false;//是否为本地题库

	/**
	 * Order matters: the intent extras are read before findViews, which uses mTiltleStr for the
	 * title. findViews runs before addListener and initiew, which use the views. initiew is last
	 * because it starts loading questions.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.through_chart_detail_layout);
		// 在闯关界面点击时获取传过来的值
		mPassnum = getIntent().getIntExtra("passnum", 0);
		mClassifyid = getIntent().getIntExtra("classifyid", 0);
		mTotallevel = getIntent().getIntExtra("totallevel", 0);
		mTiltleStr = getIntent().getStringExtra("nexttitle");
		islocal = getIntent().getBooleanExtra("islocal",false);
		findViews();
		// If a DAO constructor throws, the exception is only printed, and the DAO fields created
		// after that point stay null.
		try {
			mQuestionDao = new ExamQuestionDao(VocabularyApplication.mDataBaseHelper);
			mErrorQuestionDao = new ErrorQuestionDao(VocabularyApplication.mDataBaseHelper);
			mLocalExamQuestionDao = new LocalExamQuestionDao(VocabularyApplication.mDataBaseHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mp = new MediaPlayer();
		mp = MediaPlayer.create(this, R.raw.warn);
		mImageLoad = new CacheImageLoader(this);
		mProgressDialog = new ProgressDialog(this);
		mData = new ArrayList<ExamQuestion>();
		addListener();

		initanim();
		initiew();
	} 

	@Override
	protected void onResume() {
		super.onResume();
		// 获取本地设置，播放音乐的设置
		SharedPreferences music_sp = getSharedPreferences("music", MODE_PRIVATE);
		// playResultVideo and the countdown play sounds only when this value is exactly 1. It is
		// read on every resume, so a settings change applies when the screen comes back.
		mHasMusic = music_sp.getInt("check", 0);
	}


	/**
	 * MediaPlayer.create returns null on failure rather than throwing. playResultVideo calls start
	 * on these fields without a null check.
	 */
	private void initanim(){
		try {
			mResultErrormp = MediaPlayer.create(this, R.raw.error);
			mResultRightmp = MediaPlayer.create(this, R.raw.right);
			mResultOptionmp = MediaPlayer.create(this,R.raw.option_exit);
			mResultFinishmp = MediaPlayer.create(this, R.raw.test_finish);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	// 播放倒计时提示音
		private void playVideo() {

			// Starts the warning sound only if it isn't already playing, because the countdown
			// calls this at most once per question.
			if ((mp != null && !mp.isPlaying())) {
				mp.start();
			}
			// Restarts playback each time the clip ends, so the warning loops until setOption, a
			// timeout or onStop pauses or stops mp.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						 mp.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			});
			// Returning false from onError makes MediaPlayer also call the completion listener,
			// which then calls start on the released player inside its try block.
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						mp.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});
		}

	/**
	 * Leaving the screen ends the round instead of pausing it. The timer and players are then
	 * stopped in onDestroy.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}




	/**
	 * Options stay unclickable until setView re-enables them after the first question has slid in.
	 * The avatar loads only when the user has a picture URL and is drawn as a rounded bitmap.
	 */
	private void initiew() {
		// 当答案按钮动画没有完全显示出来时不能点击
		mAOptionLayout.setClickable(false);
		mBOptionLayout.setClickable(false);
		mCOptionLayout.setClickable(false);

		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.wating));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);

		if (VocabularyApplication.mUserInfo.getUserpic() != null) {
			mImageLoad.loadImage(VocabularyApplication.mUserInfo.getUserpic(), mUserimg,
					new ImageLoader.OnLoadListener() {

						@Override
						public void onLoad(Bitmap bitmap, View targetView) {
							if (bitmap != null) {
								((ImageView) targetView)
										.setImageBitmap(BitmapUtil
												.getRoundBitmap(bitmap));
							}
						}
					});
		}

		// The reference is kept so the progress dialog's cancel listener can stop this task.
		mGetExamTask = new GetExamTask();
		mGetExamTask.execute();
	}

	/**
	 * Fills the screen for question mCurrentPosition. Clicks are blocked for 500 ms, which covers
	 * the 300 ms slide-in started right after this call, so a tap can't land on a moving option.
	 */
	private void setView(){
		Log.i("info", "mCurrentPosition:"+mCurrentPosition);
		mAOptionLayout.setClickable(false);
		mBOptionLayout.setClickable(false);
		mCOptionLayout.setClickable(false);
		
		mAOptionLayout.setBackgroundResource(R.drawable.pass_select_normal);
		mBOptionLayout.setBackgroundResource(R.drawable.pass_select_normal);
		mCOptionLayout.setBackgroundResource(R.drawable.pass_select_normal);

		new Handler().postDelayed(new Runnable() {


			@Override
			public void run() {
				mAOptionLayout.setClickable(true);
				mBOptionLayout.setClickable(true);
				mCOptionLayout.setClickable(true);
			}
		}, 500L);

		// Shows the progress as, for example, "3/20" for the third of twenty questions.
		mNum.setText(mCurrentPosition+"/"+mData.size());
		mWord.setText(mData.get(mCurrentPosition-1).getWord().trim());

		// Plays the pronunciation after 500 ms. It uses the local file when ensureFile finds one;
		// otherwise DownLoadMp3 fetches the pronunciation URL and plays the file once it is saved.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// 先去本地寻找对应的mp3文件
				String mp3path = ensureFile(mData.get(mCurrentPosition - 1)
						.getWord(), new File(Settings.DOWNLOAD_MP3_PATH));
				// 如果在本地没有找到对应的mp3文件
				if (mp3path == null) {
					// 下载单词音频文件
					new DownLoadMp3(mData.get(mCurrentPosition - 1)
							.getWord()).execute(mData.get(
							mCurrentPosition - 1).getPronunciation());
				} else {
					// 如果单词音频文件已经存在，使用mediaplayer进行音频文件播放
					MediaPlayer mp = new MediaPlayer();
					try {
						mp.setDataSource(mp3path);
						mp.prepare();
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mp.start();
				}
			}
		}, 500L);

		// Wraps the phonetic symbol in square brackets unless it already has them. For example,
		// "ˈæpl" becomes "[ˈæpl]" and "[ˈæpl]" stays as it is. A null symbol leaves the text
		// empty.
		String symbol = "";
		if (mData.get(mCurrentPosition - 1).getPhonetic_symbol() != null) {
			if (!mData.get(mCurrentPosition - 1).getPhonetic_symbol()
					.startsWith("["))
				symbol += "[";
			symbol += mData.get(mCurrentPosition - 1).getPhonetic_symbol().trim();
			if (!mData.get(mCurrentPosition - 1).getPhonetic_symbol()
					.endsWith("]"))
				symbol += "]";
		}
		mSymbol.setText(symbol);
		//动态添加播放单词点击监听
		mSpeakRl.setOnClickListener(new View.OnClickListener() {
			// Disables the speak button for one second after each tap so repeated taps don't start
			// overlapping players or duplicate downloads. The listener is set again for every
			// question and reads mCurrentPosition when tapped.
			public void onClick(View v) {
				mSpeakRl.setClickable(false);
				// 先去判断本地是否有这个单词的音频文件,若有则播放
				String mp3path = ensureFile(mData.get(mCurrentPosition - 1)
						.getWord(), new File(Settings.DOWNLOAD_MP3_PATH));
				if (mp3path == null) {
					// 点击进行下载
					new DownLoadMp3(mData.get(mCurrentPosition - 1).getWord())
							.execute(mData.get(mCurrentPosition - 1).getPronunciation());
				} else {
					MediaPlayer mp = new MediaPlayer();
					try {
						mp.setDataSource(mp3path);
						mp.prepare();
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mp.start();
				}
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mSpeakRl.setClickable(true);
					}
				}, 1000 * 1);

			}
		});

		// Texts for options A, B and C; index 0, 1 and 2 in setOption and getRightoption refer to
		// these in the same order.
		mAPosiont.setText(mData.get(mCurrentPosition - 1).getTranslatea());
		mBPosiont.setText(mData.get(mCurrentPosition - 1).getTranslateb());
		mCPosiont.setText(mData.get(mCurrentPosition - 1).getTranslatec());

	}


	// 启动答题倒计时
		private void setTask() {
			// Resets the countdown to 15 seconds in 100 ms steps. The TimerTask runs on the timer
			// thread, so every change to the counter and the views is posted to the UI thread.
			recLen = 150;
			mTimer = new Timer();
			mTask = new TimerTask() {
				public void run() {
					runOnUiThread(new Runnable() { 
						public void run() {
							recLen--;

							// Integer division shows whole seconds. The first tick takes 150 to
							// 149, which shows "14", and 9 through -1 all show "0".
							mTime.setText(recLen / 10 + "");

							// Fires once recLen reaches -1, about 15.1 s after the start. The
							// question is shown with its right and wrong colours, marked wrong,
							// and the exit animation then advances to the next question.
							if (recLen < 0) {
								mTimer.cancel();
								mTask.cancel();
								if (mHasMusic == 1 && mp != null && mp.isPlaying()) {
									mp.pause();
									mp.seekTo(0);
								}
								optionOutAllAnim(mAOptionLayout, mBOptionLayout, mCOptionLayout, mData.get(mCurrentPosition - 1).getRightoption());
								mData.get(mCurrentPosition - 1).setIsright(false);
								
						}
							// At recLen 50, five seconds before the end, the looping warning
							// starts if sound is on.
							if (recLen == 50 ) {
								// 剩余5秒时播放提示音
								if(mHasMusic == 1){
									playVideo();
								}

							}
						}
					});
				}
			};

			// The first run is immediate (delay 0), then it repeats every 100 ms.
			if (mTimer != null && mTask != null)
				mTimer.schedule(mTask, 0, 100);
		}

	/**
	 * Stops the looping warning and cancels the timer and task so no further UI updates are
	 * posted. It also releases the four result players and sets them to null.
	 */
	@Override
	public void onDestroy() {
		if (mp != null && mp.isPlaying()) {
			mp.pause();
			mp.seekTo(0);
		}
		if (mTimer != null) {
			mTimer.cancel();
		}

		if (mResultErrormp != null) {
			mResultErrormp.stop();
			mResultErrormp.release();
			mResultErrormp = null;
		}
		
		if (mResultOptionmp != null) {
			mResultOptionmp.stop();
			mResultOptionmp.release();
			mResultOptionmp = null;
		}


		if (mResultRightmp != null) {
			mResultRightmp.stop();
			mResultRightmp.release();
			mResultRightmp = null;
		}

		if(mResultFinishmp!=null){
			mResultFinishmp.stop();
			mResultFinishmp.release();
			mResultFinishmp = null;
		}

		if(mTask!=null){
			mTask.cancel();
		}
		super.onDestroy();
	}

	
	/**
	 * Moves to the next question while any remain. When mCurrentPosition already equals
	 * mData.size(), it plays the finish sound and goes to the result screen. With 20 questions,
	 * the call after question 20 ends the round.
	 */
	private void setNextQuestion(){
		if(mCurrentPosition < mData.size()){
			mCurrentPosition++;
			optionInAllAnim(mAOptionLayout, mBOptionLayout, mCOptionLayout);
			setTask();
		} else{
			playResultVideo(3);
			setResultView();
		}
	}


	// 处理事件
	private void addListener() {
		// 闯关点击返回
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Each option passes its own index (0, 1 or 2) together with the current question's right
		// option to setOption.
		mAOptionLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setOption(0, mData.get(mCurrentPosition - 1)
						.getRightoption());
			}
		});
		mBOptionLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setOption(1, mData.get(mCurrentPosition - 1)
						.getRightoption());
			}
		});
		mCOptionLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setOption(2, mData.get(mCurrentPosition - 1)
						.getRightoption());
			}
		});
	}

	/**
	 * Options to slide away after an answer. setOption fills them and optionAnim animates them;
	 * errorLayout2 stays null when only one option moves.
	 */
	LinearLayout errorLayout1 = null;
	LinearLayout errorLayout2 = null;

	/**
	 * Handles a chosen option. It locks all three options, stops the warning sound and countdown,
	 * colours the right option, scores the answer, saves the result and slides out the options
	 * that aren't needed. A rightoption other than 0 or 1 is treated as C.
	 */
	private void setOption(int option, int rightoption){
		mAOptionLayout.setClickable(false);
		mBOptionLayout.setClickable(false);
		mCOptionLayout.setClickable(false);

		// 点击选项时，停止提示音
		if (mHasMusic == 1 && mp != null && mp.isPlaying()) {
			mp.pause();
			mp.seekTo(0);
		}

		// The timer and task are set to null as well as cancelled so the next setTask starts
		// fresh.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		errorLayout1 = null;
		errorLayout2 = null;
		// 将正确的选项加状态
		if (rightoption == 0) {
			mAOptionLayout.setBackgroundResource(R.drawable.pass_select_right);
		} else if (rightoption == 1) {
			mBOptionLayout.setBackgroundResource(R.drawable.pass_select_right);
		} else {
			mCOptionLayout.setBackgroundResource(R.drawable.pass_select_right);
		}

		// 选择正确
		if (option == rightoption) {
			// On a right answer the two other options slide away and the chosen one stays, shown
			// as right.
			playResultVideo(0);
			mRightcount++;
			mScoreTv.setText(mRightcount * 5 + "分");
			mData.get(mCurrentPosition - 1).setIsright(true);

			if (option == 0) {
				errorLayout1 = mBOptionLayout;
				errorLayout2 = mCOptionLayout;
			} else if (option == 1) {
				errorLayout1 = mAOptionLayout;
				errorLayout2 = mCOptionLayout;
			} else {
				errorLayout1 = mAOptionLayout;
				errorLayout2 = mBOptionLayout;
			}
		} else { // 选择错误
			// On a wrong answer the chosen option is marked wrong and kept beside the right one,
			// and the question is copied into the error table. Only the third option, which is
			// neither chosen nor right, slides out. For example, rightoption 1 with option 0 marks
			// A wrong and B right, and moves C.
			playResultVideo(1);
			mData.get(mCurrentPosition - 1).setIsright(false);
			saveErrorQuestuin(mData.get(mCurrentPosition - 1));
			if (option == 0) {
				mAOptionLayout
						.setBackgroundResource(R.drawable.pass_select_wrong);
				if (rightoption == 1) {
					errorLayout1 = mCOptionLayout;
				} else {
					errorLayout1 = mBOptionLayout;
				}
			} else if (option == 1) {
				mBOptionLayout
						.setBackgroundResource(R.drawable.pass_select_wrong);
				if (rightoption == 0) {
					errorLayout1 = mCOptionLayout;
				} else {
					errorLayout1 = mAOptionLayout;
				}
			} else {
				mCOptionLayout
						.setBackgroundResource(R.drawable.pass_select_wrong);
				if (rightoption == 0) {
					errorLayout1 = mBOptionLayout;
				} else {
					errorLayout1 = mAOptionLayout;
				}
			}

		}
		// Saves the question's updated isright flag to its row in the table that GetExamTask
		// filled. A SQLException is only printed.
		try {
			Log.i("info", "mCurrentPosition):"+mCurrentPosition);
			mQuestionDao.update(mData.get(mCurrentPosition - 1));
		} catch (SQLException e) {
			e.printStackTrace();
		}

		optionAnim(errorLayout1, errorLayout2);
	}

	/**
	 * Types are 0 for right, 1 for wrong, 2 for an option leaving, and any other value for the
	 * round's finish. Nothing plays unless mHasMusic is 1.
	 */
	private void playResultVideo(int type) { // 播放结果

		if (mHasMusic == 1) {
			if (type == 0) {
				mResultRightmp.start();
			} else if (type == 1) {
				mResultErrormp.start();
			} else if(type == 2){
				mResultOptionmp.start();
			}else{
				mResultFinishmp.start();
				
			}
		}
	}

	

	/**
	 * setView runs first so the new texts are in place before the three options slide in from 1000
	 * px to the right over 300 ms. One Animation instance drives all three, and its end makes them
	 * visible.
	 */
	private void optionInAllAnim(final LinearLayout Layout1,final LinearLayout Layout2,final LinearLayout Layout3){

    		setView();
			Animation am = new TranslateAnimation(1000.0F,0,0, 0);
			am.setDuration(300);
			am.setRepeatCount(0);
			Layout1.startAnimation(am);
			Layout2.startAnimation(am);
			Layout3.startAnimation(am);
			am.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mAOptionLayout.setVisibility(View.VISIBLE);
					mBOptionLayout.setVisibility(View.VISIBLE);
					mCOptionLayout.setVisibility(View.VISIBLE);
				}
			});
    }
	
	/**
	 * Used when time runs out. The options are locked and all three are coloured, only the right
	 * one as right, before the whole row slides 1000 px to the right.
	 */
	private void optionOutAllAnim(final LinearLayout Layout1,final LinearLayout Layout2,final LinearLayout Layout3,final int rightoption){
		mAOptionLayout.setClickable(false);
		mBOptionLayout.setClickable(false);
		mCOptionLayout.setClickable(false);
			 if (rightoption == 0) {
					mAOptionLayout.setBackgroundResource(R.drawable.pass_select_right);
					mBOptionLayout.setBackgroundResource(R.drawable.pass_select_wrong);
					mCOptionLayout.setBackgroundResource(R.drawable.pass_select_wrong);
				} else if (rightoption == 1) {
					mAOptionLayout.setBackgroundResource(R.drawable.pass_select_wrong);
					mBOptionLayout.setBackgroundResource(R.drawable.pass_select_right);
					mCOptionLayout.setBackgroundResource(R.drawable.pass_select_wrong);
				} else {
					mAOptionLayout.setBackgroundResource(R.drawable.pass_select_wrong);
					mBOptionLayout.setBackgroundResource(R.drawable.pass_select_wrong);
					mCOptionLayout.setBackgroundResource(R.drawable.pass_select_right);
				}
			Animation am = new TranslateAnimation(0,1000.0F,0, 0);
			am.setDuration(300);
			am.setRepeatCount(0);
			Layout1.startAnimation(am);
			Layout2.startAnimation(am);
			Layout3.startAnimation(am);
			am.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// The option-exit sound is posted 700 ms after the slide starts, which is
					// after the 300 ms slide has ended.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							playResultVideo(2);
						}
				    },700L);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mAOptionLayout.setVisibility(View.INVISIBLE);
					mBOptionLayout.setVisibility(View.INVISIBLE);
					mCOptionLayout.setVisibility(View.INVISIBLE);
					// Hides the options before advancing so they don't show in place before the
					// next slide-in.
					setNextQuestion();
				}
			});
	    }

	
	/**
	 * Waits 700 ms so the coloured result stays readable, then slides the unneeded options 600 px
	 * to the right over 300 ms. The end callback advances the round, so setNextQuestion runs only
	 * through this animation after an answer.
	 */
	private void optionAnim(final LinearLayout errorLayout1, final LinearLayout errorLayout2) { // 答题后错误选项的移出动画
		Animation am = new TranslateAnimation(0, 600, 0, 0);
		am.setDuration(300);
		am.setStartOffset(700L);
		am.setRepeatCount(0);
		// setAnimation only attaches the animation; startNow at the end starts it. errorLayout1 is
		// set on every path through setOption, while errorLayout2 may be null.
		errorLayout1.setAnimation(am);
		if(errorLayout2 != null){
			errorLayout2.setAnimation(am);
		}
		am.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
							playResultVideo(2);
					}
			    },700L);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// All three options are hidden, including those that didn't move, and then the next
			// question slides them back in.
			public void onAnimationEnd(Animation animation) {
				mAOptionLayout.setVisibility(View.INVISIBLE);
				mBOptionLayout.setVisibility(View.INVISIBLE);
				mCOptionLayout.setVisibility(View.INVISIBLE);
				am.cancel();
				setNextQuestion();
			}
		});

		am.startNow();
	}



	// 将做错的题目保存到数据库表中
	private void saveErrorQuestuin(ExamQuestion examQuestion) {
		// Copies the question's word and option fields into a new ErrorQuestion. createOrUpdate
		// then adds or updates the row depending on whether the table already has that entity's
		// id.
		Log.i("info", "examQuestion:"+examQuestion.getDataid());
		ErrorQuestion errorQuestion = new ErrorQuestion();
		errorQuestion.setWordid(examQuestion.getWordid());
		errorQuestion.setPhonetic_symbol(examQuestion.getPhonetic_symbol());
		errorQuestion.setRightoption(examQuestion.getRightoption());
		errorQuestion.setTranslatea(examQuestion.getTranslatea());
		errorQuestion.setTranslateb(examQuestion.getTranslateb());
		errorQuestion.setTranslatec(examQuestion.getTranslatec());
		errorQuestion.setWord(examQuestion.getWord());

		try {
			mErrorQuestionDao.createOrUpdate(errorQuestion);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 当在开始音频过程中，停止音频
	@Override
	protected void onStop() {
		// Releases the warning player only if it is playing. A paused one stays allocated for
		// onDestroy.
		super.onStop();
		if (mp != null && mp.isPlaying()) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	
	/**
	 * Tallies the right answers from the isright flags and stops the warning sound and countdown.
	 * It then opens the pass screen when at least 90% are right and the fail screen otherwise, and
	 * finishes this one.
	 */
	private void setResultView(){
		Log.i("info", "-------------------结束-------------");
		mRightCount = 0;
		List<ExamQuestion> mErrorList = new ArrayList<ExamQuestion>();
		for(ExamQuestion info : mData){
			if(info.isIsright()){
				mRightCount++;
			} else{
				mErrorList.add(info);
			}
		}
		
		if(mp != null && mp.isPlaying()){
			mp.stop();
			mp.release();
			mp = null;
		}
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if(mTask != null){
			mTask.cancel();
			mTask = null;
		}
		
		// Integer percentage, truncated. 18 of 20 gives 1800 / 20 = 90 and passes, 17 of 20 gives
		// 85 and fails, and 19 of 21 gives 90 and passes. mData can't be empty here because only a
		// non-empty load starts the round.
		if (mRightCount * 100 / mData.size() >= 90) { // 跳转到闯关成功
			Intent intent = new Intent(this, ThrouthSuccessActivity.class);
			intent.putExtra("rightcount", mRightCount);
			intent.putExtra("totalcount", mData.size());
			intent.putExtra("classifyid", mClassifyid);
			intent.putExtra("passnum", mPassnum);
			intent.putExtra("totallevel", mTotallevel);
			intent.putExtra("islocal",islocal);
			// The question list is passed through the application field instead of the intent. The
			// fail screen also gets nexttitle; the pass screen doesn't.
			VocabularyApplication.mExamQuestions = mData;
			startActivity(intent);
		} else { //闯关失败
			Intent intent = new Intent(this, ThrouthFailActivity.class);
			intent.putExtra("rightcount", mRightCount);
			intent.putExtra("totalcount", mData.size());
			intent.putExtra("classifyid", mClassifyid);
			intent.putExtra("passnum", mPassnum);
			intent.putExtra("totallevel", mTotallevel);
			intent.putExtra("nexttitle", mTiltleStr);
			intent.putExtra("islocal", islocal);
			// 将当前内容存放到全局application中，方便跳转到下一界面使用
			VocabularyApplication.mExamQuestions = mData;
			startActivity(intent);
		}  
		finish();
	}

	/** 查找所有的view组件 **/
	private void findViews() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		// Falls back to the default title when the intent had no title or an empty one.
		if(TextUtils.isEmpty(mTiltleStr)){
			mTitleTv.setText("单词闯关");
		} else{
			mTitleTv.setText(mTiltleStr);
		}
		
		mNum = (TextView) findViewById(R.id.tv_question_num);
		mTime = (TextView) findViewById(R.id.tv_clock);
		mWord = (TextView) findViewById(R.id.tv_word);
		mSymbol = (TextView) findViewById(R.id.tv_symbol);
		mScoreTv = (TextView) findViewById(R.id.tv_score);
		mUserimg = (ImageView) findViewById(R.id.iv_image);
		mAPosiont = (TextView) findViewById(R.id.tv_mean_a);
		mBPosiont = (TextView) findViewById(R.id.tv_mean_b);
		mCPosiont = (TextView) findViewById(R.id.tv_mean_c);

		mAOptionLayout = (LinearLayout) findViewById(R.id.li_a);
		mBOptionLayout = (LinearLayout) findViewById(R.id.li_b);
		mCOptionLayout = (LinearLayout) findViewById(R.id.li_c);
		
		mSpeakRl = (RelativeLayout) findViewById(R.id.rl_speak_contain);

		// Options start out unclickable; setView enables them only after its 500 ms delay.
		mAOptionLayout.setClickable(false);
		mBOptionLayout.setClickable(false);
		mCOptionLayout.setClickable(false);
	}

	
	
	/**
	 * 递归调用，查找本地音频文件
	 * 
	 * @param keyword
	 *            指定搜索的文件名（不含扩展名）
	 * @param filepath
	 *            指定搜索的目录
	 * 
	 * @return 文件的完整路径名，没找到则返回null
	 */
	private String searchFile(String keyword, File filepath) {
		// Matches files by the text before the first dot, so "apple.mp3" matches keyword "apple".
		// Folders that can be read are searched as well. It returns null when nothing matches.
		File[] fs = filepath.listFiles();
		if (fs.length > 0) {
			for (File f : fs) {
				if (f.isDirectory()) {
					if (f.canRead()) {
						searchFile(keyword, f);
					}
				} else {
					try {
						String[] args = f.getName().split("[.]");
						if (args[0].equals(keyword)) {
							return f.getPath();
						}
					} catch (Exception e) {

					}
				}
			}
		}
		return null;
	}

	// 查找本地已下载的单词mp3文件，没有则返回null
	private String ensureFile(String keyword, File filepath) {
		// Looks up DOWNLOAD_MP3_PATH/word.mp3, else the word.wav that a wav pronunciation is saved
		// as. The containment check rejects words whose path resolves outside that folder, e.g.
		// one containing "../".
		File file = new File(filepath + "/" + keyword + ".mp3");
		// The .mp3 file takes priority; the .wav name is tried only when no .mp3 exists.
		if (!file.exists()) {
			file = new File(filepath + "/" + keyword + ".wav");
		}
		if (file.exists() && isInsideFolder(file, filepath)) {
			return file.getPath();
		}

		return null;
	}

	// 判断文件是否位于指定目录之内
	private boolean isInsideFolder(File file, File folder) {
		try {
			// Compares canonical paths, so "..", "." and symbolic links are resolved first. The
			// separator is added so that a base of "/x/mp3" doesn't accept "/x/mp3old/a.mp3". Any
			// IOException counts as outside.
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// 下载单词文件
	class DownLoadMp3 extends AsyncTask<String, Integer, File> {
		/**
		 * Each instance downloads the pronunciation of one word. The URL comes in as the execute
		 * argument, and the file is saved as the word's name in DOWNLOAD_MP3_PATH.
		 */
		private DownloadAccessor mDownloadAccessor;
		private String word;

		public DownLoadMp3(String word) {
			this.word = word;
		}

		@Override
		protected File doInBackground(String... params) {

			mDownloadAccessor = new DownloadAccessor(ThrouthChartDetailActivity.this);
			DownloadParameter param = new DownloadParameter();
			// Nothing is downloaded when the URL is null or when the word's file path would
			// resolve outside DOWNLOAD_MP3_PATH.
			if (params[0] != null
					&& isInsideFolder(new File(Settings.DOWNLOAD_MP3_PATH
							+ File.separator + word + ".mp3"),
							new File(Settings.DOWNLOAD_MP3_PATH))) {
				// The extension follows the URL text. A URL containing "mp3" is saved as .mp3,
				// otherwise one containing "wav" is saved as .wav, which ensureFile checks second.
				// The temporary path and the final path are the same.
				if (params[0].contains("mp3")) {
					param.setSaveFilePath(Settings.DOWNLOAD_MP3_PATH
							+ File.separator + word + ".mp3");

					param.setTempFilePath(Settings.DOWNLOAD_MP3_PATH
							+ File.separator + word + ".mp3");
				} else if (params[0].contains("wav")) {
					param.setSaveFilePath(Settings.DOWNLOAD_MP3_PATH
							+ File.separator + word + ".wav");

					param.setTempFilePath(Settings.DOWNLOAD_MP3_PATH
							+ File.separator + word + ".wav");
				}

				try {
					// The success flag is stored in the activity field mDownResult, not returned;
					// onPostExecute reads it from there.
					mDownResult = mDownloadAccessor.execute(params[0], param);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			// Once the download reports success, playback goes back through ensureFile, so the
			// saved file must still resolve inside the download folder.
			if (mDownResult == true) {
				// 再进行音频文件的播放
				String mp3path = ensureFile(word,
						new File(Settings.DOWNLOAD_MP3_PATH));
				if (mp3path != null) {
					MediaPlayer mp = new MediaPlayer();
					try {
						mp.setDataSource(mp3path);
						mp.prepare();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mp.start();
				}
			}
		}
	}

	// 获取考试数据
	private class GetExamTask extends
			AsyncTask<GetExamQuestionParam, Void, GetExamQuestionResult> {

		/**
		 * The network accessor is a field so stop() can end a request that is in progress.
		 */
		JSONAccessor accessor = new JSONAccessor(ThrouthChartDetailActivity.this, 1);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the progress dialog stops the request and clears mGetExamTask, so the
			// round never starts.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mGetExamTask != null) {
						mGetExamTask.stop();
						mGetExamTask = null;
					}
				}
			});
			if (!mProgressDialog.isShowing())
				mProgressDialog.show();
		}

		@Override
		protected GetExamQuestionResult doInBackground(
				GetExamQuestionParam... params) {
			GetExamQuestionResult result = null;
			// The local source filters by classification and level, copies each row into an
			// ExamQuestion, and sets code 1 even when the query fails. A failed query yields an
			// empty list.
			if (islocal) {
				List<ExamQuestion> infoList = new ArrayList<ExamQuestion>();
				result = new GetExamQuestionResult();
				result.setLevelname(mTiltleStr);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("classifyid", mClassifyid);
					hashMap.put("levelnum", mPassnum);
					try {
						List<LocalExamQuestion> list = mLocalExamQuestionDao.queryForFieldValues(hashMap);
						for(LocalExamQuestion localExamQuestion : list) {
							ExamQuestion examQuestion = new ExamQuestion();
							examQuestion.setDataid(localExamQuestion.getDataid());
							examQuestion.setWord(localExamQuestion.getWord());
							examQuestion.setWordid(localExamQuestion.getWordid());
							examQuestion.setPhonetic_symbol(localExamQuestion.getPhonetic_symbol());
							examQuestion.setIsright(localExamQuestion.isIsright());
							examQuestion.setPronunciation(localExamQuestion.getPronunciation());
							examQuestion.setRightoption(localExamQuestion.getRightoption());
							examQuestion.setTranslatea(localExamQuestion.getTranslatea());
							examQuestion.setTranslateb(localExamQuestion.getTranslateb());
							examQuestion.setTranslatec(localExamQuestion.getTranslatec());
							infoList.add(examQuestion);
							// Caps the round at 20 questions; any further rows from the query are
							// ignored.
							if (infoList.size()>=20)  //最多只查询20个单词
								break;
						}
						result.setInfoList(infoList);
						result.setCode(1);
					} catch (SQLException e) {
						e.printStackTrace();
						result.setInfoList(infoList);
						result.setCode(1);
					}
			}else {
				// The remote source sends the level and classification and parses the JSON reply
				// into GetExamQuestionResult. A failed request leaves the result null.
				GetExamQuestionParam param = new GetExamQuestionParam();
				param.setAction("ThrouthDetailInfo");
				param.setPassnum(mPassnum);
				param.setClassifyid(mClassifyid);
				result = accessor.execute("http://quiz.example/Api/Throuth/ThrouthDetailInfo", param, GetExamQuestionResult.class);
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetExamQuestionResult result) {
			super.onPostExecute(result);
			// A null result shows the network error. A code other than 1 shows the server's
			// message. Code 1 with an empty list shows nothing and the round doesn't start.
			mProgressDialog.dismiss();
			if (result != null) {
				if (result.getCode() == 1) {
					if (result.getInfoList() != null
							&& result.getInfoList().size() > 0) {

						// Replaces all stored questions with the new set before the round, so the
						// later update calls in setOption change these rows.
						try {
							// 更新数据库
							mQuestionDao.deleteAllQuestions();
							mQuestionDao.addExamQuestions(result.getInfoList());
						} catch (SQLException e) {
							e.printStackTrace();
						}

						// The round starts only here, after the list is filled. The first
						// setNextQuestion moves mCurrentPosition from 0 to 1.
						mData.addAll(result.getInfoList());
						setNextQuestion();
					}
				} else {
					CommonUtils.showToast(ThrouthChartDetailActivity.this,
							result.getMessage());
				}
			} else {
				CommonUtils.showToast(ThrouthChartDetailActivity.this,
						getString(R.string.net_error));
			}
		}

		/**
		 * Aborts the HTTP request and then cancels the task with interruption.
		 */
		private void stop() {
			accessor.stop(); //停止请求
			if (mGetExamTask != null) { 
				mGetExamTask.cancel(true);
			}
		}

	}

}
