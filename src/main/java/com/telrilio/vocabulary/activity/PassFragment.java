/*
 * Runs a timed vocabulary quiz: it downloads exam questions for the difficulty passed in the
 * fragment arguments, then shows them one at a time with the word, its phonetic symbol, spoken
 * audio and three translation choices. PassTask fetches the list and, on success, calls
 * setNextQuestion, which advances mCurrentPosition, fills the views through setView and restarts
 * the countdown in setTask. A tap goes to setOption and a timeout to the timer's own branch; both
 * stop the clock and record the result. For a tap, optionAnim slides the wrong choices away and
 * its end listener calls setNextQuestion again. Wrong or timed-out questions are saved through
 * ErrorQuestionDao, and after the last question the right count and difficulty go to
 * VocabullaryResultActivity.
 */
package com.telrilio.vocabulary.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.data.ErrorQuestion;
import com.telrilio.vocabulary.data.ExamQuestion;
import com.telrilio.vocabulary.db.dao.ErrorQuestionDao;
import com.telrilio.vocabulary.net.data.GetExamQuestionResult;
import com.telrilio.vocabulary.net.data.VocabularyRankParam;
import com.telrilio.vocabulary.util.CacheImageLoader;
import com.telrilio.vocabulary.util.CommonUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 闯关
 */
