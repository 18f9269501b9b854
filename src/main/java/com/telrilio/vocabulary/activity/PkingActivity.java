/*
 * Runs a timed head-to-head word quiz against a friend for one match id. It fetches a list of
 * three-option questions and shows them one at a time with a 15-second countdown. It plays each
 * word's pronunciation from a local folder, downloading it first if missing, and saves wrongly
 * answered words to the error-question table. While the quiz runs, a self-repeating MatchExamTask
 * reports the current right-answer count and shows both players' progress. When the questions run
 * out or the server reports the match over, MatchResultTask submits the score and
 * GetMatchResultTask polls for the winner before opening the success or failure screen.
 */
package com.telrilio.vocabulary.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterel.lib.communication.data.DownloadParameter;
import com.cyterel.lib.communication.http.DownloadAccessor;
import com.cyterel.lib.communication.http.JSONAccessor;
import com.cyterel.lib.util.DensityUtils;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.common.Constants;
import com.telrilio.vocabulary.common.Settings;
import com.telrilio.vocabulary.data.ErrorQuestion;
import com.telrilio.vocabulary.data.ExamQuestion;
import com.telrilio.vocabulary.db.dao.ErrorQuestionDao;
import com.telrilio.vocabulary.net.data.BaseResult;
import com.telrilio.vocabulary.net.data.GetPKQuestionParam;
import com.telrilio.vocabulary.net.data.GetPKQuestionResult;
import com.telrilio.vocabulary.net.data.GetPkResult;
import com.telrilio.vocabulary.net.data.GetPkStateParam;
import com.telrilio.vocabulary.net.data.MatchExamParam;
import com.telrilio.vocabulary.net.data.MatchExamResult;
import com.telrilio.vocabulary.util.BitmapUtil;
import com.telrilio.vocabulary.util.CacheImageLoader;
import com.telrilio.vocabulary.util.CommonUtils;
import com.telrilio.vocabulary.util.ImageLoader.OnLoadListener;
import com.telrilio.vocabulary.util.InviteDialog;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PkingActivity extends BaseActivity {
	private TextView mGiveUpTv;
	private RelativeLayout mMyLayout;
	private ImageView mMyHead;
	private TextView mMyName;
	private RelativeLayout mFriendLayout;
	private ImageView mFriendHead;
	private TextView mFriendNameText;
	private TextView mFriendNum;
	private TextView mWord;
	private TextView mSymbol;
	private TextView mAPosiont;
	private TextView mBPosiont;
	private TextView mCPosiont;
	private MediaPlayer mp;
	/**
	 * 1-based index of the question on screen; stays 0 until startQuestion sets it to 1, so every
	 * lookup into mData uses mCurrentPosition - 1.
	 */
	private int mCurrentPosition = 0;
	private TextView mTime;
	private TextView mNum;
	private LinearLayout mAOptionLayout;
	private LinearLayout mBOptionLayout;
	private LinearLayout mCOptionLayout;
	private List<ExamQuestion> mData;
	private GetExamTask mGetExamTask;
	private int mHasMusic;
	/**
	 * Shared by GetExamTask, which shows and dismisses it, and getResultTask, which replaces it
	 * with a new non-cancellable dialog for the result wait.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Per-question countdown; setTask creates a new Timer and TimerTask for each question, and
	 * setOption cancels both and sets them to null once an answer is tapped.
	 */
	private Timer mTimer = new Timer();
	private TimerTask mTask;
	private TextView mMyNum;
	/**
	 * Countdown in tenths of a second: 150 ticks of 100 ms make 15 seconds, and the clock shows
	 * recLen / 10, so 149 displays "14".
	 */
	private int recLen = 150;
	/**
	 * Seconds left to wait for the match result; getResultTask resets it to 20 before starting its
	 * one-second timer.
	 */
	private int resultrecLen = 60;
	private ImageView mBack;
	private MediaPlayer mResultErrormp;
	private MediaPlayer mResultRightmp;
	private TextView mScoreTv;
	/**
	 * Number of correct answers so far; shown in the score view and sent to the server as the exam
	 * number in MatchExamTask and MatchResultTask.
	 */
	private int mRightCount = 0;
	private RelativeLayout mContent;
	private ErrorQuestionDao mErrorQuestionDao;
	/**
	 * True while the result wait window is open; GetMatchResultTask polls again on an undecided or
	 * failed reply only while this is true.
	 */
	private boolean mTimeState = false;
	/**
	 * Whether the two player panels are in their lead arrangement; MatchExamTask compares it with
	 * the latest scores so setAnim runs only when the lead changes.
	 */
	private boolean mIsLead = true;
	/**
	 * Once true, MatchExamTask stops scheduling its next progress report.
	 */
	private boolean mIsGiveUp = false;
	private Timer mResultTimer = new Timer();
	private TimerTask mResultTask;
	/**
	 * Option layouts that slide away after an answer: the two wrong options on a correct answer,
	 * or only the option that is neither chosen nor right on a wrong one.
	 */
	LinearLayout errorLayout1 = null;
	LinearLayout errorLayout2 = null;
	private int mPkid;
	/**
	 * Result of the latest download, shared by every DownLoadMp3 instance and read in
	 * onPostExecute to decide whether to play the file.
	 */
	private boolean mDownResult;
	private CacheImageLoader mImageLoad;
	private int mFriendid;
	private MediaPlayer mResultOptionmp;
	private ImageView mUserimg;
	private boolean pkIsOk;
	private int mRcount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pking_layout);
		findViews();
		// PK_STATE stays true while this screen runs a match; setResultView, giveUp and onDestroy
		// clear it.
		Constants.PK_STATE = true;
		// A nonzero push extra means the screen was opened from a push invitation; the invite
		// dialog is shown and its id becomes the match id, otherwise the id comes from the "pkid"
		// extra.
		int pushPkid = getIntent().getIntExtra("PUSH_FLAG_TYPE_ID", 0);
		if (pushPkid != 0) {
			String name = getIntent().getStringExtra("PUSH_FLAG_TYPE_NAME");
			String content = getIntent().getStringExtra("PUSH_FLAG_TYPE_CONTENT");
			InviteDialog mInviteDialog = new InviteDialog(this);
			mInviteDialog.setDialog(name, content, pushPkid, true);
			mPkid = pushPkid;
		} else {
			mPkid = getIntent().getIntExtra("pkid", 0);
		}
		try {
			// A database failure is only logged, and the screen carries on.
			mErrorQuestionDao = new ErrorQuestionDao(VocabularyApplication.mDataBaseHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mImageLoad = new CacheImageLoader(this);
		mProgressDialog = new ProgressDialog(PkingActivity.this);
		mData = new ArrayList<ExamQuestion>();
		// findViews must run before this so the listeners attach to real views, and initiew comes
		// last because it starts the question fetch that drives everything else.
		addListener();
		initanim();
		initiew();
	}

	/**
	 * Loads the three short result sounds: right answer, wrong answer and option slide-out, which
	 * playResultVideo plays as types 0, 1 and 2.
	 */
	private void initanim() {
		try {
			mResultErrormp = new MediaPlayer();
			mResultRightmp = new MediaPlayer();
			mResultOptionmp = new MediaPlayer();
			mResultErrormp = MediaPlayer.create(this, R.raw.error);
			mResultRightmp = MediaPlayer.create(this, R.raw.right);
			mResultOptionmp = MediaPlayer.create(this, R.raw.option_exit);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume so a changed sound setting takes effect; only the value 1 turns on
		// the warning and result sounds.
		mHasMusic = getSharedPreferences("music", MODE_PRIVATE).getInt("check", 0);
	}

	/**
	 * Starts the warning sound and loops it by restarting the player each time it completes; on a
	 * player error the player is released. The countdown calls this when 5 seconds are left.
	 */
	private void playVideo() {
		if (mp != null && !mp.isPlaying()) {
			mp.start();
		}
		mp.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer player) {
				try {
					player.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		});
		mp.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				try {
					player.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	}

	/**
	 * Loads the warning sound, keeps the options untappable until questions arrive, and sets up a
	 * cancellable progress dialog whose cancel listener, added in GetExamTask.onPreExecute, stops
	 * the fetch.
	 */
	private void initiew() {
		try {
			mp = new MediaPlayer();
			mp = MediaPlayer.create(this, R.raw.warn);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		mAOptionLayout.setClickable(false);
		mBOptionLayout.setClickable(false);
		mCOptionLayout.setClickable(false);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.wating));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		mGetExamTask = new GetExamTask();
		mGetExamTask.execute();
	}

	/**
	 * Shows question mCurrentPosition: options get neutral backgrounds and stay untappable for
	 * 1500 ms so a tap cannot land while they slide in, and the pronunciation plays 500 ms later.
	 */
	private void setView() {
		Log.i("info", "mCurrentPosition:" + mCurrentPosition);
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
		}, 1500);
		// For example, the third of ten questions shows "3/10".
		mNum.setText(mCurrentPosition + "/" + mData.size());
		mWord.setText(mData.get(mCurrentPosition - 1).getWord().trim());
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 播放本地发音，没有则下载
				String mp3path = searchFile(mData.get(mCurrentPosition - 1).getWord(), new File(Settings.DOWNLOAD_MP3_PATH));
				if (mp3path == null) {
					DownLoadMp3 mDownLoadMp3 = new DownLoadMp3(mData.get(mCurrentPosition - 1).getWord());
					mDownLoadMp3.execute(mData.get(mCurrentPosition - 1).getPronunciation());
				} else {
					// 播放word mp3
					MediaPlayer mp = new MediaPlayer();
					try {
						mp.setDataSource(mp3path);
						mp.prepare();
						mp.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								player.release();
							}
						});
						mp.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}, 500);
		// Square brackets are added only where missing, so "æp" becomes "[æp]" and "[æp]" stays as
		// it is; a null symbol leaves the view empty.
		String symbol = "";
		if (mData.get(mCurrentPosition - 1).getPhonetic_symbol() != null) {
			if (!mData.get(mCurrentPosition - 1).getPhonetic_symbol().startsWith("[")) {
				symbol = symbol + "[";
			}
			symbol = symbol + mData.get(mCurrentPosition - 1).getPhonetic_symbol().trim();
			if (!mData.get(mCurrentPosition - 1).getPhonetic_symbol().endsWith("]")) {
				symbol = symbol + "]";
			}
		}
		mSymbol.setText(symbol);
		// Tapping the question area replays the pronunciation the same way, then blocks further
		// taps for 1000 ms so repeated taps do not stack playback.
		mContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 播放本地发音，没有则下载
				String mp3path = searchFile(mData.get(mCurrentPosition - 1).getWord(), new File(Settings.DOWNLOAD_MP3_PATH));
				if (mp3path == null) {
					DownLoadMp3 mDownLoadMp3 = new DownLoadMp3(mData.get(mCurrentPosition - 1).getWord());
					mDownLoadMp3.execute(mData.get(mCurrentPosition - 1).getPronunciation());
				} else {
					// 播放word mp3
					MediaPlayer mp = new MediaPlayer();
					try {
						mp.setDataSource(mp3path);
						mp.prepare();
						mp.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								player.release();
							}
						});
						mp.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				mContent.setClickable(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mContent.setClickable(true);
					}
				}, 1000);
			}
		});
		// Translations a, b and c correspond to option indices 0, 1 and 2, the values compared
		// with getRightoption in setOption and optionOutAllAnim.
		mAPosiont.setText(mData.get(mCurrentPosition - 1).getTranslatea());
		mBPosiont.setText(mData.get(mCurrentPosition - 1).getTranslateb());
		mCPosiont.setText(mData.get(mCurrentPosition - 1).getTranslatec());
	}

	/**
	 * 计时器
	 */
	private void setTask() {
		// Each tick runs on the UI thread and decrements before acting: at 50, with 5 seconds
		// left, the warning loop starts if sound is on; after the 151st tick recLen is -1, so the
		// timer stops, the question is marked wrong and optionOutAllAnim reveals the answer and
		// moves on. A timeout is not written to the error table.
		recLen = 150;
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						recLen--;
						mTime.setText(recLen / 10 + "");
						if (recLen < 0) {
							if (mTimer != null && mTask != null) {
								mTimer.cancel();
								mTimer.cancel();
								mTask.cancel();
							}
							if (mHasMusic == 1 && mp != null && mp.isPlaying()) {
								mp.pause();
								mp.seekTo(0);
							}
							optionOutAllAnim(mAOptionLayout, mBOptionLayout, mCOptionLayout, mData.get(mCurrentPosition - 1).getRightoption());
							mData.get(mCurrentPosition - 1).setIsright(false);
						}
						if (recLen == 50) {
							if (mHasMusic == 1) {
								playVideo();
							}
						}
					}
				});
			}
		};
		if (mTimer != null && mTask != null) {
			// Starts at once and ticks every 100 ms.
			mTimer.schedule(mTask, 0, 100);
		}
	}

	@Override
	public void onDestroy() {
		// Releases the warning player and the three result players, cancels the countdown and
		// clears PK_STATE before the activity goes away.
		if (mp != null && mp.isPlaying()) {
			mp.stop();
			mp.release();
			mp = null;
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
		Log.i("info", "----结束----");
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mTask != null) {
			mTask.cancel();
		}
		Constants.PK_STATE = false;
		super.onDestroy();
	}

	// 开始闯关
	private void startQuestion() {
		// setView must fill the first question before setTask starts its countdown.
		mCurrentPosition = 1;
		setView();
		setTask();
	}

	// 所有答案动画结束之后
	private void setNextQuestion() {
		// Runs when a slide-out animation ends. With ten questions, answering the tenth leaves the
		// position at 10 and goes to the result view; earlier answers advance the position, slide
		// the options back in (which calls setView) and restart the countdown.
		if (mCurrentPosition < mData.size()) {
			mCurrentPosition++;
			optionInAllAnim(mAOptionLayout, mBOptionLayout, mCOptionLayout);
			setTask();
		} else {
			setResultView();
		}
	}

	// 添加监听事件
	private void addListener() {
		// The give-up text and the back arrow share the confirmation flow in giveUp.
		mGiveUpTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				giveUp();
			}
		});
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				giveUp();
			}
		});
		// Each option passes its own index, 0, 1 or 2, with the current question's right option.
		mAOptionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOption(0, mData.get(mCurrentPosition - 1).getRightoption());
			}
		});
		mBOptionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOption(1, mData.get(mCurrentPosition - 1).getRightoption());
			}
		});
		mCOptionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOption(2, mData.get(mCurrentPosition - 1).getRightoption());
			}
		});
	}

	// 右至左
	private void optionInAllAnim(final LinearLayout layout1, final LinearLayout layout2, final LinearLayout layout3) {
		// setView runs first so the new texts are in place as the options slide in from 1000 px to
		// the right over 300 ms; visibility is restored when the slide ends.
		setView();
		Animation am = new TranslateAnimation(1000f, 0f, 0f, 0);
		am.setDuration(300);
		am.setRepeatCount(0);
		layout1.startAnimation(am);
		layout2.startAnimation(am);
		layout3.startAnimation(am);
		am.setAnimationListener(new AnimationListener() {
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

	// 左至右
	private void optionOutAllAnim(final LinearLayout layout1, final LinearLayout layout2, final LinearLayout layout3, int rightoption) {
		// Timeout path: with no answer chosen, the right option gets the right background and both
		// others the wrong one; any right option other than 0 or 1 is treated as C.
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
		// Slides all three options 1000 px right after a 700 ms pause, so the colours stay visible
		// first; the slide-out sound is posted 700 ms after the animation starts.
		final Animation am = new TranslateAnimation(0f, 1000f, 0f, 0);
		am.setDuration(300);
		am.setStartOffset(700);
		am.setRepeatCount(0);
		layout1.setAnimation(am);
		layout2.setAnimation(am);
		layout3.setAnimation(am);
		am.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						playResultVideo(2);
					}
				}, 700);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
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

	// 按下答案
	private void setOption(int option, int rightoption) {
		// Taps are blocked and the countdown is cancelled and nulled first, so the timer cannot
		// also fire a timeout for the same question.
		mAOptionLayout.setClickable(false);
		mBOptionLayout.setClickable(false);
		mCOptionLayout.setClickable(false);
		// 停止播音乐，终止计时
		if (mp != null && mp.isPlaying()) {
			if (mp != null && mp.isPlaying()) {
				mp.pause();
				mp.seekTo(0);
			}
		}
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
		// The right option is always marked, whatever was chosen.
		if (rightoption == 0) {
			mAOptionLayout.setBackgroundResource(R.drawable.pass_select_right);
		} else if (rightoption == 1) {
			mBOptionLayout.setBackgroundResource(R.drawable.pass_select_right);
		} else {
			mCOptionLayout.setBackgroundResource(R.drawable.pass_select_right);
		}
		// 匹配正确答案是否正确
		if (option == rightoption) {
			mRightCount++;
			mScoreTv.setText(mRightCount + "");
			playResultVideo(0);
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
		} else {
			// Wrong: the error sound plays, the word goes to the error table, the chosen option
			// turns wrong and only the remaining third option slides away. For example, choosing 0
			// when the right option is 2 marks A wrong and C right, and slides B away.
			playResultVideo(1);
			mData.get(mCurrentPosition - 1).setIsright(false);
			// 把当前单词添加到错题表
			saveErrorQuestuin(mData.get(mCurrentPosition - 1));
			if (option == 0) {
				mAOptionLayout.setBackgroundResource(R.drawable.pass_select_wrong);
				if (rightoption == 1) {
					errorLayout1 = mCOptionLayout;
				} else {
					errorLayout1 = mBOptionLayout;
				}
			} else if (option == 1) {
				mBOptionLayout.setBackgroundResource(R.drawable.pass_select_wrong);
				if (rightoption == 0) {
					errorLayout1 = mCOptionLayout;
				} else {
					errorLayout1 = mAOptionLayout;
				}
			} else {
				mCOptionLayout.setBackgroundResource(R.drawable.pass_select_wrong);
				if (rightoption == 0) {
					errorLayout1 = mBOptionLayout;
				} else {
					errorLayout1 = mAOptionLayout;
				}
			}
		}
		// optionAnim moves on to the next question once its slide ends.
		optionAnim(errorLayout1, errorLayout2);
	}

	// 播放音乐
	private void playResultVideo(int type) {
		// Type 0 plays the right sound, 1 the error sound and any other value the slide-out sound;
		// nothing plays unless sound is on.
		if (mHasMusic == 1) {
			if (type == 0) {
				mResultRightmp.start();
			} else if (type == 1) {
				mResultErrormp.start();
			} else {
				mResultOptionmp.start();
			}
		}
	}

	// 左至右
	private void optionAnim(final LinearLayout errorLayout1, final LinearLayout errorLayout2) {
		// Slides the given layouts 600 px right after a 700 ms pause over 300 ms; errorLayout2 is
		// null after a wrong answer, so only one layout moves. At the end all three options are
		// hidden and the quiz moves on.
		final Animation am = new TranslateAnimation(0f, 600f, 0f, 0);
		am.setDuration(300);
		am.setStartOffset(700);
		am.setRepeatCount(0);
		errorLayout1.setAnimation(am);
		if (errorLayout2 != null) {
			errorLayout2.setAnimation(am);
		}
		am.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						playResultVideo(2);
					}
				}, 700);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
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

	/**
	 * Copies the word, phonetic symbol, three translations and right option into an ErrorQuestion
	 * and writes it with createOrUpdate; database errors are only logged.
	 */
	private void saveErrorQuestuin(ExamQuestion examQuestion) {
		Log.i("info", "examQuestion:" + examQuestion.getDataid());
		ErrorQuestion mErrorQuestion = new ErrorQuestion();
		mErrorQuestion.setWordid(examQuestion.getWordid());
		mErrorQuestion.setPhonetic_symbol(examQuestion.getPhonetic_symbol());
		mErrorQuestion.setRightoption(examQuestion.getRightoption());
		mErrorQuestion.setTranslatea(examQuestion.getTranslatea());
		mErrorQuestion.setTranslateb(examQuestion.getTranslateb());
		mErrorQuestion.setTranslatec(examQuestion.getTranslatec());
		mErrorQuestion.setWord(examQuestion.getWord());
		try {
			mErrorQuestionDao.createOrUpdate(mErrorQuestion);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pauses the warning loop while the screen is not visible.
		if (mp != null && mp.isPlaying()) {
			mp.pause();
		}
	}

	// 进入结果页面
	private void setResultView() {
		// Submits the final score first; MatchResultTask then starts the result wait. This runs
		// either when the last question ends or when MatchExamTask reports the match finished, and
		// it stops the warning sound and the countdown.
		new MatchResultTask(0).execute();
		Constants.PK_STATE = false;
		if (mTimer != null) {
			mTimer.cancel();
			mTask.cancel();
		}
		if (mp != null && mp.isPlaying()) {
			mp.pause();
			mp.seekTo(0);
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
	}

	/**
	 * Shows your own rounded avatar, your nickname (or your phone number when the nickname is
	 * null) and the friend's avatar and nickname. Both progress counters start at "0/total", so
	 * this is called after mData is filled, and the total is 0 if no questions came back.
	 */
	private void setUerInfo(GetPKQuestionResult mGetPKQuestionResult) {
		if (VocabularyApplication.mUserInfo.getUserpic() != null) {
			mImageLoad.loadImage(VocabularyApplication.mUserInfo.getUserpic(), mMyHead, new OnLoadListener() {
				@Override
				public void onLoad(Bitmap bitmap, View targetView) {
					if (bitmap != null) {
						((ImageView) targetView).setImageBitmap(BitmapUtil.getRoundBitmap(bitmap));
					}
				}
			});
		}
		if (VocabularyApplication.mUserInfo.getNick() != null) {
			mMyName.setText(VocabularyApplication.mUserInfo.getNick());
		} else {
			mMyName.setText(VocabularyApplication.mUserInfo.getPhone());
		}
		mMyNum.setText("0/" + mData.size());
		if (mGetPKQuestionResult.getFriendpicurl() != null) {
			mImageLoad.loadImage(mGetPKQuestionResult.getFriendpicurl(), mFriendHead, new OnLoadListener() {
				@Override
				public void onLoad(Bitmap bitmap, View targetView) {
					if (bitmap != null) {
						((ImageView) targetView).setImageBitmap(BitmapUtil.getRoundBitmap(bitmap));
					}
				}
			});
		}
		mFriendNameText.setText(mGetPKQuestionResult.getFriendnick());
		mFriendNum.setText("0/" + mData.size());
	}

	/**
	 * Swaps the two panels vertically by 30 dp in opposite directions, with fillAfter keeping the
	 * end position. Falling behind moves your panel down and the friend's up; regaining the lead
	 * animates both back from those offsets to their layout positions.
	 */
	private void setAnim(boolean islead) {
		Log.i("info", "islead--------------:" + islead);
		mIsLead = islead;
		if (islead) {
			TranslateAnimation mineanim = new TranslateAnimation(0, 0, DensityUtils.dp2px(this, 30), 0);
			mineanim.setDuration(300);
			mineanim.setFillAfter(true);
			mMyLayout.startAnimation(mineanim);
			TranslateAnimation friendanim = new TranslateAnimation(0, 0, DensityUtils.dp2px(this, -30), 0);
			friendanim.setDuration(300);
			friendanim.setFillAfter(true);
			mFriendLayout.startAnimation(friendanim);
		} else {
			TranslateAnimation mineanim = new TranslateAnimation(0, 0, 0, DensityUtils.dp2px(this, 30));
			mineanim.setDuration(300);
			mineanim.setFillAfter(true);
			mMyLayout.startAnimation(mineanim);
			TranslateAnimation friendanim = new TranslateAnimation(0, 0, 0, DensityUtils.dp2px(this, -30));
			friendanim.setDuration(300);
			friendanim.setFillAfter(true);
			mFriendLayout.startAnimation(friendanim);
		}
	}

	/**
	 * Opens a non-cancellable wait dialog, starts the first winner poll and a one-second timer.
	 * About 21 seconds later resultrecLen drops below 0, which clears mTimeState and dismisses the
	 * dialog, so the next undecided or failed poll goes to the success screen.
	 */
	private void getResultTask() {
		mProgressDialog = new ProgressDialog(PkingActivity.this);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.get_result));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		mTimeState = true;
		new GetMatchResultTask().execute();
		resultrecLen = 20;
		mResultTimer = new Timer();
		mResultTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						resultrecLen--;
						if (resultrecLen < 0) {
							mResultTimer.cancel();
							mResultTask.cancel();
							mTimeState = false;
							mProgressDialog.dismiss();
						}
					}
				});
			}
		};
		if (mResultTimer != null && mResultTask != null) {
			mResultTimer.schedule(mResultTask, 0, 1000);
		}
	}

	/**
	 * Options start untappable so nothing can be answered before a question is shown.
	 */
	private void findViews() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		mGiveUpTv = (TextView) findViewById(R.id.tv_abandan);
		mNum = (TextView) findViewById(R.id.tv_question_num);
		mTime = (TextView) findViewById(R.id.tv_clock);
		mWord = (TextView) findViewById(R.id.tv_word);
		mSymbol = (TextView) findViewById(R.id.tv_symbol);
		mScoreTv = (TextView) findViewById(R.id.tv_score);
		mAPosiont = (TextView) findViewById(R.id.tv_mean_a);
		mBPosiont = (TextView) findViewById(R.id.tv_mean_b);
		mCPosiont = (TextView) findViewById(R.id.tv_mean_c);
		mAOptionLayout = (LinearLayout) findViewById(R.id.li_a);
		mBOptionLayout = (LinearLayout) findViewById(R.id.li_b);
		mCOptionLayout = (LinearLayout) findViewById(R.id.li_c);
		mMyLayout = (RelativeLayout) findViewById(R.id.my_layout);
		mContent = (RelativeLayout) findViewById(R.id.content);
		mMyHead = (ImageView) findViewById(R.id.my_head);
		mMyName = (TextView) findViewById(R.id.my_name);
		mMyNum = (TextView) findViewById(R.id.my_title);
		mFriendLayout = (RelativeLayout) findViewById(R.id.friend_layout);
		mFriendHead = (ImageView) findViewById(R.id.friend_head);
		mFriendNameText = (TextView) findViewById(R.id.friend_name);
		mFriendNum = (TextView) findViewById(R.id.friend_title);
		mAOptionLayout.setClickable(false);
		mBOptionLayout.setClickable(false);
		mCOptionLayout.setClickable(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the give-up flow. Every key returns false and super is never called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			giveUp();
		}
		return false;
	}

	/**
	 * 遍历某个目录下的所有子文件和子目录的名
	 * 
	 * @param keyword
	 *            :查询的关键字
	 * @param filepath
	 *            :查询的文件路径
	 */
	private String searchFile(String keyword, File filepath) {
		// Searches depth-first through readable subdirectories and returns the first file whose
		// name before its first dot equals the keyword exactly, so "apple" matches "apple.mp3" or
		// "apple.wav" but not "apples.mp3"; returns null when nothing matches, and errors while
		// splitting a name are ignored.
		File[] files = filepath.listFiles();
		int count = files.length;
		if (count > 0) {// 有子目录或文件
			for (File file : files) {
				if (file.isDirectory()) {
					if (file.canRead()) {
						String path = searchFile(keyword, file); // 是目录，则递归查询
						if (path != null) {
							return path;
						}
					}
				} else {
					try {
						String names[] = file.getName().split("[.]");
						if (names[0].equals(keyword)) {
							return file.getPath();// 得到要找的地址
						}
					} catch (Exception e) {
					}
				}
			}
		}
		return null;
	}

	/**
	 * Canonical paths resolve ".." and links before the comparison, and appending the separator to
	 * the base keeps a sibling such as "mp3x" from counting as inside "mp3"; any IOException
	 * counts as outside.
	 */
	private boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Downloads one word's pronunciation into the download folder and plays it when done; the file
	 * result is always null, and success is passed back through mDownResult.
	 */
	class DownLoadMp3 extends AsyncTask<String, Integer, File> {
		private DownloadAccessor mDownloadAccessor;
		private String word;

		public DownLoadMp3(String word) {
			this.word = word;
		}

		@Override
		protected File doInBackground(String... params) {
			mDownloadAccessor = new DownloadAccessor(PkingActivity.this);
			DownloadParameter mDownloadParameter = new DownloadParameter();
			if (params[0] != null) {
				String savePath;
				// The extension follows the URL text, and "mp3" is checked before "wav"; URLs with
				// neither are not downloaded. The save path is refused unless its canonical path
				// stays inside the download folder, for example a word containing "../".
				if (params[0].contains("mp3")) {
					savePath = Settings.DOWNLOAD_MP3_PATH + File.separator + word + ".mp3";
				} else if (params[0].contains("wav")) {
					savePath = Settings.DOWNLOAD_MP3_PATH + File.separator + word + ".wav";
				} else {
					return null;
				}
				if (!isInsideFolder(new File(Settings.DOWNLOAD_MP3_PATH), new File(savePath))) {
					return null;
				}
				mDownloadParameter.setSaveFilePath(savePath);
				mDownloadParameter.setTempFilePath(savePath);
				try {
					mDownResult = mDownloadAccessor.execute(params[0], mDownloadParameter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			if (mDownResult) {
				// 播放word mp3
				String mp3path = searchFile(word, new File(Settings.DOWNLOAD_MP3_PATH));
				if (mp3path != null) {
					MediaPlayer mp = new MediaPlayer();
					try {
						mp.setDataSource(mp3path);
						mp.prepare();
						mp.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								player.release();
							}
						});
						mp.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Fetches the match's questions and player details; the accessor is kept as a field so stop()
	 * can abort the request when the progress dialog is cancelled.
	 */
	private class GetExamTask extends AsyncTask<GetPKQuestionParam, Void, GetPKQuestionResult> {
		JSONAccessor accessor = new JSONAccessor(PkingActivity.this, 1);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mGetExamTask != null) {
						mGetExamTask.stop();
						mGetExamTask = null;
					}
				}
			});
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}

		@Override
		protected GetPKQuestionResult doInBackground(GetPKQuestionParam... params) {
			// The passed params are ignored; the request is built from mPkid and the logged-in
			// user's id.
			GetPKQuestionParam param = new GetPKQuestionParam();
			param.setAction("MatchDetailInfo");
			param.setPkid(mPkid);
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());
			GetPKQuestionResult mGetPKQuestionResult = accessor.execute("http://api.vocab.example/Api/Match/MatchDetailInfo", param, GetPKQuestionResult.class);
			return mGetPKQuestionResult;
		}

		@Override
		protected void onPostExecute(GetPKQuestionResult mGetPKQuestionResult) {
			super.onPostExecute(mGetPKQuestionResult);
			// A result code of 1 with a question list adds the questions, starts the progress
			// chain unless the player already gave up, and shows the first question. The friend id
			// and player info are set for any code-1 reply; other codes show the server's message
			// and a null reply shows a network error.
			mProgressDialog.dismiss();
			if (mGetPKQuestionResult != null) {
				if (mGetPKQuestionResult.getCode() == 1) {
					if (mGetPKQuestionResult.getInfoList() != null) {
						mData.addAll(mGetPKQuestionResult.getInfoList());
						if (!mIsGiveUp) {
							new MatchExamTask(mRightCount).execute();
						}
						startQuestion();
					}
					mFriendid = mGetPKQuestionResult.getFriendid();
					setUerInfo(mGetPKQuestionResult);
				} else {
					CommonUtils.showToast(PkingActivity.this, mGetPKQuestionResult.getMessage());
				}
			} else {
				CommonUtils.showToast(PkingActivity.this, getString(R.string.net_error));
			}
		}

		/**
		 * Aborts the network call and cancels the task, interrupting the background thread.
		 */
		private void stop() {
			accessor.stop();
			if (mGetExamTask != null) {
				mGetExamTask.cancel(true);
			}
		}
	}

	/**
	 * MatchExamTask每隔1.5秒回调pk进行时界面日志接口：
	 */
	private class MatchExamTask extends AsyncTask<MatchExamParam, Void, MatchExamResult> {
		/**
		 * passnum is the right-answer count captured when the task was created, or -1 when
		 * reporting a give-up.
		 */
		private int passnum;

		private MatchExamTask(int passnum) {
			this.passnum = passnum;
		}

		@Override
		protected MatchExamResult doInBackground(MatchExamParam... params) {
			JSONAccessor accessor = new JSONAccessor(PkingActivity.this, 1);
			MatchExamParam mGetParam = new MatchExamParam();
			mGetParam.setAction("MatchExam");
			mGetParam.setPkid(mPkid);
			mGetParam.setUserid(VocabularyApplication.mUserInfo.getUserid());
			Log.i("info", "mCurrentPosition:" + mCurrentPosition);
			mGetParam.setExamnum(passnum);
			MatchExamResult mMatchExamResult = accessor.execute("http://api.vocab.example/Api/Match/MatchExam", mGetParam, MatchExamResult.class);
			try {
				// The 1.5-second sleep after each request paces the chain, since each reply
				// schedules the next report.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return mMatchExamResult;
		}

		@Override
		protected void onPostExecute(MatchExamResult mMatchExamResult) {
			super.onPostExecute(mMatchExamResult);
			// isfinish 1 ends the match normally and 2 means the friend gave up; any other value
			// updates both counters and schedules the next report. A null reply or a code other
			// than 1 ends the chain silently. For example, in the lead with your 3 against the
			// friend's 4, the panels swap; a tie never swaps them.
			if (mMatchExamResult != null) {
				if (mMatchExamResult.getCode() == 1) {
					if (mMatchExamResult.getIsfinish() == 1) {
						setResultView();
					} else if (mMatchExamResult.getIsfinish() == 2) {
						setResultView();
						CommonUtils.showToast(PkingActivity.this, getString(R.string.friend_giveup));
					} else {
						mFriendNum.setText(mMatchExamResult.getFriendnum() + "/" + mData.size());
						mMyNum.setText(mMatchExamResult.getUsernum() + "/" + mData.size());
						if (mIsLead) {
							if (mMatchExamResult.getUsernum() < mMatchExamResult.getFriendnum()) {
								setAnim(false);
							}
						} else {
							if (mMatchExamResult.getUsernum() > mMatchExamResult.getFriendnum()) {
								setAnim(true);
							}
						}
						if (!mIsGiveUp) {
							new MatchExamTask(mRightCount).execute();
						}
					}
				}
			}
		}
	}

	/**
	 * Without a push launch, the user must confirm; confirming stops the progress chain, clears
	 * PK_STATE and reports -1, and the screen stays until that reply arrives. A push launch
	 * finishes at once without a report.
	 */
	private void giveUp() {
		int pushPkid = getIntent().getIntExtra("PUSH_FLAG_TYPE_ID", 0);
		if (pushPkid == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(getString(R.string.giveup_issue));
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					mIsGiveUp = true;
					Constants.PK_STATE = false;
					new MatchExamTask(-1).execute();
					Constants.PK_STATE = false;
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
			builder.create().show();
		} else {
			mIsGiveUp = true;
			finish();
			Constants.PK_STATE = false;
		}
	}

	/**
	 * Polls for the winner. Your own user id means success, any other nonzero id means failure,
	 * and 0 or a failed request polls again while the wait window is open, or opens the success
	 * screen once it has closed. Every exit cancels the result timer, dismisses the dialog,
	 * finishes this screen and passes the friend id on.
	 */
	private class GetMatchResultTask extends AsyncTask<GetPkStateParam, Void, GetPkResult> {

		@Override
		protected GetPkResult doInBackground(GetPkStateParam... params) {
			JSONAccessor accessor = new JSONAccessor(PkingActivity.this, 1);
			GetPkStateParam mPkStateParam = new GetPkStateParam();
			mPkStateParam.setAction("GetMatchResult");
			mPkStateParam.setPkid(mPkid);
			mPkStateParam.setUserid(VocabularyApplication.mUserInfo.getUserid());
			GetPkResult mGetMatchResult = accessor.execute("http://api.vocab.example/Api/Match/GetMatchResult", mPkStateParam, GetPkResult.class);
			return mGetMatchResult;
		}

		@Override
		protected void onPostExecute(GetPkResult mGetMatchResult) {
			super.onPostExecute(mGetMatchResult);
			if (mGetMatchResult != null && mGetMatchResult.getCode() == 1) {
				if (mGetMatchResult.getWinid() == VocabularyApplication.mUserInfo.getUserid()) {// 成功
					if (mResultTimer != null) {
						mResultTimer.cancel();
						mResultTask.cancel();
					}
					mProgressDialog.dismiss();
					finish();
					Intent intent = new Intent(PkingActivity.this, PkSuccessActivity.class);
					intent.putExtra("friendid", mFriendid);
					startActivity(intent);
				} else if (mGetMatchResult.getWinid() != 0) {// 失败
					if (mResultTimer != null) {
						mResultTimer.cancel();
						mResultTask.cancel();
					}
					mProgressDialog.dismiss();
					finish();
					Intent intent = new Intent(PkingActivity.this, PkFailedActivity.class);
					intent.putExtra("friendid", mFriendid);
					startActivity(intent);
				} else {// 重新获取
					if (mTimeState) {
						new GetMatchResultTask().execute();
					} else {// 超时成功了，直接进入成功页面
						if (mResultTimer != null) {
							mResultTimer.cancel();
							mResultTask.cancel();
						}
						mProgressDialog.dismiss();
						finish();
						Intent intent = new Intent(PkingActivity.this, PkSuccessActivity.class);
						intent.putExtra("friendid", mFriendid);
						startActivity(intent);
					}
				}
			} else {// 重新获取
				if (mTimeState) {
					new GetMatchResultTask().execute();
				} else {// 超时成功了，直接进入成功页面
					if (mResultTimer != null) {
						mResultTimer.cancel();
						mResultTask.cancel();
					}
					mProgressDialog.dismiss();
					finish();
					Intent intent = new Intent(PkingActivity.this, PkSuccessActivity.class);
					intent.putExtra("friendid", mFriendid);
					startActivity(intent);
				}
			}
		}

	}

	/**
	 * Submits the final right-answer count with the "MatchResult" action. On code 1 the winner
	 * wait starts; otherwise it retries while count is at most 2. Starting from 0, tasks with
	 * counts 0, 1, 2 and 3 run, so there are four attempts before the failure toast.
	 */
	private class MatchResultTask extends AsyncTask<MatchExamParam, Void, BaseResult> {
		private int count;

		MatchResultTask(int count) {
			this.count = count;
		}

		@Override
		protected BaseResult doInBackground(MatchExamParam... params) {

			JSONAccessor accessor = new JSONAccessor(PkingActivity.this, 1);
			MatchExamParam mGetParam = new MatchExamParam();
			mGetParam.setAction("MatchResult");
			mGetParam.setPkid(mPkid);
			mGetParam.setUserid(VocabularyApplication.mUserInfo.getUserid());
			mGetParam.setExamnum(mRightCount);
			BaseResult result = accessor.execute("http://api.vocab.example/Api/Match/MatchResult", mGetParam, BaseResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			if (result != null && result.getCode() == 1) {
				getResultTask();
			} else {
				if (count <= 2) {
					new MatchResultTask(++count).execute();
				} else {
					CommonUtils.showToast(PkingActivity.this, getString(R.string.result_fail));
				}
			}
		}
	}
}
