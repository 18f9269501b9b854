/*
 * Runs a timed vocabulary quiz. It fetches a list of questions for the difficulty given in the
 * starting intent, then shows them one at a time, each with a word, its phonetic symbol, its
 * pronunciation and three candidate meanings. Each question starts when setNextQuestion raises
 * mCurrentPosition, slides the options in through optionInAllAnim and setView, and starts a
 * 15-second countdown in setTask. An answer through setOption, or a timeout, cancels the
 * countdown, colours the options, slides them out and calls setNextQuestion again, so the quiz
 * runs as one chain of animation callbacks. Wrong or timed-out questions are stored through
 * ErrorQuestionDao, and after the last question the count of right answers is handed to the result
 * screen.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.telrilio.vocabulary.db.dao.ErrorQuestionDao;
import com.telrilio.vocabulary.net.data.GetExamQuestionResult;
import com.telrilio.vocabulary.net.data.VocabularyRankParam;
import com.telrilio.vocabulary.util.BitmapUtil;
import com.telrilio.vocabulary.util.CacheImageLoader;
import com.telrilio.vocabulary.util.CommonUtils;
import com.telrilio.vocabulary.util.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sound effects and the warning play only when mHasMusic is 1. The word pronunciation plays
 * whatever that setting is.
 */
public class VocabularyEasyActivity extends BaseActivity{
	private static final String TAG = "VocabularyEasyActivity";
	private TextView mNum,mTime,mWord,mSymbol,mScoreTv,mAPosiont,mBPosiont,mCPosiont,mTitlebarText;
	private ImageView mBack,mUserimg;
	private LinearLayout mAOptionLayout,mBOptionLayout,mCOptionLayout;
	private List<ExamQuestion> mData;
	private RelativeLayout mContent;
	private CacheImageLoader mImageLoad;
	private ProgressDialog mProgressDialog;
	private VocabularyDetailInfoTask mVocabularyDetailInfoTask;
	/**
	 * mCurrentPosition starts at 0 and is raised before each setView, so the question on screen is
	 * always mData.get(mCurrentPosition - 1). mRightcount feeds the score label.
	 */
	private int mCurrentPosition = 0,mDegree,mRightcount,mHasMusic;
	private Timer mTimer;
	private TimerTask mTask;
	private MediaPlayer mp;
	private MediaPlayer mResultErrormp,mResultRightmp,mResultOptionmp,mResultFinishmp;
	/**
	 * Countdown in tenths of a second: 150 ticks of 100 ms make the 15 seconds, shown as
	 * recLen/10.
	 */
	private int recLen = 150;
	private ErrorQuestionDao mErrorQuestionDao;
	/**
	 * The option rows to slide away after an answer. setOption fills them and leaves errorLayout2
	 * null on a wrong answer.
	 */
	LinearLayout errorLayout1 = null;
	LinearLayout errorLayout2 = null;
	/**
	 * Counts right answers in step with mRightcount, but this is the value passed to the result
	 * screen.
	 */
	private int mRightNum=0;
	/**
	 * Written by the latest pronunciation download and read in its onPostExecute, so all
	 * DownLoadMp3 tasks share it.
	 */
	private boolean mDownResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vo_easy_layout);
		// Difficulty sent with the question request and passed on to the result screen. It is 0
		// when the intent carries none.
		mDegree = getIntent().getIntExtra("difficulty", 0);
		Log.i("info", "传回来的难度"+mDegree);
		findViews();
		try {
			mErrorQuestionDao = new ErrorQuestionDao(VocabularyApplication.mDataBaseHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mImageLoad = new CacheImageLoader(this);
		mProgressDialog = new ProgressDialog(this);
		mData = new ArrayList<ExamQuestion>();
		// The views, the dialog and the image loader must exist before initiew, which shows the
		// dialog, loads the user picture and starts the question request.
		addListener();
		initanim();
		initiew();
	}



	protected void onResume() {
		super.onResume();
		SharedPreferences sharedPrefs= getSharedPreferences("music", Context.MODE_PRIVATE);
		// Read on every resume, so a change to the sound setting takes effect when the screen
		// returns. A value of 1 turns sound effects on.
		mHasMusic = sharedPrefs.getInt("check", 0);
	}

	private void initanim() {
		try {
			mResultErrormp = new MediaPlayer();
			mResultRightmp = new MediaPlayer();
			mResultOptionmp = new MediaPlayer();
			mResultFinishmp = new MediaPlayer();
			mp = new MediaPlayer();
			// MediaPlayer.create returns an already prepared player, or null if the resource
			// cannot be loaded. These players replace the ones built just above.
			mResultErrormp = MediaPlayer.create(this, R.raw.error);
			mResultRightmp = MediaPlayer.create(this, R.raw.right);
			mResultOptionmp = MediaPlayer.create(this, R.raw.option_exit);
			mResultFinishmp = MediaPlayer.create(this, R.raw.test_finish);
			mp = MediaPlayer.create(this, R.raw.warn);

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		
		
	}
	/**
	 * 警报声音
	 */
	private void playVideo(){
		// mp is null if creating it failed, or after the error listener or setResultView has
		// released it.
		if (mp == null) {
			return;
		}
		if (!mp.isPlaying()) {
			mp.start();
		}
		// Restarting on each completion makes the warning loop until setOption, setNextQuestion,
		// the timeout or a stop silences it.
		mp.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
                      mp.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}		
			}
		});
		mp.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					mp.release();
					// The released player is dropped, so the null checks skip it from now on.
					VocabularyEasyActivity.this.mp = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Returning false marks the error as unhandled, and MediaPlayer then also calls
				// the completion listener. That listener's restart on the released player throws
				// IllegalStateException, which it catches.
				return false;
			}
		});
	}

	private void initiew() {
		// The options stay unclickable until setView enables them, because no question exists
		// before the request returns.
		mAOptionLayout.setClickable(false);
		mBOptionLayout.setClickable(false);
		mCOptionLayout.setClickable(false);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.wating));
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Cancelling the dialog with Back stops the question request through the listener set in
		// onPreExecute.
		mProgressDialog.setCancelable(true);
		if(VocabularyApplication.mUserInfo.getUserpic() != null){
			// Once loaded, the user picture is shown cropped round. A null bitmap leaves the image
			// view as it was.
			mImageLoad.loadImage(VocabularyApplication.mUserInfo.getUserpic(), mUserimg, new ImageLoader.OnLoadListener(){
				@Override
				public void onLoad(Bitmap bitmap, View targetView) {
					if (bitmap != null) {
						((ImageView)targetView).setImageBitmap(BitmapUtil.getRoundBitmap(bitmap));
					}
				}
			});
		}
		Log.i("info", "before 异步"+mDegree);
		mVocabularyDetailInfoTask = new VocabularyDetailInfoTask();
		// The first question is shown from the task's onPostExecute, not here.
		mVocabularyDetailInfoTask.execute();
		
	}
	
	private void setView() {
		Log.i("info", "mCurrentPosition:"+mCurrentPosition);
		// Taps are blocked for 1.5 s after each new question, so none can land while the rows
		// slide in or before the fields below are filled.
		mAOptionLayout.setClickable(false);
		mBOptionLayout.setClickable(false);
		mCOptionLayout.setClickable(false);
		mAOptionLayout.setBackgroundResource(R.drawable.pass_select_nomal);
		mBOptionLayout.setBackgroundResource(R.drawable.pass_select_nomal);
		mCOptionLayout.setBackgroundResource(R.drawable.pass_select_nomal);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mAOptionLayout.setClickable(true);
				mBOptionLayout.setClickable(true);
				mCOptionLayout.setClickable(true);
			}
		}, 1500);
		// For example, the third of 20 questions shows 3/20.
		mNum.setText(mCurrentPosition + "/" + mData.size());
		mWord.setText(mData.get(mCurrentPosition - 1).getWord().trim());
		
		// The pronunciation plays 500 ms after the question appears. It comes from a file in the
		// download folder named after the word, or is downloaded first when no such file is found.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String mp3path = searchFile(
						mData.get(mCurrentPosition - 1).getWord(), new File(
								Settings.DOWNLOAD_MP3_PATH));
				if (mp3path == null) {
					DownLoadMp3 mDownLoadMp3 = new DownLoadMp3(
							mData.get(mCurrentPosition - 1).getWord());
					mDownLoadMp3.execute(mData
							.get(mCurrentPosition - 1).getPronunciation());
				} else {
					// Each playback uses its own player, which is released when playback
					// completes, or at once when its file cannot be opened.
					MediaPlayer mp = new MediaPlayer();
					try {
						mp.setDataSource(mp3path);
						mp.prepare();
						mp.setOnCompletionListener(new OnCompletionListener() {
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
		// The symbol is wrapped in square brackets unless it already has them, so abc becomes
		// [abc] and [abc] stays as it is. A null symbol leaves the label empty.
		String symbol = "";
		if(mData.get(mCurrentPosition-1).getPhonetic_symbol()!=null){
			if(!mData.get(mCurrentPosition-1).getPhonetic_symbol().startsWith("[")){
				symbol+="[";
			}
			symbol+=mData.get(mCurrentPosition-1).getPhonetic_symbol().trim();				
			if(!mData.get(mCurrentPosition-1).getPhonetic_symbol().endsWith("]")){
				symbol+="]";
			}
		}
		mSymbol.setText(symbol);
		// A tap on the word area replays the pronunciation. The area is disabled for one second so
		// that quick taps do not start several players or downloads.
		mContent.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mContent.setClickable(false);
				String mp3path = searchFile(mData.get(mCurrentPosition - 1).getWord(), new File(Settings.DOWNLOAD_MP3_PATH));
				if(mp3path == null){
					DownLoadMp3 mDownLoadMp3 = new DownLoadMp3(mData.get(mCurrentPosition-1).getWord());			
					mDownLoadMp3.execute(mData.get(mCurrentPosition-1).getPronunciation());
				}else{
					MediaPlayer mp = new MediaPlayer();
					try {
						mp.setDataSource(mp3path);
						mp.prepare();
						mp.setOnCompletionListener(new OnCompletionListener(){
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
		// The meanings fill rows A, B and C, which match the option indexes 0, 1 and 2 that
		// getRightoption is compared against.
		mAPosiont.setText(mData.get(mCurrentPosition - 1).getTranslatea());
		mBPosiont.setText(mData.get(mCurrentPosition - 1).getTranslateb());
		mCPosiont.setText(mData.get(mCurrentPosition - 1).getTranslatec());
	}
	
	private void setTask() {
		// Each question gets a fresh Timer and TimerTask, because a cancelled java.util.Timer
		// cannot be scheduled again.
		recLen = 150;
		mTimer = new Timer();
		mTask = new TimerTask() {

			@Override
			public void run() {
				// The tick runs on the timer thread, so the countdown and every view change are
				// moved to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Log.i("info", "recLen:"+recLen);
						recLen--;
						// Integer division shows whole seconds. The first tick lowers 150 to 149
						// and shows 14, and the values 9 down to 0 all show 0.
						mTime.setText(""+recLen/10);
						// Time is up on the tick that takes recLen to -1, about 15 s after the
						// start. The question then counts as wrong, is stored, and its rows slide
						// out with the right answer marked.
						if (recLen < 0) {
							mTimer.cancel();
							mTask.cancel();
							if (mHasMusic == 1) {
								if (mp!=null) {
								    if (mp.isPlaying()) {
								        mp.pause();
							    	}	
								}
							}				                    
							optionOutAllAnim(mAOptionLayout, mBOptionLayout, mCOptionLayout,mData.get(mCurrentPosition - 1).getRightoption());
							mData.get(mCurrentPosition - 1).setIsright(false);
							saveErrorQuestuin(mData.get(mCurrentPosition - 1));
						}
						// With 5 s left, and only if sound is on, the looping warning starts.
						if (recLen == 50) {
							if (mHasMusic==1) {
								playVideo();
							}
						}
						
					}
				});
			}
		};
		if (mTimer!=null&&mTask!=null) {
			mTimer.schedule(mTask, 0, 100); 
		}
		
	}
	/**
	 * Releases every sound player and stops the countdown. The activity finishes on each pause, so
	 * none of these may outlive it.
	 */
	public void onDestroy() {
		if (mp!=null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
		}
		if(mResultErrormp!=null){
			mResultErrormp.stop();
			mResultErrormp.release();
			mResultErrormp = null;
		}
		if(mResultOptionmp!=null){
			mResultOptionmp.stop();
			mResultOptionmp.release();
			mResultOptionmp = null;
		}
		if(mResultRightmp!=null){
			mResultRightmp.stop();
			mResultRightmp.release();
			mResultRightmp = null;
		}
		if(mResultFinishmp!=null){
			mResultFinishmp.stop();
			mResultFinishmp.release();
			mResultFinishmp = null;
		}
		if (mTimer!=null) {
			mTimer.cancel();
		}
		// The question request is stopped and its wait dialog closed, so no result reaches a
		// screen that is gone.
		if (mVocabularyDetailInfoTask != null) {
			mVocabularyDetailInfoTask.stop();
		}
		mProgressDialog.dismiss();
		super.onDestroy();
    
}


	/**
	 * Each option row passes its own index, together with the current question's right index, to
	 * setOption.
	 */
	private void addListener() {
		mBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAOptionLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                 setOption(0,mData.get(mCurrentPosition - 1).getRightoption());
			}
		});
		mBOptionLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                setOption(1,mData.get(mCurrentPosition - 1).getRightoption());
			}
		});
		mCOptionLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                 setOption(2,mData.get(mCurrentPosition - 1).getRightoption());
			}
		});
	}
	
	/**
	 * setView fills in the new question first. Then all three rows slide in from 1000 px to the
	 * right over 300 ms.
	 */
	private void optionInAllAnim(final LinearLayout Layout1,final LinearLayout Layout2,final  LinearLayout Layout3) {
		setView();
        Animation am = new TranslateAnimation(1000.0f, 0.0f, 0.0f, 0.0f);
		am.setDuration(300);
		am.setRepeatCount(0);
		Layout1.startAnimation(am);
		Layout2.startAnimation(am);
		Layout3.startAnimation(am);
		am.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAOptionLayout.setVisibility(View.VISIBLE);
				mBOptionLayout.setVisibility(View.VISIBLE);
				mCOptionLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Used on timeout. Every row is coloured right or wrong by rightoption, and any value other
	 * than 0 or 1 marks C as right. All three rows then slide out, and the next question follows
	 * when the slide ends.
	 */
	private void optionOutAllAnim(final LinearLayout Layout1,final LinearLayout Layout2,final  LinearLayout Layout3,int rightoption) {
		mAOptionLayout.setClickable(false);
		mBOptionLayout.setClickable(false);
		mCOptionLayout.setClickable(false);
		if(rightoption == 0){
			mAOptionLayout.setBackgroundResource(R.drawable.pass_select_right);
			mBOptionLayout.setBackgroundResource(R.drawable.pass_select_wrong);
			mCOptionLayout.setBackgroundResource(R.drawable.pass_select_wrong);
		}else if(rightoption == 1){
			mAOptionLayout.setBackgroundResource(R.drawable.pass_select_wrong);
			mBOptionLayout.setBackgroundResource(R.drawable.pass_select_right);
			mCOptionLayout.setBackgroundResource(R.drawable.pass_select_wrong);
		}else{
			mAOptionLayout.setBackgroundResource(R.drawable.pass_select_wrong);
			mBOptionLayout.setBackgroundResource(R.drawable.pass_select_wrong);
			mCOptionLayout.setBackgroundResource(R.drawable.pass_select_right);
		}
			
		Animation am = new TranslateAnimation(0.0f, 1000.0f, 0.0f, 0.0f);
		am.setDuration(300);
		am.setRepeatCount(0);
		Layout1.startAnimation(am);
		Layout2.startAnimation(am);
		Layout3.startAnimation(am);
		am.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The exit sound plays 700 ms after the slide starts.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						playResultVideo(2);
					}
				}, 700);            
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAOptionLayout.setVisibility(View.INVISIBLE);
				mBOptionLayout.setVisibility(View.INVISIBLE);
				mCOptionLayout.setVisibility(View.INVISIBLE);
				setNextQuestion();
			}
		});
	}

	/**
	 * Handles a tap on option index option. It blocks further taps, silences the warning, stops
	 * the countdown and marks the right row. It then scores or stores the question and picks which
	 * rows slide away.
	 */
	private void setOption(int option, int rightoption) {
		mAOptionLayout.setClickable(false);
		mBOptionLayout.setClickable(false);
		mCOptionLayout.setClickable(false);
		if (mp!=null) {
			if (mp.isPlaying()) {
				mp.pause();
				// seekTo(0) makes a later playVideo start the warning from its beginning.
				mp.seekTo(0);
			}	
		}
		if (mTimer!=null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTask!=null) {
			mTask.cancel();
			mTask = null;
		}
		errorLayout1 = null;
		errorLayout2 = null;
		// The right row is marked whatever was picked.
		if(rightoption == 0)
			mAOptionLayout.setBackgroundResource(R.drawable.pass_select_right);
		else if(rightoption == 1)
			mBOptionLayout.setBackgroundResource(R.drawable.pass_select_right);
		else
			mCOptionLayout.setBackgroundResource(R.drawable.pass_select_right);
			
		// A right pick slides the other two rows away. For example, picking option 1 sends A and C
		// away.
		if (option == rightoption) {
			playResultVideo(0);
			mRightcount++;
			mScoreTv.setText(String.valueOf(mRightcount));
			mData.get(mCurrentPosition-1).setIsright(true);
			if (option == 0) {
				errorLayout1 = mBOptionLayout;
				errorLayout2 = mCOptionLayout;	
			}else {
				if (option == 1) {
					errorLayout1 = mAOptionLayout;
					errorLayout2 = mCOptionLayout;	
				}else {
	        		errorLayout1 = mAOptionLayout;
	        		errorLayout2 = mBOptionLayout;
	        	}
			}
			mRightNum++;
		}else {
			// A wrong pick stays marked wrong beside the right row, and only the third row slides
			// away. For example, picking A when C is right sends B away and leaves errorLayout2
			// null.
			playResultVideo(1);
			mData.get(mCurrentPosition-1).setIsright(false);
			saveErrorQuestuin(mData.get(mCurrentPosition-1));
			if (option == 0) {
				mAOptionLayout.setBackgroundResource(R.drawable.pass_select_wrong);
				if (rightoption == 1) {
					errorLayout1 = mCOptionLayout;
				}else {
					errorLayout1 = mBOptionLayout;
				}
			}else {
				if (option == 1) {
					mBOptionLayout.setBackgroundResource(R.drawable.pass_select_wrong);
					if (rightoption == 0) {
						errorLayout1 = mCOptionLayout;
					}else {
						errorLayout1 = mAOptionLayout;
					}
				}else {
					mCOptionLayout.setBackgroundResource(R.drawable.pass_select_wrong);
					if (rightoption == 0) {
						errorLayout1 = mBOptionLayout;
					}else {
						errorLayout1 = mAOptionLayout;
					}
		        }
			}
		}
		optionAnim(errorLayout1,errorLayout2);
	}
	private void playResultVideo(int type) {     //0正确的 1错误的 2退出的 3完成的
		if (mHasMusic == 1) {
			if (type == 0) {
				mResultRightmp.start();
			}else if(type == 1){
				mResultErrormp.start();
			}else if (type == 2) {
				mResultOptionmp.start();
			}else {
				mResultFinishmp.start();
			}
		}
	}
	/**
	 * The given rows slide 600 px to the right after a 700 ms wait, so the coloured answer stays
	 * visible first. When the slide ends, all three rows are hidden and the next question is set
	 * up.
	 */
	private void optionAnim(final LinearLayout errorLayout1,final LinearLayout errorLayout2) {
		
		final Animation am = new TranslateAnimation(0.0f, 600.0f, 0.0f, 0.0f);
		am.setDuration(300);
		am.setStartOffset(700);
		am.setRepeatCount(0);
		errorLayout1.startAnimation(am);
        if( errorLayout2!=null )
        {
        	errorLayout2.startAnimation(am);
        }
		am.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				Log.i(TAG, "onAnimationStart");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						playResultVideo(2);    
					}
				}, 700);            
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.i(TAG, "onAnimationEnd");
				mAOptionLayout.setVisibility(View.INVISIBLE);
				mBOptionLayout.setVisibility(View.INVISIBLE);
				mCOptionLayout.setVisibility(View.INVISIBLE);
				am.cancel();
				setNextQuestion();
			}
		});
	}
	/**
	 * Moves to the next question, or ends the quiz once mCurrentPosition equals mData.size(). With
	 * 20 questions, the call after the 20th answer opens the result screen. The first call comes
	 * from the question request, with mCurrentPosition at 0.
	 */
	private void setNextQuestion(){
		if (mp!=null) {
			if (mp.isPlaying()) {
				mp.pause();					
			}
		}   
		if( mCurrentPosition < mData.size() ){
			mCurrentPosition++;
			optionInAllAnim(mAOptionLayout, mBOptionLayout,mCOptionLayout);
			setTask();
		}else{
		    playResultVideo(3);
			setResultView();
		}
	}
	/**
	 * Copies the word, symbol, meanings and right option into an ErrorQuestion. createOrUpdate
	 * either adds it or updates a matching row, and a database error is only logged.
	 */
	private void saveErrorQuestuin(ExamQuestion examQuestion){	
		Log.i("info", "examQuestion:"+examQuestion.getDataid());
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
		if (mp!=null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
		}   
	}
	/**
	 * mp is released here only if it was playing; otherwise onDestroy releases it. The right count
	 * and the difficulty go to the result screen, and this activity closes.
	 */
	private void setResultView() {
		if (mp!=null) {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = null;
			}
		} 
		if( mTimer != null ){
			mTimer.cancel();
			mTimer = null;
		}
		if( mTask != null ){
			mTask.cancel();
			mTask = null;
		}
		
		Intent mIntent = new Intent(this,VocabullaryResultActivity.class);
		mIntent.putExtra("right_num", mRightNum);
		mIntent.putExtra("difficulty", mDegree);
		startActivity(mIntent);
		finish();
	}

	/**
	 * The options start unclickable, and setView enables them for each question.
	 */
	private void findViews() {
		mBack = (ImageView)findViewById(R.id.iv_back);
		mTitlebarText = (TextView)findViewById(R.id.tv_title);
		mTitlebarText.setText("词汇量测试");
		mNum = (TextView)findViewById(R.id.tv_question_num);
		mTime = (TextView)findViewById(R.id.tv_clock);
		mWord = (TextView)findViewById(R.id.tv_word);
		mSymbol = (TextView)findViewById(R.id.tv_symbol);
		mScoreTv = (TextView)findViewById(R.id.tv_score);
		mUserimg = (ImageView)findViewById(R.id.iv_image);
		mAPosiont = (TextView)findViewById(R.id.tv_mean_a);
		mBPosiont = (TextView)findViewById(R.id.tv_mean_b);
		mCPosiont = (TextView)findViewById(R.id.tv_mean_c);
		mAOptionLayout = (LinearLayout)findViewById(R.id.li_a);
		mBOptionLayout = (LinearLayout)findViewById(R.id.li_b);
		mCOptionLayout = (LinearLayout)findViewById(R.id.li_c);
		mContent = (RelativeLayout)findViewById(R.id.rl_speak_contain);
		mAOptionLayout.setClickable(false);
		mBOptionLayout.setClickable(false);
		mCOptionLayout.setClickable(false);
	}
    @Override
    protected void onPause() {
    	super.onPause();
    	// Leaving the screen ends the quiz instead of pausing it. finish leads to onDestroy, which
    	// frees the players and the timer.
    	finish();
    }
	/***************************** 网络请求参数设定类 *******************************************/

	// 获取测试题目
	private class VocabularyDetailInfoTask extends AsyncTask<VocabularyRankParam, Void, GetExamQuestionResult> {
		/**
		 * Held per task so that stop can abort the request in progress.
		 */
		JSONAccessor accessor = new JSONAccessor(VocabularyEasyActivity.this, 1);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set here so that cancelling the dialog while the questions load aborts this request.
			mProgressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mVocabularyDetailInfoTask != null) {
						mVocabularyDetailInfoTask.stop();
						mVocabularyDetailInfoTask = null;
					}
				}
			});
			if (!mProgressDialog.isShowing()){
				mProgressDialog.show();
			}
		}

		@Override
		protected GetExamQuestionResult doInBackground(VocabularyRankParam... params) {
			// The arguments passed to execute are not used; the request is built from mDegree.
			VocabularyRankParam param = new VocabularyRankParam();
			param.setAction("VocabularyDetailInfo");
			param.setDegree(mDegree);
			GetExamQuestionResult result = accessor.execute("http://api.example/Api/Vocabulary/VocabularyDetailInfo", param, GetExamQuestionResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(GetExamQuestionResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result != null) {
				// Code 1 means success: the list is appended to mData and setNextQuestion shows
				// question 1. A success without a list shows nothing further.
				if (result.getCode() == 1) {
					if(result.getInfoList() != null){
						mData.addAll(result.getInfoList());
						setNextQuestion();
					}
				} else {
					CommonUtils.showToast(VocabularyEasyActivity.this, result.getMessage());
				}
			} else {
				// A null result is reported as a network error.
				CommonUtils.showToast(VocabularyEasyActivity.this, getString(R.string.net_error));
			}
		}
		
		/**
		 * Aborts the HTTP request, then cancels the task held in mVocabularyDetailInfoTask with
		 * interruption allowed.
		 */
		private void stop() {
			accessor.stop();
			if (mVocabularyDetailInfoTask != null) {
				mVocabularyDetailInfoTask.cancel(true);
			}
		}
	}
	/**
	 * Downloads one word's pronunciation into the download folder and plays it when done. execute
	 * takes the file URL.
	 */
	class DownLoadMp3 extends AsyncTask<String, Integer, File> {
		private DownloadAccessor mDownloadAccessor;
		private String word;

		/**
		 * 下载单词发音文件并播放
		 * 
		 * @param word
		 */
		public DownLoadMp3(String word) {
			this.word = word;
		}

		@Override
		protected File doInBackground(String... params) {
			mDownloadAccessor = new DownloadAccessor(
					VocabularyEasyActivity.this);
			DownloadParameter param = new DownloadParameter();
			// The saved name is the word plus .mp3 or .wav, chosen by which of these the URL
			// contains. The same path serves as the temp file.
			if (params[0] != null) {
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
			// Plays only if the download reported success and searchFile then finds a file named
			// after the word.
			if (mDownResult) {
				String mp3path = searchFile(word, new File(
						Settings.DOWNLOAD_MP3_PATH));
				if (mp3path != null) {
					MediaPlayer mp = new MediaPlayer();
					try {
						mp.setDataSource(mp3path);
						mp.prepare();
						mp.setOnCompletionListener(new OnCompletionListener() {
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
		}
	}

	/**
	 * Returns the path of a file in filepath whose name up to the first dot equals keyword, so
	 * apple.mp3 matches apple. Returns null when no file matches.
	 */
	private String searchFile(String keyword, File filepath) {
		File[] fls = filepath.listFiles();
		// listFiles() returns null when the folder does not exist yet
		if (fls != null && fls.length > 0) {
			for (File f : fls) {
				if (f.isDirectory()) {
					if (f.canRead()) {
						searchFile(keyword, f);
					}
				} else {
					try {
						// The regex [.] splits on literal dots. Any exception on a name skips that
						// file.
						String fname = f.getName().split("[.]")[0];

						if (fname.equals(keyword)) {
							return f.getPath();
						}
					} catch (Exception e) {
						continue;
					}

				}
			}
		}
		return null;
	}
}
