/*
 * Shows the result screen after a match: it adds 10 to the shared user's pk score, shows the
 * total, loads the user's picture as a round bitmap and scales in the plus-score panel. When that
 * animation ends, two sounds play one after the other. One second later the panel hides and the
 * title score counts up one point every 30 ms. The restart button invites the same friend again.
 * On success, a waiting dialog, a poll every 3 seconds and a 30-second countdown run together,
 * sharing mIsGetState, mTimer, mTask and mProgressDialog. They stop when the state answer is
 * final, the countdown runs out or Constants.PK_STATE turns true.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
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

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PkSuccessActivity extends BaseActivity {
	
	private TextView mBack;
	private TextView mTitleScore;
	private TextView mRestart;
	
	private LinearLayout mPlusScoreLi;
	
	/**
	 * mLevelScore is the number of count-up steps left; mAllScore is the value shown, starting
	 * from the total before the award.
	 */
	private int mLevelScore;
	private int mAllScore;
	private MediaPlayer mp;
	
	/**
	 * True while GetPkStateTask should keep polling; setTask sets it, and the countdown or a final
	 * state answer clears it.
	 */
	private boolean mIsGetState = false;
	private ImageView mImageIv;
	private CacheImageLoader mImageLoader;	
	//好友信息
	private int mFriendid;
	//进度条
	private ProgressDialog mProgressDialog;
	//定时器
	private int recLen = 60;
	/**
	 * Countdown timer for the wait dialog; setTask replaces it each time, because a cancelled
	 * java.util.Timer cannot schedule again.
	 */
	private Timer mTimer = new Timer();
	//定时任务
	private TimerTask mTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pk_success_layout);
		mImageLoader = new CacheImageLoader(this);

		findViews();
		// Falls back to 0 when the starting intent carries no friendid.
		mFriendid = getIntent().getIntExtra("friendid", 0);
		mLevelScore = 10;
		mAllScore = VocabularyApplication.mUserInfo.getPk_score();
		// The shared user info gets the new total at once, while mAllScore keeps the old one for
		// the count-up. With an old score of 120, initiew first shows 130, the first tick shows
		// 121, and the tenth tick is back at 130.
		VocabularyApplication.mUserInfo.setPk_score(mAllScore+10);
		
		addListener();
		initiew();
		
		initAnim();
	}

	@Override
	protected void onDestroy() {
		// Stops the wait countdown so its ticks cannot reach views or the dialog after the
		// activity is gone.
		mTimer.cancel();
		super.onDestroy();
	}

	private void initiew(){
		mTitleScore.setText(VocabularyApplication.mUserInfo.getPk_score() + "");
		//图像
		if(VocabularyApplication.mUserInfo.getUserpic() != null){
			// Loading only starts when a picture is set; a null bitmap from the loader leaves the
			// default image in place.
			mImageLoader.loadImage(VocabularyApplication.mUserInfo.getUserpic(), mImageIv, new ImageLoader.OnLoadListener() {
				
				@Override
				public void onLoad(Bitmap bitmap, View targetView) {
					if(bitmap != null){
						ImageView iv=(ImageView)targetView;
						iv.setImageBitmap(BitmapUtil.getRoundBitmap(bitmap));
					}
				}
			});
		}
	}
	
	private void initAnim(){
	      // Shrinks the panel from 1.5 times its size to normal about its centre over 500 ms,
	      // speeding up toward the end (factor 2).
	      ScaleAnimation myscaleAnimation=new ScaleAnimation(1.5f, 1.0f,1.5f, 1.0f,  
	              Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);

	        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(2.0f); 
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
					playVideo();
					// Waits one second after the sounds start before hiding the panel and
					// counting.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mPlusScoreLi.setVisibility(View.GONE);
							// Each tick posts to the UI thread because the views may only be
							// changed there. The local timer cancels itself once the count is
							// done.
							final Timer timer = new Timer();
					        TimerTask task = new TimerTask() {  
			    	            @Override  
			    	            public void run() {  
			    	            	runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											mLevelScore--;
											mAllScore++;
											// Starting at 10, ticks 1 to 10 show the old total
											// plus 1 to plus 10; tick 11 drops mLevelScore to -1
											// and cancels, so nothing is shown past the new total.
											if(mLevelScore >=0){
												mTitleScore.setText(String.valueOf(mAllScore));
											}else{
												timer.cancel();
											}
										}
									});
			    	            }  
					        };  
					        // The first tick runs at once and the rest every 30 ms, so the
					        // count-up takes about 330 ms.
					        timer.schedule(task, 0, 30);						
						}
					}, 1000);					
				}
			});
	        mPlusScoreLi.startAnimation(myscaleAnimation);
	}
	
	//播放音效
	private void playVideo(){
		// Plays the seal sound first. Its completion listener releases it and starts the applaud
		// sound, which releases itself when it finishes.
		try {
			mp = new MediaPlayer();
			mp = MediaPlayer.create(this, R.raw.seal);			
			mp.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mp.start();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
            	if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
            	try {
					mp = new MediaPlayer();
					mp = MediaPlayer.create(PkSuccessActivity.this, R.raw.applaud);			
					mp.prepare();
					
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
            	mp.start();
            	mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            		@Override
            		public void onCompletion(MediaPlayer player) {
            			player.release();
            		}
            	});
            }

        });
		// Releases the player on error; returning false reports the error as not handled by this
		// listener.
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                try {
                    mp.release();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return false;
            }
        });
	}
	
	private void addListener(){
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		mRestart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// A fresh InviteTask for each click, since an AsyncTask instance can run only
					// once.
					new InviteTask().execute();			
			}
		});
	}
	
	private void setTask(int pkid){
		//进度框
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.invite_wait));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		
		mIsGetState = true;
		// Polling starts at once and reschedules itself from onPostExecute while mIsGetState stays
		// true.
		new GetPkStateTask(pkid).execute();
		//定时器
		recLen = 30;
		mTimer.cancel();
		mTimer = new Timer();
		mTask = new TimerTask() {  
            @Override  
            public void run() {  
                runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						recLen--;
						// Starting from 30 with the first tick at time 0, recLen goes below zero
						// on tick 31, about 30 seconds later. Clearing mIsGetState makes the next
						// poll result stop instead of rescheduling.
						if(recLen < 0 || Constants.PK_STATE){
							if(mTimer != null && mTask != null){
								mTimer.cancel();
								mTask.cancel();
							}
							mIsGetState = false;
							if(mProgressDialog != null){
								mProgressDialog.dismiss();						
							}
						}					
					}
				});   
            }  
		};
		if(mTimer != null && mTask != null){
			 mTimer.schedule(mTask, 0, 1000);
		}   
	}
	
	private void findViews(){
		mBack = (TextView)findViewById(R.id.tv_back);
		mTitleScore = (TextView)findViewById(R.id.tv_score);
		mRestart = (TextView)findViewById(R.id.tv_next);
		mPlusScoreLi = (LinearLayout)findViewById(R.id.li_pass_contain);
		mImageIv = (ImageView)findViewById(R.id.iv_image);
	}

	/**
	 * 邀请
	 */
	private class InviteTask extends AsyncTask<InviteParam, Void, InviteResult>{
		
		JSONAccessor mAccessor = new JSONAccessor(PkSuccessActivity.this, 1);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(PkSuccessActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.wating));
			mProgressDialog.setCanceledOnTouchOutside(false);		
			// Unlike the wait dialog, this one can be dismissed with back while the invite is
			// sent.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected InviteResult doInBackground(InviteParam... params) {
			// The params argument is ignored; the request is built from the current user id and
			// mFriendid.
			InviteParam param = new InviteParam();
			param.setAction("MatchInvite");
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());
			param.setFriendid(mFriendid);
			InviteResult result = mAccessor.execute("http://app.example/Api/Match/MatchInvite", param, InviteResult.class);
			return result;
		}
		
		@Override
		protected void onPostExecute(InviteResult result) {
			mProgressDialog.dismiss();
			if(result != null){
				if(result.getCode() == 1){
					// A code of 1 starts the wait for the friend's answer on the returned pkid;
					// any other code shows the server's message.
					setTask(result.getPkid());
				}else{
					CommonUtils.showToast(PkSuccessActivity.this, result.getMessage());
				}
			}else{
				CommonUtils.showToast(PkSuccessActivity.this, getString(R.string.net_error));
			}			
		}
		
	}
	
	/**
	 * 获取应答信息
	 */
	private class GetPkStateTask extends AsyncTask<GetPkStateParam, Void, GetPkStateResult>{
		JSONAccessor mAccessor = new JSONAccessor(PkSuccessActivity.this, 1);
		
		int pkid;
		
		GetPkStateTask(int pkid){
			this.pkid = pkid;
		}
		
		@Override
		protected GetPkStateResult doInBackground(GetPkStateParam... params) {
			GetPkStateParam param = new GetPkStateParam();
			param.setAction("GetPkState");
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());
			param.setPkid(pkid);
			GetPkStateResult result = mAccessor.execute("http://app.example/Api/Match/GetPkState", param, GetPkStateResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(GetPkStateResult result) {
			// A result that arrives after the activity is destroyed is dropped, as its dialog and
			// timers are already gone.
			if(isDestroyed()){
				return;
			}
			// State 1 stops the countdown and opens PkingActivity with the same pkid; state 2
			// stops it and shows the refusal message. Any other state polls again after 3 s while
			// still waiting; otherwise the wait has timed out and the disagree message is shown.
			if(result != null && result.getCode() == 1 && !Constants.PK_STATE){
				if(result.getState() == 1){
					if(mTimer != null){
						mTimer.cancel();
						mTask.cancel();
					}
					Intent intent = new Intent(PkSuccessActivity.this, PkingActivity.class);
					intent.putExtra("pkid", pkid);
					startActivity(intent);
					finish();
					mIsGetState = false;
					mProgressDialog.dismiss();
				}else if(result.getState() == 2){
					if(mTimer != null){
						mTimer.cancel();
						mTask.cancel();
					}
					CommonUtils.showToast(PkSuccessActivity.this, getString(R.string.invite_refuse));
					mProgressDialog.dismiss();
					mIsGetState = false;
				}else{
					 if(mIsGetState){
						 new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									new GetPkStateTask(pkid).execute();			
								}
							}, 3000);
					 }else{
						 CommonUtils.showToast(PkSuccessActivity.this, getString(R.string.invite_disargee));
						 mProgressDialog.dismiss();
					 }	
				}
			}else{
				// A missing result or a code other than 1 is retried quietly every 3 s until the
				// countdown clears mIsGetState or Constants.PK_STATE becomes true.
				if(mIsGetState && !Constants.PK_STATE){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							new GetPkStateTask(pkid).execute();			
						}
					}, 3000);
				}
			}
			
		}
		
	}
}
