/*
 * Runs a timed review quiz over words the user previously answered wrongly. Questions stored in
 * the local database are read first, their word ids are sent to a server, and the questions it
 * returns are appended to the same pool. The session then draws questions at random, one at a
 * time, until a fixed total is reached. Each question gets a 15-second countdown and plays its
 * pronunciation from a cached or downloaded audio file. A question ends either with a tap on one
 * of three options (setOption, optionAnim) or with a timeout (optionAllAnim), and both paths slide
 * the options away before loading the next question or ending the session in setResultView.
 */
package com.telrilio.vocabulary.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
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
import com.telrilio.vocabulary.db.dao.ErrorQuestionDao;
import com.telrilio.vocabulary.net.data.GetWordParam;
import com.telrilio.vocabulary.net.data.GetWordResult;
import com.telrilio.vocabulary.util.BitmapUtil;
import com.telrilio.vocabulary.util.CacheImageLoader;
import com.telrilio.vocabulary.util.CommonUtils;
import com.telrilio.vocabulary.util.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Session state lives in fields shared by the UI-thread callbacks: the question pool, the 1-based
 * counter against the fixed total, the countdown timer, the score and the per-word correct counts.
 */
public class WrongDetailActivity extends BaseActivity {

	private ErrorQuestionDao mErrorQuestionDao;
	/**
	 * Pool that questions are drawn from. It starts with the database rows, gains the server's
	 * questions, and shrinks by one each time setNextQuestion moves on.
	 */
	private List<ErrorQuestion> mErrorQuestions;// 获取错题目列表
	private ErrorQuestion mCurrentErrorQuestion;// 获取当前错题数据
	/**
	 * Warning sound looped during the last five seconds. Several methods release it and set it to
	 * null, so every use checks for null first.
	 */
	private MediaPlayer mp;
	/**
	 * 1-based number of the question on screen, shown as "current/total" and compared with
	 * mAllCount to decide when the session ends.
	 */
	private int mCurrentCount = 1;// 当前第几题
	private int mAllCount = 0;// 总共几题
	/**
	 * Recreated for each question by setTask. It is cancelled and set to null once an option is
	 * chosen or the time runs out.
	 */
	private Timer mTimer;
	private TimerTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrong_detail_layout);
		// Views must be looked up before any listener or clickability call, because those fields
		// stay null until findViews runs.
		findViews();
		addListener();
		// Options stay unclickable until a question is loaded, since mCurrentErrorQuestion is
		// still null at this point.
		mAOptionLayout.setClickable(false);
		mBOptionLayout.setClickable(false);
		mCOptionLayout.setClickable(false);
		initanim();
		// Starts the server request last, after the sounds and views are ready for its result.
		initiew();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume so a change made on another screen applies. Sounds play only when
		// the value is 1, and the default of 0 keeps them off.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"music", MODE_PRIVATE);
		mHasMusic = sharedPreferences.getInt("check", 0);
	}

	/*
	 * 初始化音乐
	 */
	private void initanim() {
		// Loads the four short result sounds (right, wrong, option slide and finish) and the
		// looping warning sound used by playVideo.
		try {
			mResultErrormp = new MediaPlayer();
			mResultRightmp = new MediaPlayer();
			mResultOptionmp = new MediaPlayer();
			mResultFinishmp = new MediaPlayer();
			mResultErrormp = MediaPlayer.create(this, R.raw.error);
			mResultRightmp = MediaPlayer.create(this, R.raw.right);
			mResultOptionmp = MediaPlayer.create(this, R.raw.option_exit);
			mResultFinishmp = MediaPlayer.create(this, R.raw.test_finish);
			mp = MediaPlayer.create(this, R.raw.warn);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void startExam() {
		// Called once, when the server result has arrived and the pool holds at least one
		// question.
		setNextQuestion();
	}

	/*
	 * 循环播放音乐
	 */
	private void playVideo() {
		// The isPlaying check stops repeated calls from restarting a loop already in progress. The
		// completion listener then restarts the track each time it ends, until someone stops or
		// releases it.
		if (mp != null && !mp.isPlaying()) {
			mp.start();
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
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						mp.release();
						// The released player is dropped, so the null checks skip it from now on.
						WrongDetailActivity.this.mp = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning false makes the player also call its completion listener, and that
					// listener's start on the released player throws IllegalStateException, which
					// is caught there.
					return false;
				}
			});
		}
	}

	// 控件初始化
	private void initiew() {
		// If the query fails, mErrorQuestions stays null and is replaced by an empty list just
		// below, so the server questions can still be added.
		try {
			mErrorQuestionDao = new ErrorQuestionDao(
					VocabularyApplication.mDataBaseHelper);
			mErrorQuestions = mErrorQuestionDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// 防微杜绝
		if (mErrorQuestions == null) {
			mErrorQuestions = new ArrayList<ErrorQuestion>();
		}

		mImageLoad = new CacheImageLoader(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.wating));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		// 如果有用户头像图片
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
		// Every stored word id starts with 0 correct answers, and duplicate ids share one entry.
		// The ids are joined with a leading comma that is then cut off: ids 4 and 9 give ",4,9"
		// and then "4,9", while an empty pool leaves "".
		mPassNumMap = new HashMap<Integer, Integer>();
		String ids = "";
		for (ErrorQuestion errorQuestion : mErrorQuestions) {
			ids += "," + errorQuestion.getWordid();
			mPassNumMap.put(errorQuestion.getWordid(), 0);
		}
		if (ids.startsWith(",")) {
			ids = ids.substring(1);
		}
		// The ids travel through the task's constructor; execute passes no parameters, and
		// doInBackground does not read any.
		mGetExamTask = new GetExamTask(ids);
		mGetExamTask.execute();
	}

	/**
	 * Resets what the previous question's animation changed: every option gets the normal
	 * background and is made visible again. Taps are blocked for the first 1500 ms, so no answer
	 * can be given before then.
	 */
	private void setView(ErrorQuestion errorQuestion) {
		// 答案选项初始化
		mAOptionLayout
				.setBackgroundResource(R.drawable.pass_select_normal);
		mBOptionLayout
				.setBackgroundResource(R.drawable.pass_select_normal);
		mCOptionLayout
				.setBackgroundResource(R.drawable.pass_select_normal);
		mAOptionLayout.setVisibility(View.VISIBLE);
		mBOptionLayout.setVisibility(View.VISIBLE);
		mCOptionLayout.setVisibility(View.VISIBLE);
		mAOptionLayout.setClickable(false);
		mBOptionLayout.setClickable(false);
		mCOptionLayout.setClickable(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mAOptionLayout.setClickable(true);
				mBOptionLayout.setClickable(true);
				mCOptionLayout.setClickable(true);
			}
		}, 1500);

		// Server questions are typed 1 (word list) or 2 (symbol list) in GetExamTask. Stored
		// questions keep their own type, and any value other than 0 or 1 is shown as type 2.
		if (errorQuestion.getType() == 0) {
			setView0(errorQuestion);
		} else if (errorQuestion.getType() == 1) {
			setView1(errorQuestion);
		} else {
			setView2(errorQuestion);
		}
	}

	/**
	 * Shows the word with three translations. After 500 ms it plays the word's audio, either from
	 * a file found by searchFile or through DownLoadMp3, which plays the file once the download
	 * finishes.
	 */
	private void setView0(final ErrorQuestion errorQuestion) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String mp3path = searchFile(errorQuestion.getWord(), new File(
						Settings.DOWNLOAD_MP3_PATH));
				// A null path means no file in the audio folder has this word as its name before
				// the first dot.
				if (mp3path == null) {
					new DownLoadMp3(errorQuestion.getWord())
							.execute(errorQuestion.getPronunciation());
				} else {
					MediaPlayer mp = new MediaPlayer();
					try {
						mp.setDataSource(mp3path);
						mp.prepare();
						// Each player releases itself when playback ends; one whose file cannot
						// be opened is released at once and not started.
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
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
						mp.release();
					}
				}
			}
		}, 500);

		// 监听播放mp3点击事件
		mContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the word area replays the audio. The area is disabled for 1000 ms so
				// quick taps cannot start overlapping players.
				mContent.setClickable(false);
				String mp3path = searchFile(errorQuestion.getWord(), new File(
						Settings.DOWNLOAD_MP3_PATH));
				if (mp3path == null) {
					new DownLoadMp3(errorQuestion.getWord())
							.execute(errorQuestion.getPronunciation());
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

						mp.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						mp.release();
					}
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mContent.setClickable(true);
					}
				}, 1000);
			}
		});

		// 设置问题题干
		mSymbol.setVisibility(View.INVISIBLE);
		mWord.setVisibility(View.VISIBLE);
		mWord.setText(errorQuestion.getWord());
		mAPosiont.setText(errorQuestion.getTranslatea());
		mBPosiont.setText(errorQuestion.getTranslateb());
		mCPosiont.setText(errorQuestion.getTranslatec());
	}

	/**
	 * Holds the text whose audio setView1 plays. The delayed runnable and the click listener read
	 * this field when they run, not when they are set up, so a later setView1 call changes what
	 * they play.
	 */
	private String word = "";

	private void setView1(final ErrorQuestion errorQuestion) {
		// The audio is searched under the right option's translation: rightoption 0 picks a, 1
		// picks b, and any other value picks c.
		if (errorQuestion.getRightoption() == 0) {
			word = errorQuestion.getTranslatea();
		} else if (errorQuestion.getRightoption() == 1) {
			word = errorQuestion.getTranslateb();
		} else {
			word = errorQuestion.getTranslatec();
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String mp3path = searchFile(word, new File(
						Settings.DOWNLOAD_MP3_PATH));
				if (mp3path == null) {
					new DownLoadMp3(word).execute(errorQuestion
							.getPronunciation());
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

						mp.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						mp.release();
					}
				}
			}
		}, 500);

		// 监听播放mp3点击事件
		mContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContent.setClickable(false);
				String mp3path = searchFile(word, new File(
						Settings.DOWNLOAD_MP3_PATH));
				if (mp3path == null) {
					new DownLoadMp3(word).execute(errorQuestion
							.getPronunciation());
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

						mp.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						mp.release();
					}
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mContent.setClickable(true);
					}
				}, 1000);
			}
		});

		// 设置问题题干
		mSymbol.setVisibility(View.INVISIBLE);
		mWord.setVisibility(View.VISIBLE);
		mWord.setText(errorQuestion.getWord());
		mAPosiont.setText(errorQuestion.getTranslatea());
		mBPosiont.setText(errorQuestion.getTranslateb());
		mCPosiont.setText(errorQuestion.getTranslatec());
	}

	/**
	 * Shows the phonetic symbol in place of the word, adding brackets only where missing: "ab" and
	 * "[ab" both become "[ab]", while a null symbol leaves the text empty.
	 */
	private void setView2(final ErrorQuestion errorQuestion) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String mp3path = searchFile(errorQuestion.getWord(), new File(
						Settings.DOWNLOAD_MP3_PATH));
				if (mp3path == null) {
					new DownLoadMp3(errorQuestion.getWord())
							.execute(errorQuestion.getPronunciation());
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

						mp.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						mp.release();
					}
				}
			}
		}, 500);

		// 监听播放mp3点击事件
		mContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContent.setClickable(false);
				String mp3path = searchFile(errorQuestion.getWord(), new File(
						Settings.DOWNLOAD_MP3_PATH));
				if (mp3path == null) {
					new DownLoadMp3(errorQuestion.getWord())
							.execute(errorQuestion.getPronunciation());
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

						mp.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						mp.release();
					}
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mContent.setClickable(true);
					}
				}, 1000);
			}
		});

		// 设置问题题干
		mSymbol.setVisibility(View.INVISIBLE);
		mWord.setVisibility(View.VISIBLE);
		String symbol = "";
		if (errorQuestion.getPhonetic_symbol() != null) {
			if (!errorQuestion.getPhonetic_symbol().startsWith("[")) {
				symbol += "[";
			}
			symbol += errorQuestion.getPhonetic_symbol();
			if (!errorQuestion.getPhonetic_symbol().endsWith("]")) {
				symbol += "]";
			}
		}
		mWord.setText(symbol);
		mAPosiont.setText(errorQuestion.getTranslatea());
		mBPosiont.setText(errorQuestion.getTranslateb());
		mCPosiont.setText(errorQuestion.getTranslatec());
	}

	// 下载mp3单词过程
	class DownLoadMp3 extends AsyncTask<String, Integer, File> {

		private DownloadAccessor mDownloadAccessor;
		private String word;

		public DownLoadMp3(String word) {
			this.word = word;
		}

		@Override
		protected File doInBackground(String... params) {
			mDownloadAccessor = new DownloadAccessor(WrongDetailActivity.this);
			DownloadParameter param = new DownloadParameter();
			if (params[0] != null) {
				// The extension comes from the URL text, and "mp3" is checked first, so a URL
				// containing both picks .mp3. A URL containing neither sets no save path. The
				// temporary path is the same as the final path.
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
					// Any exception from the download is only printed.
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
			if (mDownResult) {
				// The file is found again by name instead of by the path it was saved to, so
				// either extension is picked up.
				String mp3path = searchFile(word, new File(
						Settings.DOWNLOAD_MP3_PATH));
				if (mp3path != null) {
					MediaPlayer mp = new MediaPlayer();
					try {
						mp.setDataSource(mp3path);
						mp.prepare();
						mp.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						mp.release();
					}
				}
			}
		}
	}

	private boolean mDownResult;
	/**
	 * Shows the whole seconds left, computed from recLen.
	 */
	private TextView mTime;
	/**
	 * Countdown in tenths of a second: 150 means 15 seconds, and each timer tick removes one.
	 */
	private int recLen = 150;
	/**
	 * Count of correct answers; the shown score is five times this value.
	 */
	private int mRightcount;
	private TextView mScoreTv;
	/**
	 * Word id mapped to how many times that word was answered right in this session. setResultView
	 * reads it to decide which words to delete.
	 */
	private Map<Integer, Integer> mPassNumMap;

	/**
	 * Starts a fresh 15-second countdown for the current question. Ticks run every 100 ms on the
	 * timer thread and are posted to the UI thread, because they change views and shared fields.
	 */
	private void setTask() {
		recLen = 150;
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						recLen--;
						// Integer division drops the tenths: 149 shows "14", and the final tick at
						// -1 shows "0", because Java division truncates toward zero.
						mTime.setText("" + recLen / 10);
						// Reached on the 151st tick, about 15.1 seconds after the start, when
						// recLen first drops below zero.
						if (recLen < 0) {
							mTimer.cancel();
							mTask.cancel();
							mTask = null;
							mTimer = null;
							if (mHasMusic == 1) {
								if (mp != null && mp.isPlaying()) {
									mp.stop();
									mp.release();

									mp = null;
								}
							}
							// On timeout the last question plays the finish sound and ends the
							// session; any other question advances the counter here, and the slide
							// animation then shows the next question.
							if (mCurrentCount >= mAllCount) {
								playResultVideo(3);
								setResultView();
							} else {
								mCurrentCount++;
								optionAllAnim(mAOptionLayout, mBOptionLayout,
										mCOptionLayout,
										mCurrentErrorQuestion.getRightoption());
							}
						}
						// Five seconds left (recLen 50) starts the looping warning, if sounds are
						// on.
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
			// The first tick runs at once, with no delay.
			mTimer.schedule(mTask, 0, 100);
		}
	}

	/**
	 * Options that slide away after an answer, set in setOption: two of them after a right answer,
	 * one after a wrong answer.
	 */
	LinearLayout errorLayout1 = null;
	LinearLayout errorLayout2 = null;

	@Override
	public void onDestroy() {
		// Releases every player this screen owns. The four result players are stopped without an
		// isPlaying check.
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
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
		if (mResultFinishmp != null) {
			mResultFinishmp.stop();
			mResultFinishmp.release();
			mResultFinishmp = null;
		}
		Log.i("info", "----结束----");

		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mTask != null) {
			mTask.cancel();
		}
		// The word request is stopped and its wait dialog closed, so no result reaches a screen
		// that is gone.
		if (mGetExamTask != null) {
			mGetExamTask.stop();
		}
		// The dialog is created in initiew, which onCreate always runs, so it exists here.
		mProgressDialog.dismiss();
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for the single top task. If its top activity belongs to another package, the user
		// has left the app, and the session is closed with its results saved.
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			// 被另外的应用程序覆盖的话，所执行的逻辑就要写在if那里面,也就是跳转到另外的应用程序里面的话就要执行下面代码
			if (!"com.telrilio.vocabulary".equals(tasksInfo.get(0).topActivity
					.getPackageName())) {
				setResultView();
			}
		}
	}

	/**
	 * Fetches the server's questions for the stored word ids behind a cancelable wait dialog, then
	 * starts the quiz or shows a toast with the failure.
	 */
	private class GetExamTask extends AsyncTask<GetWordParam, Void, GetWordResult> {
		JSONAccessor accessor = new JSONAccessor(WrongDetailActivity.this, 1);

		GetExamTask(String ids){
			this.ids = ids;
		}

		String ids;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the dialog stops the request and clears the field, so onDestroy does not
			// stop it a second time.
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
		protected GetWordResult doInBackground(GetWordParam... params) {
			accessor.enableJsonLog(true);
			GetWordParam param = new GetWordParam();
			// Sends action "GetWord" with the comma-joined ids; the params argument of
			// doInBackground is ignored.
			param.setAction("GetWord");
			param.setIds(ids);
			GetWordResult result = accessor.execute("http://api.example/Api/Common/GetWord", param,
					GetWordResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(GetWordResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// A null result is shown as a network error. A code other than 1 shows the server's
			// message. With code 1, the quiz starts only when both lists are present; otherwise
			// the dialog closes and nothing else happens.
			if (result != null) {
				if (result.getCode() == 1) {
					if (result.getInfoList() != null&&result.getInfoSymbolList()!=null) {
						for (ErrorQuestion errorQuestion : result.getInfoList()) {
							// Word-list questions are typed 1 and symbol-list questions 2; setView
							// uses these types to choose the layout.
							errorQuestion.setType(1);
							mErrorQuestions.add(errorQuestion);
						}
						for (ErrorQuestion errorQuestion : result.getInfoSymbolList()) {
							errorQuestion.setType(2);
							mErrorQuestions.add(errorQuestion);
						}
						// The total is the locally stored questions plus both server lists, fixed
						// once here; mCurrentCount runs from 1 up to it. With no question at all
						// the screen closes instead of starting.
						mAllCount = mErrorQuestions.size();
						if (mAllCount > 0) {
							startExam();
						} else {
							setResultView();
						}
					}
				} else {
					CommonUtils
							.showToast(WrongDetailActivity.this, result.getMessage());
				}
			} else {
				CommonUtils.showToast(WrongDetailActivity.this,
						getString(R.string.net_error));
			}
		}

		/**
		 * Stops the accessor's request and cancels this task through the activity field. Once an
		 * AsyncTask is cancelled, its onPostExecute is not called.
		 */
		private void stop() {
			accessor.stop();
			if (mGetExamTask != null) {
				mGetExamTask.cancel(true);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a warning sound that is playing is released here. A paused one is kept, so it can
		// be restarted later.
		if (mp != null && mp.isPlaying()) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}

	private GetExamTask mGetExamTask;

	/**
	 * Removes the question just finished and draws a random remaining one. At question c, c-1
	 * earlier questions have been removed, leaving mAllCount-c+1, which is at least 1: with a
	 * total of 3, the pool sizes are 3, 2 and 1.
	 */
	private void setNextQuestion() {
		if (mCurrentErrorQuestion != null) {
			mErrorQuestions.remove(mCurrentErrorQuestion);
		}
		Random random = new Random();
		int index = random.nextInt(mErrorQuestions.size());
		mCurrentErrorQuestion = mErrorQuestions.get(index);
		// 设置前面总题数和当前第几题
		mNum.setText(mCurrentCount + "/" + mAllCount);
		setView(mCurrentErrorQuestion);
		// Each question gets its own new countdown.
		setTask();
	}

	private void addListener() {
		// The back arrow ends the session early; the counts gathered so far are still applied.
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResultView();
			}
		});
		// Options A, B and C map to indices 0, 1 and 2, which are compared with the question's
		// rightoption.
		mAOptionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOption(0, mCurrentErrorQuestion.getRightoption());
			}
		});
		mBOptionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOption(1, mCurrentErrorQuestion.getRightoption());
			}
		});
		mCOptionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOption(2, mCurrentErrorQuestion.getRightoption());
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends the session as well. Every key, including back, is reported as not
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResultView();
		}
		return false;
	}

	/*
	 * 没有选择答案,到时间推出去动画
	 */
	private void optionAllAnim(LinearLayout Layout1, LinearLayout Layout2,
			LinearLayout Layout3, int rightoption) {
		mAOptionLayout.setClickable(false);
		mBOptionLayout.setClickable(false);
		mCOptionLayout.setClickable(false);

		// rightoption 0 marks A, 1 marks B, and any other value marks C.
		if (rightoption == 0) {
			mAOptionLayout
					.setBackgroundResource(R.drawable.pass_select_right);
		} else if (rightoption == 1) {
			mBOptionLayout
					.setBackgroundResource(R.drawable.pass_select_right);
		} else {
			mCOptionLayout
					.setBackgroundResource(R.drawable.pass_select_right);
		}

		final Animation am = new TranslateAnimation(0.0f, 600.0f, 0.0f, 0.0f);
		am.setDuration(300);
		am.setStartOffset(700);
		am.setRepeatCount(0);
		Layout1.setAnimation(am);
		Layout2.setAnimation(am);
		Layout3.setAnimation(am);
		am.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The slide sound waits 700 ms to match the animation's start offset.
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
				// Hidden until setView makes the options visible again for the next question.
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
	 * Handles a tap: stops the countdown and the warning, marks the right option, scores a right
	 * answer, and picks which options slide away before optionAnim moves on.
	 */
	private void setOption(int option, int rightoption) {
		mAOptionLayout.setClickable(false);
		mBOptionLayout.setClickable(false);
		mCOptionLayout.setClickable(false);

		if (mHasMusic == 1) {
			if (mp != null && mp.isPlaying()) {
				if (mp != null && mp.isPlaying()) {
					// Pausing and seeking to 0 leaves the warning player ready; a paused player is
					// not playing, so playVideo can start it again from the beginning.
					mp.pause();
					mp.seekTo(0);
				}
			}
		}

		// Cancelling here keeps a late tick from timing out a question that is already answered.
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

		if (rightoption == 0) {
			mAOptionLayout
					.setBackgroundResource(R.drawable.pass_select_right);
		} else if (rightoption == 1) {
			mBOptionLayout
					.setBackgroundResource(R.drawable.pass_select_right);
		} else {
			mCOptionLayout
					.setBackgroundResource(R.drawable.pass_select_right);
		}
		Log.i("info", "option:" + option);
		Log.i("info", "rightoption:" + rightoption);

		if (option == rightoption) {
			playResultVideo(0);
			mRightcount++;
			
			// Five points per correct answer: three right answers show "15分".
			mScoreTv.setText((5 * mRightcount)+"分");
			// Counts one more correct answer for this word id; setResultView uses the total.
			int num = mPassNumMap.get(mCurrentErrorQuestion.getWordid())
					.intValue();
			num ++;
			mPassNumMap.put(mCurrentErrorQuestion.getWordid(), num);
			// After a right answer, the two other options slide away and only the right one stays.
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
			playResultVideo(1);
			// After a wrong answer, the chosen option is marked wrong and stays beside the right
			// one, and only the remaining option slides away. For example, option 0 with
			// rightoption 2 slides B.
			if (option == 0) {
				mAOptionLayout
						.setBackgroundResource(R.drawable.pass_select_wrong);
				if (rightoption == 1)
					errorLayout1 = mCOptionLayout;
				else
					errorLayout1 = mBOptionLayout;
			} else if (option == 1) {
				mBOptionLayout
						.setBackgroundResource(R.drawable.pass_select_wrong);
				if (rightoption == 0)
					errorLayout1 = mCOptionLayout;
				else
					errorLayout1 = mAOptionLayout;
			} else {
				mCOptionLayout
						.setBackgroundResource(R.drawable.pass_select_wrong);
				if (rightoption == 0)
					errorLayout1 = mBOptionLayout;
				else
					errorLayout1 = mAOptionLayout;
			}
		}
		optionAnim(errorLayout1, errorLayout2);
	}

	/**
	 * Type 0 plays the right sound, 1 the wrong sound, 2 the slide sound, and any other value the
	 * finish sound. Nothing plays unless sounds are enabled.
	 */
	private void playResultVideo(int type) {
		if (mHasMusic == 1) {
			if (type == 0) {
				mResultRightmp.start();
			} else if (type == 1) {
				mResultErrormp.start();
			} else if (type == 2) {
				mResultOptionmp.start();
			} else {
				mResultFinishmp.start();
			}
		}
	}

	/**
	 * Answer path: the same slide as optionAllAnim. errorLayout2 is null after a wrong answer, so
	 * then only one option moves.
	 */
	private void optionAnim(final LinearLayout errorLayout1,
			final LinearLayout errorLayout2) {
		final Animation am = new TranslateAnimation(0.0f, 600.0f, 0.0f, 0.0f);
		am.setDuration(300);
		am.setStartOffset(700);
		am.setRepeatCount(0);
		errorLayout1.setAnimation(am);
		if (errorLayout2 != null) {
			errorLayout2.setAnimation(am);
		}
		am.setAnimationListener(new Animation.AnimationListener() {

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
				// After the last question it plays the finish sound and closes. Otherwise it moves
				// the counter and loads the next question.
				if (mCurrentCount >= mAllCount) {
					playResultVideo(3);
					setResultView();
				} else {
					mCurrentCount++;
					setNextQuestion();
				}
			}
		});
		am.startNow();
	}

	/**
	 * Closes the session: stops the warning, cancels the countdown, applies the correct-answer
	 * counts to the database, then finishes the activity.
	 */
	private void setResultView() {
		if (mp != null && mp.isPlaying()) {
			mp.stop();
			mp.release();
			mp = null;
		}
		
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mTask != null) {
			mTask.cancel();
		}
		
		// 答对三次及以上的单词从错题库中删除
		Iterator<Map.Entry<Integer, Integer>> iter = mPassNumMap.entrySet().iterator();  
		  while (iter.hasNext()) {  
		   Map.Entry<Integer, Integer> entry = iter.next();  
		   Integer key = entry.getKey();  
		   Integer val = entry.getValue();
		   if(val!=null&&val.intValue()>=3){
			   try {
				mErrorQuestionDao.deleteById(key);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		   }
		  }  
		finish();
	}

	/**
	 * Must run before any other setup, because every view field stays null until it does.
	 */
	private void findViews() {
		mBack = (ImageView) findViewById(R.id.iv_back);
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
		mContent = (RelativeLayout) findViewById(R.id.content);
	}

	private ImageView mBack;
	private TextView mNum;
	private TextView mWord;
	private TextView mSymbol;
	private RelativeLayout mContent;
	private ImageView mUserimg;
	private TextView mAPosiont;
	private TextView mBPosiont;
	private TextView mCPosiont;
	private LinearLayout mAOptionLayout;
	private LinearLayout mBOptionLayout;
	private LinearLayout mCOptionLayout;
	private CacheImageLoader mImageLoad;
	private ProgressDialog mProgressDialog;
	private int mHasMusic;
	private MediaPlayer mResultErrormp;
	private MediaPlayer mResultRightmp;
	private MediaPlayer mResultOptionmp;
	private MediaPlayer mResultFinishmp;

	/**
	 * 查找指定文件
	 * 
	 * @param keyword
	 * @param filepath
	 */
	private String searchFile(String keyword, File filepath) {
		File[] files = filepath.listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file.isDirectory()) {
					if (file.canRead()) {
						searchFile(keyword, file);
					}
				} else {
					try {
						// A keyword that contains a dot never matches. A name made only of dots,
						// such as "...", splits into an empty array, so indexing it throws and the
						// catch skips the file.
						if (file.getName().split("[.]")[0].equals(keyword))
							return file.getPath();
					} catch (Exception e) {
					}
				}
			}
		}

		return null;
	}
}
