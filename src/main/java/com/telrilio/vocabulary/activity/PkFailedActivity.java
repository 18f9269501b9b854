/*
 * Shows the screen after a lost PK. onCreate lowers the signed-in user's stored pk score by 10 at
 * once, while the shown score animates from the old value down to the new one. The restart button
 * sends a match invitation to the "friendid" extra through InviteTask. On success, setTask shows a
 * waiting dialog, starts polling the match state with GetPkStateTask and runs a countdown timer.
 * The countdown and the poll share mIsGetState, mProgressDialog and the global Constants.PK_STATE
 * flag: the countdown clears mIsGetState when time runs out or PK_STATE is set, and this stops
 * further polling.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.common.Constants;
import com.telrilio.vocabulary.net.data.GetPkStateParam;
import com.telrilio.vocabulary.net.data.GetPkStateResult;
import com.telrilio.vocabulary.net.data.InviteParam;
import com.telrilio.vocabulary.net.data.InviteResult;
import com.telrilio.vocabulary.util.BitmapUtil;
import com.telrilio.vocabulary.util.CacheImageLoader;
import com.telrilio.vocabulary.util.CommonUtils;
import com.telrilio.vocabulary.util.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

public class PkFailedActivity extends BaseActivity{
	private TextView mBack;
	private TextView mRestart;
	private TextView mTitleScore;
	private LinearLayout mMiusScoreLi;
	private ImageView mImageIv;
	/**
	 * Starts as the score before the loss and is stepped down by the count animation.
	 */
	private int mAllScore;
	/**
	 * The points still to count off, starting at -10 and rising towards 0.
	 */
	private int mLevelScore;
	/**
	 * True while an invitation waits for an answer; polling reschedules itself only while this is
	 * set.
	 */
	private boolean mIsGetState = false;
	private ProgressDialog mProgressDialog;
	private int mFriendid;
	/**
	 * Seconds left in the wait; setTask resets it to 30 before each countdown.
	 */
	private int recLen = 60;
	/**
	 * setTask replaces this timer on each invite, and onDestroy cancels whichever one is current.
	 */
	private Timer mTimer = new Timer();
	private TimerTask mTask;
	private CacheImageLoader mImageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pk_failed_layout);
		mImageLoader = new CacheImageLoader(this);
		findViews();
		mFriendid = getIntent().getIntExtra("friendid", 0);
		mLevelScore = -10;
		mAllScore = VocabularyApplication.mUserInfo.getPk_score();
		// Only the display is animated; the stored score has already dropped by the full 10.
		VocabularyApplication.mUserInfo.setPk_score(mAllScore - 10);
		addListener();
		initiew();
		initAnim();
	}
	@Override
	protected void onDestroy() {
		mTimer.cancel();
		super.onDestroy();
	}
	private void initiew() {
		mTitleScore.setText(mAllScore+"");
		if (VocabularyApplication.mUserInfo.getUserpic()!=null) {
			mImageLoader.loadImage(VocabularyApplication.mUserInfo.getUserpic(), mImageIv, new ImageLoader.OnLoadListener() {
				@Override
				public void onLoad(Bitmap loadedBitmap, View view) {
					if (loadedBitmap != null) {
						((ImageView) view).setImageBitmap(BitmapUtil.getRoundBitmap(loadedBitmap));
					}
				}
			});
		}
	}
	private void initAnim() {
		// Shrinks the score-loss panel from 1.5x to normal size about its centre over 500 ms,
		// speeding up as it goes.
		ScaleAnimation myscaleAnimation= new ScaleAnimation(1.5f,1.0f,1.5f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		AccelerateInterpolator  accelerateInterpolator = new AccelerateInterpolator(2.0f);
		myscaleAnimation.setInterpolator(accelerateInterpolator);
		myscaleAnimation.setDuration(500);
		myscaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// One second after the scale ends, the panel is hidden and the count starts.
				new Handler().postDelayed(new  Runnable() {
					public void run() {
						mMiusScoreLi.setVisibility(View.GONE);
						  final Timer timer = new Timer(); 
						  // counts the shown score down one point at a time
						  TimerTask task = new TimerTask() {
						   @Override
						   public void run() {
						    runOnUiThread(new Runnable() {
							   @Override
							   public void run() {
								   // Trace for an old score of 100: ticks 1 to 10 take mLevelScore
								   // from -9 to 0 and show 99 down to 90. Tick 11 makes it 1, so
								   // 89 is never shown and the timer is cancelled, leaving 90 on
								   // screen, which matches the stored score.
								   mLevelScore+=1;
								   mAllScore-=1;
								   if (mLevelScore<=0) {
									   mTitleScore.setText(String.valueOf(mAllScore));
								}else {
									timer.cancel();
								}
							   }
							  });
						   }
						  };
						  // One tick every 30 ms, with the first at once, so the count takes about
						  // 300 ms.
						  timer.schedule(task, 0, 30);
					}
				}, 1000);
				
			}
		});
		mMiusScoreLi.startAnimation(myscaleAnimation);
	}
	
	private void addListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRestart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new InviteTask().execute();
			}
		});
	}
	private class InviteTask extends AsyncTask<InviteParam, Void, InviteResult> {
		JSONAccessor mAccessor = new JSONAccessor(PkFailedActivity.this, 1);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog for each invite; the back key can cancel this one but a touch outside
			// cannot.
			mProgressDialog = new ProgressDialog(PkFailedActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.wating));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
		
		@Override
		protected InviteResult doInBackground(InviteParam... arg0) {
			InviteParam param = new InviteParam();
			param.setAction("MatchInvite");
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());
			param.setFriendid(mFriendid);
			InviteResult result = mAccessor.execute("http://api.wordgame.example/Api/Match/MatchInvite", param, InviteResult.class);
			return result;
		}
		@Override
		protected void onPostExecute(InviteResult result) {
			mProgressDialog.dismiss();
			if (result!=null) {
				if (result.getCode() == 1) {
					// Only code 1 starts the wait, using the pk id returned by the server.
					setTask(result.getPkid());
				}else {
					CommonUtils.showToast(PkFailedActivity.this, result.getMessage());
				}
			}else {
				CommonUtils.showToast(PkFailedActivity.this, getString(R.string.net_error));
			}
		}
	}
	/**
	 * Starts waiting for the friend to answer invitation pkid. The poll starts before mTask is
	 * built, but its onPostExecute runs later on this same main thread, so mTask is assigned by
	 * then.
	 */
	private void setTask(final int pkid) {
		mProgressDialog = new ProgressDialog(PkFailedActivity.this);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.invite_wait));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		mIsGetState = true;
		new GetPkStateTask(pkid).execute();
		// The first tick runs at once and makes this 29; the countdown stops on the tick that
		// takes it to -1, at about 30 s.
		recLen = 30;
		// A java.util.Timer cannot be reused once cancelled, so every invite stops the earlier one and
		// needs a new one.
		mTimer.cancel();
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						recLen--;
						// Stopping also clears mIsGetState, so a poll that later returns a
						// non-final state shows the invite_disargee toast instead of polling
						// again.
						if (recLen<0||Constants.PK_STATE) {
							if (mTimer != null && mTask != null) {
								mTimer.cancel();
								mTask.cancel();
							}
							mIsGetState = false;
							if (mProgressDialog!=null) {
								mProgressDialog.dismiss();
							}
						}
					}
				});
			}
		};
		if (mTimer != null && mTask != null) {
			mTimer.schedule(mTask, 0, 1000);
		}
	}
	private class GetPkStateTask extends AsyncTask<GetPkStateParam, Void, GetPkStateResult> {
		JSONAccessor mAccessor = new JSONAccessor(PkFailedActivity.this, 1);
		int pkid;
		/**
		 * Each poll is a new task because an AsyncTask can be executed only once.
		 */
		GetPkStateTask(int id){
			pkid =id;
		}
		
		@Override
		protected GetPkStateResult doInBackground(GetPkStateParam... arg0) {
			GetPkStateParam param = new GetPkStateParam();
			param.setAction("GetPkState");
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());
			param.setPkid(pkid);
			GetPkStateResult result = mAccessor.execute("http://api.wordgame.example/Api/Match/GetPkState", param, GetPkStateResult.class);
			return result;
		}
		@Override
		protected void onPostExecute(GetPkStateResult result) {
			// State 1 means accepted and opens PkingActivity. State 2 means refused. Any other
			// state is polled again after 5 s while still waiting. Once Constants.PK_STATE is set,
			// or this screen is destroyed, results are ignored.
			if (isDestroyed()) {
				return;
			}
			// Code 1 is handled by state only while PK_STATE is unset; a null result or any other
			// code retries after 1 s while still waiting.
			if (result!=null&&result.getCode()==1&&!Constants.PK_STATE) {
				if (result.getState()==1) {
					if (mTimer != null) {
						mTimer.cancel();
						mTask.cancel();
					}
					// Accepted: opens PkingActivity with the pk id and closes this screen.
					Intent intent = new Intent(PkFailedActivity.this, PkingActivity.class);
					intent.putExtra("pkid", pkid);
					startActivity(intent);
					finish();
					mIsGetState = false;
					mProgressDialog.dismiss();
				}else if (result.getState()==2) {
					if (mTimer != null) {
						mTimer.cancel();
						mTask.cancel();
					}
					CommonUtils.showToast(PkFailedActivity.this,PkFailedActivity.this.getString(R.string.invite_refuse));
					mProgressDialog.dismiss();
					mIsGetState = false;
				}else {
					if (mIsGetState) {
						new Handler().postDelayed(new  Runnable() {
							public void run() {
								new GetPkStateTask(pkid).execute();
							}
						}, 5*1000);
					}else {
						CommonUtils.showToast(PkFailedActivity.this, getString(R.string.invite_disargee));
						mProgressDialog.dismiss();
					}
				}
			}else {
				if (mIsGetState && !Constants.PK_STATE) {
					new Handler().postDelayed(new  Runnable() {
						public void run() {
							new GetPkStateTask(pkid).execute();
						}
					}, 1*1000);
				}
			}
		}
	}
	/**
	 * Looks up the views used by initiew, initAnim and addListener, so it must run before them.
	 */
	private void findViews() {
		mBack = (TextView) findViewById(R.id.tv_back);
		mTitleScore = (TextView) findViewById(R.id.tv_score);
		mRestart = (TextView) findViewById(R.id.tv_next);
		mMiusScoreLi = (LinearLayout) findViewById(R.id.li_pass_contain);
		mImageIv = (ImageView) findViewById(R.id.iv_image);
	}
}