public class PassFragment extends BaseFragment {
	private ImageView mBackIv, mImageIv;
	private TextView mTitleTv, mWordTv, mSymbolTv, mScoreTv, mQuestionNumTv,
			mClockTv, mATv, mBTv, mCTv;
	private ProgressDialog mProgressDialog;
	private HomeActivity mMainActivity;
	private CacheImageLoader mImageLoad;
	private LinearLayout mALi, mBLi, mCLi;
	private PassTask mPassTask;
	private Timer mTimer = new Timer();
	private TimerTask mTask;
	/**
	 * Remaining time for the current question in tenths of a second: the timer ticks every 100 ms,
	 * so 150 gives a 15-second clock, shown as recLen / 10.
	 */
	private int recLen = 150;
	private List<ExamQuestion> mData;
	/**
	 * One-based number of the question on screen, 0 until the first one is shown; the current
	 * question is always read as mData.get(mCurrentPosition - 1).
	 */
	private int mCurrentPosition = 0;
	/**
	 * Correct answers so far, sent to the result screen; timeouts and wrong picks leave it
	 * unchanged.
	 */
	private int mRightNum = 0;
	/**
	 * Difficulty read from the "fragment" argument; sent to the server and to the result screen.
	 */
	private int mDegree;
	/**
	 * mp is the looping warning played in the last five seconds; the others are one-shot result
	 * sounds chosen by playResultVideo.
	 */
	private MediaPlayer mp, mResultRightmp, mResultErrormp, mResultOptionmp,
			mResultFinishmp;
	private ErrorQuestionDao mErrorQuestionDao;
	/**
	 * The choice layouts setOption picks to slide off screen; errorLayout2 stays null after a
	 * wrong answer, when only one layout moves.
	 */
	private LinearLayout errorLayout1 = null;
	private LinearLayout errorLayout2 = null;
	private TextToSpeech mTextToSpeech;

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be HomeActivity; this reference is the Context for the
		// dialog, sounds, speech and network task.
		mMainActivity = (HomeActivity) getActivity();
		super.onAttach(activity);
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.pass_fragment, null);
		// A missing "fragment" key reads as difficulty 0.
		mDegree = getArguments().getInt("fragment");
		initDialog();
		findViews(view);
		try {
			mErrorQuestionDao = new ErrorQuestionDao(
					VocabularyApplication.mDataBaseHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The language is set only once the engine reports success; setView speaks each word
		// through this engine.
		mTextToSpeech = new TextToSpeech(mMainActivity,
				new TextToSpeech.OnInitListener() {

					@Override
					public void onInit(int status) {
						if (status == TextToSpeech.SUCCESS) {
							mTextToSpeech.setLanguage(Locale.ENGLISH);
						}
					}
				});
		mImageLoad = new CacheImageLoader(mMainActivity);
		mData = new ArrayList<ExamQuestion>();
		// initViews starts the download; its result arrives on the UI thread, where
		// setNextQuestion relies on the views, listeners and sound players set up here.
		addListeners();
		initanim();
		initViews();
		return view;
	}

	private void initDialog() {
		mProgressDialog = new ProgressDialog(mMainActivity);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.wating));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
	}

	private void findViews(View view) {
		mBackIv = (ImageView) view.findViewById(R.id.iv_back);
		mTitleTv = (TextView) view.findViewById(R.id.tv_title);
		mWordTv = (TextView) view.findViewById(R.id.tv_word);
		mSymbolTv = (TextView) view.findViewById(R.id.tv_symbol);
		mScoreTv = (TextView) view.findViewById(R.id.tv_score);
		mQuestionNumTv = (TextView) view.findViewById(R.id.tv_question_num);
		mClockTv = (TextView) view.findViewById(R.id.tv_clock);
		mALi = (LinearLayout) view.findViewById(R.id.li_a);
		mBLi = (LinearLayout) view.findViewById(R.id.li_b);
		mCLi = (LinearLayout) view.findViewById(R.id.li_c);
		mATv = (TextView) view.findViewById(R.id.tv_mean_a);
		mBTv = (TextView) view.findViewById(R.id.tv_mean_b);
		mCTv = (TextView) view.findViewById(R.id.tv_mean_c);
		mImageLoad = new CacheImageLoader(mMainActivity);
	}

	private void addListeners() {
		PassListener passListener = new PassListener();
		mBackIv.setOnClickListener(passListener);
		mALi.setOnClickListener(passListener);
		mBLi.setOnClickListener(passListener);
		mCLi.setOnClickListener(passListener);
	}

	private void initViews() {
		// The choices stay unclickable until setView shows the first question, so a tap during
		// loading cannot index into the empty mData.
		mALi.setClickable(false);
		mBLi.setClickable(false);
		mCLi.setClickable(false);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.wating));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		mPassTask = new PassTask();
		mPassTask.execute();
	}

	/**
	 * 初始化音效
	 */
	private void initanim() {
		try {
			mResultErrormp = new MediaPlayer();
			mResultRightmp = new MediaPlayer();
			mResultOptionmp = new MediaPlayer();
			mResultFinishmp = new MediaPlayer();
			mp = new MediaPlayer();
			// Each player is loaded from a raw resource once and reused across questions; mp holds
			// the warning the timer loops.
			mResultErrormp = MediaPlayer.create(mMainActivity, R.raw.error);
			mResultRightmp = MediaPlayer.create(mMainActivity, R.raw.right);
			mResultOptionmp = MediaPlayer.create(mMainActivity,
					R.raw.option_exit);
			mResultFinishmp = MediaPlayer.create(mMainActivity,
					R.raw.test_finish);
			mp = MediaPlayer.create(mMainActivity, R.raw.warn);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void playVideo() {
		// onCompletion restarts the clip, so the warning keeps looping until setOption, the
		// timeout branch or setResultView pauses or stops it; on a playback error the player is
		// released.
		if (mp != null && !mp.isPlaying()) {
			mp.start();
		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp1) {
				try {
					mp1.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp2, int what, int extra) {
				try {
					mp2.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	}

	/**
	 * 开启定时器
	 */
	private void setTask() {
		// Each question gets a fresh Timer and TimerTask, since a cancelled Timer cannot schedule
		// again; setOption or the timeout branch below cancels the previous ones first.
		recLen = 150;
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				// Ticks arrive on the timer thread, so the countdown and view updates are moved to
				// the UI thread.
				mMainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("info", "recLen:" + recLen);
						recLen--;
						// Integer division shows whole seconds: recLen 149 shows 14, and 9 shows
						// 0.
						mClockTv.setText("" + recLen / 10);
						// After 151 ticks, about 15.1 s, recLen reaches -1: the clock stops, the
						// question counts as wrong and is saved, and the next question follows
						// with no animation.
						if (recLen < 0) {
							mTimer.cancel();
							mTask.cancel();
							if (mp != null && mp.isPlaying()) {
								mp.pause();
							}
							mData.get(mCurrentPosition - 1).setIsright(false);
							saveErrorQuestuin(mData.get(mCurrentPosition - 1));
							setNextQuestion();
						}
						// At 50, five seconds before the end, the looping warning starts.
						if (recLen == 50) {
							playVideo();
						}
					}
				});
			}
		};
		if (mTimer != null && mTask != null) {
			mTimer.schedule(mTask, 0, 100);
		}
	}

	/**
	 * 跳到下一个问题
	 */
	private void setNextQuestion() {
		if (mp != null && mp.isPlaying()) {
			mp.pause();
		}
		// Moves on while questions remain: with 10 questions, position 9 goes to 10 and shows the
		// last one; at 10 the finish sound plays and the result screen opens. An empty list goes
		// straight to the results.
		if (mCurrentPosition < mData.size()) {
			mCurrentPosition++;
			setView();
			setTask();
		} else {
			playResultVideo(3);
			setResultView();
		}
	}

	/**
	 * 播放结果音效
	 * 
	 * @param result
	 *            0：正确 1：错误 2：选择结果 3：结束
	 */
	private void playResultVideo(int result) {
		// Any value other than 0, 1 or 2 plays the finish sound.
		if (result == 0) {
			mResultRightmp.start();
		} else if (result == 1) {
			mResultErrormp.start();
		} else if (result == 2) {
			mResultOptionmp.start();
		} else {
			mResultFinishmp.start();
		}
	}

	/**
	 * 进入结果页面
	 */
	private void setResultView() {
		// The warning is released only if it is still playing; once mp is null, the null checks
		// elsewhere skip it.
		if (mp != null && mp.isPlaying()) {
			mp.stop();
			mp.release();
			mp = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		// Only the right count and difficulty are passed on; the fragment itself is not removed
		// here.
		Intent intent = new Intent(mMainActivity,
				VocabullaryResultActivity.class);
		intent.putExtra("right_num", mRightNum);
		intent.putExtra("difficulty", mDegree);
		startActivity(intent);
	}

	private void saveErrorQuestuin(ExamQuestion examQuestion) {
		Log.i("info", "examQuestion:" + examQuestion.getDataid());
		// Copies the word, phonetic symbol, three translations and right option into a new record;
		// createOrUpdate stores it, and a database error is only printed.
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

	/**
	 * 设置控件
	 */
	private void setView() {
		Log.i("info", "mCurrentPosition:" + mCurrentPosition);
		
		// Re-enables the choices setOption disabled and shows them again, since optionAnim's end
		// listener hid all three.
		mALi.setClickable(true);
		mBLi.setClickable(true);
		mCLi.setClickable(true);
		// Clears the wrong-answer mark left by the previous question.
		mALi.setBackgroundResource(R.drawable.pass_select_normal);
		mBLi.setBackgroundResource(R.drawable.pass_select_normal);
		mCLi.setBackgroundResource(R.drawable.pass_select_normal);
		
		mALi.setVisibility(View.VISIBLE);
		mBLi.setVisibility(View.VISIBLE);
		mCLi.setVisibility(View.VISIBLE);
		
		// Shows progress such as "3/20".
		mQuestionNumTv.setText(mCurrentPosition + "/" + mData.size());
		mWordTv.setText(mData.get(mCurrentPosition - 1).getWord());
		// The word is spoken half a second after the views change; QUEUE_ADD queues it behind any
		// speech still playing.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mTextToSpeech.speak(mData.get(mCurrentPosition - 1).getWord(), TextToSpeech.QUEUE_ADD, null);
			}
		}, 500);
		// Adds square brackets only where missing: "ab" becomes "[ab]", "[ab" becomes "[ab]",
		// "[ab]" stays, and a null symbol shows an empty text.
		String phoneticSymbol = "";
		if (mData.get(mCurrentPosition - 1).getPhonetic_symbol() != null) {
			if (!mData.get(mCurrentPosition - 1).getPhonetic_symbol()
					.startsWith("[")) {
				phoneticSymbol += "[";
			}
			phoneticSymbol += mData.get(mCurrentPosition - 1)
					.getPhonetic_symbol();
			if (!mData.get(mCurrentPosition - 1).getPhonetic_symbol()
					.endsWith("]")) {
				phoneticSymbol += "]";
			}
		}
		mSymbolTv.setText(phoneticSymbol);
		mATv.setText(mData.get(mCurrentPosition - 1).getTranslatea());
		mBTv.setText(mData.get(mCurrentPosition - 1).getTranslateb());
		mCTv.setText(mData.get(mCurrentPosition - 1).getTranslatec());
	}

	/**
	 * 选择
	 * @param myrighPosition	我的答案对应的下标
	 * @param rightPosition		正确的答案对应的下标
     */
	private void setOption(int myrighPosition, int rightPosition) {
		// Disabling the choices first keeps a second tap from answering the same question again
		// while the animation runs.
		mALi.setClickable(false);
		mBLi.setClickable(false);
		mCLi.setClickable(false);
		// Rewinding means the warning starts from its beginning if the next question reaches its
		// last five seconds.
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
		errorLayout1 = null;
		errorLayout2 = null;
		// A right answer slides away both other choices, leaving only the correct one: picking B
		// (1) when the right option is 1 moves A and C.
		if (myrighPosition == rightPosition) {
			playResultVideo(0);
			mData.get(mCurrentPosition - 1).setIsright(true);
			if (myrighPosition == 0) {
				errorLayout1 = mBLi;
				errorLayout2 = mCLi;
			} else if (myrighPosition == 1) {
				errorLayout1 = mALi;
				errorLayout2 = mCLi;
			} else {
				errorLayout1 = mALi;
				errorLayout2 = mBLi;
			}
			mRightNum++;
		} else {
			// A wrong pick is recorded and saved as an error question; mRightNum is unchanged.
			playResultVideo(1);
			mData.get(mCurrentPosition - 1).setIsright(false);
			saveErrorQuestuin(mData.get(mCurrentPosition - 1));
			// The picked layout gets the wrong background and only the layout that is neither
			// picked nor right slides away, so the pick and the correct choice stay visible:
			// picking A (0) with right option 2 moves B.
			if (myrighPosition == 0) {
				mALi.setBackgroundResource(R.drawable.pass_select_wrong);
				if (rightPosition == 1) {
					errorLayout1 = mCLi;
				} else {
					errorLayout1 = mBLi;
				}
			} else if (myrighPosition == 1) {
				mBLi.setBackgroundResource(R.drawable.pass_select_wrong);
				if (rightPosition == 0) {
					errorLayout1 = mCLi;
				} else {
					errorLayout1 = mALi;
				}
			} else {
				mCLi.setBackgroundResource(R.drawable.pass_select_wrong);
				if (rightPosition == 0) {
					errorLayout1 = mBLi;
				} else {
					errorLayout1 = mALi;
				}
			}
		}

		optionAnim(errorLayout1, errorLayout2);
	}

	/**
	 * 动画   错误的答案干掉
	 * @param errorLayout1	第一个错的答案
	 * @param errorLayout2	第二个错的答案
     */
	private void optionAnim(LinearLayout errorLayout1, LinearLayout errorLayout2) {
		// Slides a layout 600 pixels to the right over 300 ms, with a 700 ms start offset.
		final TranslateAnimation am = new TranslateAnimation(0, 600, 0, 0);
		am.setDuration(300);
		am.setStartOffset(700);
		am.setRepeatCount(0);
		// Both layouts share this one animation and its listener.
		errorLayout1.setAnimation(am);
		if (errorLayout2 != null) {
			errorLayout2.setAnimation(am);
		}
		am.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				// The option sound is posted 700 ms after the start callback.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						playResultVideo(2);
					}
				}, 700);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// When the slide ends all three choices are hidden and setNextQuestion shows the
				// next question or the result screen; setView makes the choices visible again.
				mALi.setVisibility(View.INVISIBLE);
				mBLi.setVisibility(View.INVISIBLE);
				mCLi.setVisibility(View.INVISIBLE);
				am.cancel();
				setNextQuestion();
			}
		});
		am.startNow();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The question clock stops with the quiz, so it does not go on to the result screen, and
		// so does the looping warning.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mTask != null) {
			mTask.cancel();
		}
		if (mp != null && mp.isPlaying()) {
			mp.pause();
		}
	}

	class PassListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Each choice passes its index (A 0, B 1, C 2) and the current question's right
			// option, which setOption compares as the same 0-to-2 index.
			switch (arg0.getId()) {
			case R.id.iv_back:
				// Back removes this fragment without opening the result screen.
				getFragmentManager().beginTransaction().remove(PassFragment.this).commit();
				break;
			case R.id.li_a:
				setOption(0, (mData.get(mCurrentPosition - 1).getRightoption()));
				break;
			case R.id.li_b:
				setOption(1, (mData.get(mCurrentPosition - 1).getRightoption()));
				break;
			case R.id.li_c:
				setOption(2, (mData.get(mCurrentPosition - 1).getRightoption()));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取 闯关模块题目
	 */
	private class PassTask extends
			AsyncTask<VocabularyRankParam, Void, GetExamQuestionResult> {
		JSONAccessor accessor = new JSONAccessor(mMainActivity, 1);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the waiting dialog stops the request and cancels this task, so
			// onPostExecute does not run and no question is shown.
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (mPassTask != null) {
								mPassTask.stop();
								mPassTask = null;
							}
						}
					});
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}

		@Override
		protected GetExamQuestionResult doInBackground(VocabularyRankParam... params) {
			// The arguments passed to execute() are ignored; the request is built here from the
			// action name and mDegree.
			VocabularyRankParam vParam = new VocabularyRankParam();
			vParam.setAction("VocabularyDetailInfo");
			vParam.setDegree(mDegree);
			GetExamQuestionResult result = accessor
					.execute(
							"http://quiz.example/Api/Vocabulary/VocabularyDetailInfo",
							vParam, GetExamQuestionResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(GetExamQuestionResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result != null) {
				// Code 1 means success: the questions are appended and the first is shown; any
				// other code shows the server message, and a null result shows the network error.
				if (result.getCode() == 1) {
					mData.addAll(result.getInfoList());
					setNextQuestion();
				} else {
					CommonUtils.showToast(mMainActivity, result.getMessage());
				}
			} else {
				CommonUtils.showToast(mMainActivity,
						getString(R.string.net_error));
			}

		}

		/**
		 * Stops the accessor's request, then cancels the task with interruption; onCancel calls
		 * this before it clears mPassTask, so the null check passes.
		 */
		private void stop() {
			accessor.stop();
			if (mPassTask != null) {
				mPassTask.cancel(true);
			}
		}
	}
}
