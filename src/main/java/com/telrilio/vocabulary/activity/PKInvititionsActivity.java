/*
 * Loads the user's pending battle invitation messages from the server, lists them, and lets the
 * user send an invite request for a row's friend. onCreate wires the views, counts stored error
 * questions, builds the spinner animation and calls initiew, which runs GetPkInviteTask to fill
 * mDatas for the adapter. A row's button runs InviteTask, and a success code passes the returned
 * pkid to setTask. setTask starts a one-second countdown Timer and GetPkStateTask polling. The two
 * share mIsGettIng, mTimer, mTask, mProgressDialog and Constants.PK_STATE to decide when waiting
 * ends.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.cyterel.lib.listview.PullToRefreshBase;
import com.cyterel.lib.listview.PullToRefreshListView;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.common.Constants;
import com.telrilio.vocabulary.data.MsgList;
import com.telrilio.vocabulary.data.PushData;
import com.telrilio.vocabulary.db.dao.ErrorQuestionDao;
import com.telrilio.vocabulary.db.dao.PkNotifyDao;
import com.telrilio.vocabulary.net.data.GetPkStateParam;
import com.telrilio.vocabulary.net.data.GetPkStateResult;
import com.telrilio.vocabulary.net.data.InviteParam;
import com.telrilio.vocabulary.net.data.InviteResult;
import com.telrilio.vocabulary.net.data.UserMsgParams;
import com.telrilio.vocabulary.net.data.UserMsgResult;
import com.telrilio.vocabulary.util.BitmapUtil;
import com.telrilio.vocabulary.util.CacheImageLoader;
import com.telrilio.vocabulary.util.CommonUtils;
import com.telrilio.vocabulary.util.ErrorQuestionDialog;
import com.telrilio.vocabulary.util.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PKInvititionsActivity extends BaseActivity {
	private ImageView mBack;
	private PullToRefreshListView mListView;
	private List<PushData> mPushDataList = new ArrayList<PushData>();
	private PkInvititionsAdapter mPKAdapter;
	public PkNotifyDao mPkNotifydao;
	private Timer mTimer = new Timer();
	private ImageView mReadimg;
	private TextView mReadnum;
	
	/**
	 * Seconds left on the waiting countdown shown in mReadnum; setTask resets it to 20 before each
	 * wait.
	 */
	private int recLen = 60;
	private RotateAnimation rotateAnimation;
	private RelativeLayout mReadlayout;
	private TimerTask mTask;
	/**
	 * True while a match wait is active; GetPkStateTask only schedules another poll while this is
	 * set, and the countdown end, accept, refuse and onDestroy clear it.
	 */
	private boolean mIsGettIng = false;
	private ProgressDialog mProgressDialog;
	private GetPkInviteTask mGetPkInviteTask;
	private CacheImageLoader mImageLoad;
	private ErrorQuestionDialog mErrorQuestionDialog;
	/**
	 * Number of stored error-question rows, read once in onCreate; it stays 0 if the query throws.
	 */
	private int mErrorNum=0;
	private ErrorQuestionDao mErrorQuestionDao;
	
	/**
	 * Backing list for PkInvititionsAdapter; GetPkInviteTask appends the server's messages here
	 * and InviteTask reads a row's friend id from it.
	 */
	private List<MsgList> mDatas=new ArrayList<MsgList>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pk_invite_layout);
		findViews();
		mErrorQuestionDialog = new ErrorQuestionDialog(this);
		try {
			mErrorQuestionDao = new ErrorQuestionDao(VocabularyApplication.mDataBaseHelper);
			// queryForAll loads every row only to count them for the threshold checked in the row
			// button listener.
			mErrorNum=mErrorQuestionDao.queryForAll().size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		addListener();
		initAnim();
		initiew();
	}

	@Override
	protected void onDestroy() {
		// A cancelled Timer runs no further ticks; clearing mIsGettIng keeps a later poll result
		// from scheduling another poll.
		mTimer.cancel();
		mIsGettIng = false;
		super.onDestroy();
	}

	private void initiew() {
		// Pull-to-refresh is disabled, so the list is filled only by the single GetPkInviteTask
		// started below.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		try {
			mPkNotifydao=new PkNotifyDao(VocabularyApplication.mDataBaseHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			mPushDataList=mPkNotifydao.getPushByType(1);
			PkInvititionsAdapter adapter=new PkInvititionsAdapter();
			mListView.setAdapter(adapter);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mPKAdapter = new PkInvititionsAdapter();
		mListView.setAdapter(mPKAdapter);
	
		// The dialog must exist before the task runs, because GetPkInviteTask.onPreExecute
		// attaches its cancel listener to it and shows it.
		mProgressDialog=new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.wating));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		mGetPkInviteTask = new GetPkInviteTask();
		mGetPkInviteTask.execute();
	}

	// 设置监听
	private void addListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 初始化控件
	private void findViews() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		mListView = (PullToRefreshListView) findViewById(R.id.chart_listview);
		mReadimg = (ImageView) findViewById(R.id.readying);
		mReadnum = (TextView) findViewById(R.id.readynum);
		mReadlayout = (RelativeLayout) findViewById(R.id.ready_layout);
		mReadlayout.setVisibility(View.GONE);
	}

	class PkInvititionsAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public MsgList getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHoler mViewHoler;
			Log.i("info", "getView*---------");
			if(convertView==null){
				mViewHoler=new ViewHoler();
				convertView=getLayoutInflater().inflate(R.layout.pk_invite_item, parent,false);
				mViewHoler.invite_avatar=(ImageView) convertView.findViewById(R.id.inviter_avater);
				mViewHoler.invitor=(TextView) convertView.findViewById(R.id.invitor);
				mViewHoler.invite_time=(TextView) convertView.findViewById(R.id.inviter_time);
				mViewHoler.invitor_pk=(Button) convertView.findViewById(R.id.inviter_button);
				convertView.setTag(mViewHoler);
			}else{
				mViewHoler=(ViewHoler) convertView.getTag();
			}
			// The loaded bitmap is cropped round by BitmapUtil before being placed in the avatar
			// view that was passed back as targetView.
			mImageLoad = new CacheImageLoader(PKInvititionsActivity.this);
			if(getItem(position).getFriendurl() != null){
				mImageLoad.loadImage(getItem(position).getFriendurl(), mViewHoler.invite_avatar, new ImageLoader.OnLoadListener() {
					@Override
					public void onLoad(Bitmap bitmap,View targetView) {
						if(bitmap!= null){
							Bitmap mBitmapRound = BitmapUtil.getRoundBitmap(bitmap);
							((ImageView)targetView).setImageBitmap(mBitmapRound);
						}
					}
				});
			}
			// Null nick or content is blanked so a recycled row does not keep the previous row's
			// text.
			if(getItem(position).getNick()!=null){
				mViewHoler.invitor.setText(getItem(position).getNick());
			}else{
				mViewHoler.invitor.setText("");
			}
			if(getItem(position).getContent() != null){
				mViewHoler.invite_time.setText(getItem(position).getContent());
			}else{
				mViewHoler.invite_time.setText("");
			}
			mViewHoler.invitor_pk.setTag(position);
			final ViewHoler holer=mViewHoler;
			// The listener is replaced on every bind, so it always captures the position and
			// holder of the row currently shown.
			mViewHoler.invitor_pk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holer.invitor_pk.setBackgroundResource(R.drawable.pk_pressed);
					holer.invitor_pk.setTextColor(getResources().getColor(R.color.vocabulary_diff_true));
					// More than 30 stored error questions blocks inviting: 31 shows the dialog,
					// while exactly 30 still sends the invite.
					if(mErrorNum >30){
						mErrorQuestionDialog.showDialog();
					}else{
					Log.e("position", position+"");
					InviteTask inviteTask=new InviteTask(position);
					inviteTask.execute();
					}
				}
			});
						
			return convertView;
		}
		class ViewHoler{
			public ImageView invite_avatar;
			public TextView invitor,invite_time;
			public Button invitor_pk;
		}
	}
	
	/**
	 * Sends a MatchInvite request for the friend at the given list position and, on code 1, starts
	 * the wait for the returned pkid.
	 */
	private class InviteTask extends AsyncTask<InviteParam, Void, InviteResult> {
		JSONAccessor mAccessor;
		int position;
		
		InviteTask(int position) {
			mAccessor = new JSONAccessor(PKInvititionsActivity.this, 1);
			this.position=position;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the shared mProgressDialog, so later dismiss calls in the countdown and
			// poll code act on this instance.
			mProgressDialog=new ProgressDialog(PKInvititionsActivity.this);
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
			param.setFriendid(mDatas.get(position).getFriendid());
			InviteResult result = mAccessor.execute("http://vocab.example/Api/Match/MatchInvite",param, InviteResult.class);
			return result;
		}
		
		@Override
		protected void onPostExecute(InviteResult result) {
			mProgressDialog.dismiss();
			// A null result is treated as a network failure; any code other than 1 shows the
			// server's message instead.
			if(result != null){
				if(result.getCode() == 1){
					setTask(result.getPkid());
				}else{
					CommonUtils.showToast(PKInvititionsActivity.this, result.getMessage());
				}
			}else{
				CommonUtils.showToast(PKInvititionsActivity.this, getString(R.string.net_error));
			}
		}
	}
	
	// 初始化动画
	private void initAnim() {
		// Three full turns every 3000 ms, repeated 7 times for 8 runs in total, about 24 seconds,
		// long enough to cover the 20-tick countdown; fillAfter keeps the final angle.
		rotateAnimation = new RotateAnimation(0, 360 * 3,
		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(3000);
		rotateAnimation.setRepeatCount(7);
		rotateAnimation.setFillAfter(true);
	}
	
	/**
	 * Shows the waiting layout, starts the first state poll and restarts the countdown for this
	 * pkid.
	 */
	private void setTask(final int pkid) {
		mReadlayout.setVisibility(View.VISIBLE);
		mReadimg.startAnimation(rotateAnimation);
		
		mIsGettIng = true;
		new GetPkStateTask(pkid).execute();
		recLen = 20;
		// A java.util.Timer cannot schedule again once cancelled, so a fresh one replaces it for
		// every wait.
		mTimer.cancel();
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Ticks run on the UI thread and decrement before display. Starting from
						// 20, the first tick at 0 ms shows 19, and the tick at about 20 s shows -1
						// and ends the wait.
						recLen--;
						mReadnum.setText(recLen + "");
						if (recLen < 0 || Constants.PK_STATE) {
							if(mTimer!= null && mTask != null){
								mTimer.cancel();
								mTask.cancel();
							}
							// Clearing the flag stops polling: the next result with an unmatched
							// state shows the invite_disargee toast instead of polling again.
							mIsGettIng = false;
							mReadlayout.setVisibility(View.GONE);
							if(mProgressDialog != null){
								mProgressDialog.dismiss();
							}
						}
					}
				});
			}
		};
		if(mTimer!= null && mTask != null){
			// First tick fires immediately, then once per second.
			mTimer.schedule(mTask, 0, 1000);
		}
	}
	
	/**
	 * Requests the user's type-1 messages and appends the returned list to mDatas.
	 */
	private class GetPkInviteTask extends AsyncTask<UserMsgParams, Void, UserMsgResult> {
		JSONAccessor accessor = new JSONAccessor(PKInvititionsActivity.this, 1);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the progress dialog, for example with the back key, stops the HTTP
			// accessor and cancels this task.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override public void onCancel(DialogInterface dialog) {
					if(mGetPkInviteTask!= null){
						mGetPkInviteTask.stop();
						mGetPkInviteTask=null;
					}
				}
			});
			if(!mProgressDialog.isShowing()){
				mProgressDialog.show();
			}
		}

		@Override
		protected UserMsgResult doInBackground(UserMsgParams... params) {
			UserMsgParams param = new UserMsgParams();
			param.setAction("GetUserMsg");
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());
			param.setType(1);
			UserMsgResult result = accessor.execute("http://vocab.example/Api/Common/GetUserMsg", param,UserMsgResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(UserMsgResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result != null) {
				if (result.getCode() == 1) {
					if(result.getMsgList() != null){
						// Results are appended rather than replacing the list; initiew starts this
						// task only once per activity.
						mDatas.addAll(result.getMsgList());
						Log.e("mdatas", mDatas.size()+"");
						mPKAdapter.notifyDataSetChanged();
					}
				} else {
					CommonUtils.showToast(PKInvititionsActivity.this, result.getMessage());
				}
			} else {
				CommonUtils.showToast(PKInvititionsActivity.this, getString(R.string.net_error));
			}
		}
		/**
		 * Stops the in-flight request on the accessor, then cancels the task through the shared
		 * mGetPkInviteTask reference.
		 */
		public void stop() {
			accessor.stop();
			if(mGetPkInviteTask != null){
				mGetPkInviteTask.cancel(true);
			}
		}
	}
	
	/**
	 * Each instance makes one state request for pkid; further polls are new instances posted from
	 * onPostExecute.
	 */
	private class GetPkStateTask extends AsyncTask<GetPkStateParam, Void, GetPkStateResult>{
		JSONAccessor mAccessor;
		int pkid;
		GetPkStateTask(int pkid) {
			mAccessor = new JSONAccessor(PKInvititionsActivity.this, 1);
			this.pkid = pkid;
		}
		
		@Override
		protected GetPkStateResult doInBackground(GetPkStateParam... params) {
			GetPkStateParam param = new GetPkStateParam();
			param.setAction("GetPkState");
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());
			param.setPkid(pkid);
			GetPkStateResult result = mAccessor.execute("http://vocab.example/Api/Match/GetPkState",param,GetPkStateResult.class);
			return result;
		}
		
		@Override
		protected void onPostExecute(GetPkStateResult result) {
			// Results that arrive after the activity is destroyed are dropped, so no view or
			// dialog is touched.
			if(isDestroyed()){
				return;
			}
			if(result!= null){
				// With code 1 and PK_STATE false, state 1 opens PkingActivity with the pkid and
				// state 2 shows the refusal toast. Any other state polls again after 5 s while
				// still waiting.
				if(result.getCode() == 1 && !Constants.PK_STATE){
					if(result.getState() == 1){
						if(mTimer != null ){
							mTimer.cancel();
							mTask.cancel();
						}
						mReadlayout.setVisibility(View.GONE);
						Intent intent = new Intent(PKInvititionsActivity.this,PkingActivity.class);
						intent.putExtra("pkid", pkid);
						startActivity(intent);
						mIsGettIng = false;
						mProgressDialog.dismiss();
					}else if(result.getState() == 2){
						if(mTimer != null ){
							mTimer.cancel();
							mTask.cancel();
						}
						mReadlayout.setVisibility(View.GONE);
						CommonUtils.showToast(PKInvititionsActivity.this, getString(R.string.invite_refuse));
						mProgressDialog.dismiss();
						mIsGettIng = false;
					}else{
						if(mIsGettIng){
							// The Handler is created in onPostExecute on the main thread, so the
							// delayed retry starts its task from that thread.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									new GetPkStateTask(pkid).execute();
								}
							}, 5000);
						}else{
							CommonUtils.showToast(PKInvititionsActivity.this, getString(R.string.invite_disargee));
							if(mTimer != null ){
								mTimer.cancel();
								mTask.cancel();
							}
							mReadlayout.setVisibility(View.GONE);
						}
					}
				}else{
					// A non-1 code or a null result is retried after 1 s, but only while the wait
					// is active and PK_STATE is still false.
					if(mIsGettIng && !Constants.PK_STATE){
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								new GetPkStateTask(pkid).execute();
							}
						}, 1000);
					}
				}
			}else{
				if(mIsGettIng && !Constants.PK_STATE){
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new GetPkStateTask(pkid).execute();
						}
					}, 1000);
				}
			}
		}
	}
}
