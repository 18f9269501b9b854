/*
 * Shows a pull-to-refresh ranking of players and lets the user invite one of them to a match. A
 * pull-down runs RankTask, which replaces the shared list in VocabularyApplication.mAppDatas that
 * ChartAdapter draws. A row's invite button either shows the error-question dialog, when more than
 * 30 error questions are stored, or runs InviteTask. A successful invite passes its pk id to
 * setTask, which shows a spinning waiting overlay, starts a one-second countdown from 20 and
 * begins GetPkStateTask polling. The countdown, the polling and onDestroy share mTimer, mTask and
 * mIsGettIng, and clearing mIsGettIng changes how the next poll response is handled.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.cyterel.lib.listview.PullToRefreshBase;
import com.cyterel.lib.listview.PullToRefreshListView;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.common.Constants;
import com.telrilio.vocabulary.data.Rank;
import com.telrilio.vocabulary.db.dao.ErrorQuestionDao;
import com.telrilio.vocabulary.net.data.GetPkStateParam;
import com.telrilio.vocabulary.net.data.GetPkStateResult;
import com.telrilio.vocabulary.net.data.InviteParam;
import com.telrilio.vocabulary.net.data.InviteResult;
import com.telrilio.vocabulary.net.data.MatchRankParam;
import com.telrilio.vocabulary.net.data.RankResult;
import com.telrilio.vocabulary.util.BitmapUtil;
import com.telrilio.vocabulary.util.CacheImageLoader;
import com.telrilio.vocabulary.util.CommonUtils;
import com.telrilio.vocabulary.util.ErrorQuestionDialog;
import com.telrilio.vocabulary.util.ImageLoader;

import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PkRankingActivity extends BaseActivity {
	private ImageView mBack;
	private TextView mAddTv;
	private PullToRefreshListView mListView;
	private ChartAdapter mChartAdapter;
	private List<Rank> mDatas;
	private CacheImageLoader mImageLoad;
	private RankTask mRankTask;
	private ImageView mReadimg;
	private TextView mReadnum;
	private RelativeLayout mReadlayout;
	private ProgressDialog mProgressDialog;
	/**
	 * Replaced by a fresh Timer in setTask, because a cancelled Timer cannot schedule again;
	 * cancelled in onDestroy.
	 */
	private Timer mTimer = new Timer();
	/**
	 * Seconds left on the waiting countdown shown in mReadnum; setTask resets it to 20 before each
	 * wait.
	 */
	private int recLen = 60;
	private RotateAnimation rotateAnimation;
	private ErrorQuestionDialog mErrorQuestionDialog;
	private ErrorQuestionDao mErrorQuestionDao;
	private TimerTask mTask;
	/**
	 * True while an invite waits for an answer; polls reschedule only while it is set, and the
	 * countdown end, a final state or onDestroy clears it.
	 */
	private boolean mIsGettIng = false;
	/**
	 * Read once in onCreate; if the query throws, it stays 0, so invites are never blocked by the
	 * dialog.
	 */
	private int mErrorNum = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pk_ranking_layout);
		findViews();
		mErrorQuestionDialog = new ErrorQuestionDialog(this);
		try {
			mErrorQuestionDao = new ErrorQuestionDao(
					VocabularyApplication.mDataBaseHelper);
			mErrorNum = mErrorQuestionDao.queryForAll().size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mImageLoad = new CacheImageLoader(PkRankingActivity.this);
		addListener();
		initiew();
		initAnim();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		mTimer.cancel();
		mIsGettIng = false;
		super.onDestroy();
	}

	/**
	 * The adapter is bound to the application-wide list itself, so RankTask's clear-and-add
	 * updates the screen and the shared cache together; an empty cache asks for a refresh on
	 * entry.
	 */
	private void initiew() {
		mDatas = VocabularyApplication.mAppDatas;
		mChartAdapter = new ChartAdapter();
		mListView.setAdapter(mChartAdapter);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		if (mDatas.size() <= 0) {
			mListView.setRefreshing(true);
		}
	}

	/**
	 * Three full turns per 3000 ms, repeated 7 more times, so one start spins for 8 × 3000 = 24000
	 * ms, just over the 20-second countdown; setFillAfter keeps the last angle.
	 */
	private void initAnim() {
		rotateAnimation = new RotateAnimation(0f, 360f * 3,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(3000);
		rotateAnimation.setRepeatCount(7);
		rotateAnimation.setFillAfter(true);
	}

	private void addListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAddTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PkRankingActivity.this,
						AddFriendsActivity.class));
			}
		});
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								PkRankingActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A new RankTask on every pull, since an AsyncTask instance can execute
						// only once.
						mRankTask = new RankTask();
						mRankTask.execute();
					}

					// Only updates the label and loads nothing; initiew limits the mode to
					// PULL_FROM_START.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								PkRankingActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
					}
				});
	}

	private void findViews() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		mAddTv = (TextView) findViewById(R.id.tv_add_friend);
		mListView = (PullToRefreshListView) findViewById(R.id.chart_listview);
		mReadimg = (ImageView) findViewById(R.id.readying);
		mReadnum = (TextView) findViewById(R.id.readynum);
		mReadlayout = (RelativeLayout) findViewById(R.id.ready_layout);
		mReadlayout.setVisibility(View.GONE);
	}

	/**
	 * Draws mDatas in list order, so a row's position is its rank.
	 */
	private class ChartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Rank getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled through the ViewHolder kept in the tag, so every branch below must
			// reset each view's visibility and content or a recycled row shows the previous row's
			// state.
			ViewHolder holder;
			if (convertView == null) {
				Log.i("getView", "getView");
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.pk_ranking_item, parent, false);
				holder.medal = (ImageView) convertView
						.findViewById(R.id.ranking_img);
				holder.ranking = (TextView) convertView
						.findViewById(R.id.ranking_text);
				holder.userimg = (ImageView) convertView
						.findViewById(R.id.head_img);
				holder.headframe = (ImageView) convertView
						.findViewById(R.id.head_frame);
				holder.username = (TextView) convertView
						.findViewById(R.id.username_text);
				holder.wintext = (TextView) convertView
						.findViewById(R.id.win_text);
				holder.failtext = (TextView) convertView
						.findViewById(R.id.fail_text);
				holder.pk = (TextView) convertView.findViewById(R.id.pk_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Rank learnChart = getItem(position);
			holder.medal.setVisibility(View.VISIBLE);
			holder.ranking.setVisibility(View.GONE);
			// Positions 0 to 2 get medal images; from position 3 on, the number position + 1 is
			// shown instead, so position 3 shows 4.
			if (position == 0) {
				holder.medal.setBackgroundResource(R.drawable.word_pk_number1);
			} else if (position == 1) {
				holder.medal.setBackgroundResource(R.drawable.word_pk_number2);
			} else if (position == 2) {
				holder.medal.setBackgroundResource(R.drawable.word_pk_number3);
			} else {
				holder.medal.setVisibility(View.GONE);
				holder.ranking.setVisibility(View.VISIBLE);
				holder.ranking.setText(String.valueOf(position + 1));
			}
			// The default picture is set first so a recycled row does not show another user's
			// picture while loading; a loaded bitmap is shown cropped round.
			holder.userimg.setImageResource(R.drawable.user_default1);
			if (learnChart.getUserpicurl() != null) {
				mImageLoad.loadImage(learnChart.getUserpicurl(), holder.userimg,
						new ImageLoader.OnLoadListener() {
							@Override
							public void onLoad(Bitmap bitmap, View targetView) {
								if (bitmap != null)
									((ImageView) targetView)
											.setImageBitmap(BitmapUtil
													.getRoundBitmap(bitmap));
							}
						});
			}
			holder.wintext.setText("胜" + learnChart.getPk_win());
			holder.failtext.setText("负" + learnChart.getPk_lose());
			if (learnChart.getNick() != null)
				holder.username.setText(learnChart.getNick());
			else
				holder.username.setText("");
			// The selected state follows the Rank's own click flag, so a pressed invite button
			// stays marked after scrolling.
			if (learnChart.ismHasClick()) {
				holder.pk.setSelected(true);
			} else {
				holder.pk.setSelected(false);
			}
			holder.pk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the Rank and redraws the list before the dialog or invite, so the
					// button shows as pressed either way.
					learnChart.setmHasClick(true);
					notifyDataSetChanged();
					//错题数超过30时弹出错题提示，否则发起邀请
					if (mErrorNum > 30){
						mErrorQuestionDialog.showDialog();
					}else{
						// The row position is captured when the row is bound; InviteTask reads the
						// friend's user id from mDatas at once in its constructor.
						new InviteTask(position).execute();
					}
				}
			});
			holder.headframe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The user's own row opens SelfCenterActivity; any other row opens
					// PersonInfoActivity with that row's user id in the "userid" extra.
					if (VocabularyApplication.mUserInfo.getUserid() != learnChart
							.getUserid()) {
						Intent intent = new Intent(PkRankingActivity.this,
								PersonInfoActivity.class);
						intent.putExtra("userid", learnChart.getUserid());
						startActivity(intent);
					} else {
						Intent intent = new Intent(PkRankingActivity.this,
								SelfCenterActivity.class);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		ImageView medal;
		TextView ranking;
		ImageView userimg;
		ImageView headframe;
		TextView username;
		TextView wintext;
		TextView failtext;
		TextView pk;
	}

	/**
	 * Fetches the ranking for the current user; arguments passed to execute are ignored, the
	 * request is built inside doInBackground.
	 */
	private class RankTask extends
			AsyncTask<MatchRankParam, Void, RankResult> {
		JSONAccessor accessor = new JSONAccessor(PkRankingActivity.this, 1);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		@Override
		protected RankResult doInBackground(MatchRankParam... params) {
			MatchRankParam param = new MatchRankParam();
			param.setAction("MatchRank");
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());

			RankResult result = accessor.execute(
					"http://api.vocab-app.example/Api/Match/MatchRank", param,
					RankResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(RankResult result) {
			super.onPostExecute(result);
			// The refresh indicator is closed before any check, so it stops on success, server
			// error and network failure alike.
			mListView.onRefreshComplete();
			// A null result is treated as a network failure; code 1 is success, and any other code
			// shows the server's message.
			if (result != null) {
				if (result.getCode() == 1) {
					// A null rank list keeps the rows already shown.
					if (result.getRankList() != null) {
						mDatas.clear();
						mDatas.addAll(result.getRankList());
						mChartAdapter.notifyDataSetChanged();
						VocabularyApplication.mAppDatas = PkRankingActivity.this.mDatas;
					}
				} else {
					CommonUtils.showToast(PkRankingActivity.this,
							result.getMessage());
				}
			} else {
				CommonUtils.showToast(PkRankingActivity.this,
						getString(R.string.net_error));
			}
		}
	}
	/**
	 * Invites the user at the given row while a progress dialog is shown; on code 1 the returned
	 * pk id starts the waiting phase through setTask.
	 */
	private class InviteTask extends AsyncTask<InviteParam, Void, InviteResult>{
		JSONAccessor mAccessor = new JSONAccessor(PkRankingActivity.this,1);
		int friendid;
		InviteTask(int position){
			this.friendid = mDatas.get(position).getUserid();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(PkRankingActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.wating));
			mProgressDialog.setCanceledOnTouchOutside(false);
			// Back can close the dialog but does not cancel the request; its result still reaches
			// onPostExecute.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		};
		@Override
		protected InviteResult doInBackground(InviteParam... params) {
			InviteParam param = new InviteParam();
			param.setAction("MatchInvite");
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());
			param.setFriendid(friendid);

			InviteResult result = mAccessor.execute(
					"http://api.vocab-app.example/Api/Match/MatchInvite", param,
					InviteResult.class);
			return result;
		}
		@Override
		protected void onPostExecute(InviteResult result) {
			mProgressDialog.dismiss();
			if (result != null){
				if (result.getCode() == 1) { 
					setTask(result.getPkid());
				}else{
					CommonUtils.showToast(PkRankingActivity.this, result.getMessage());
				}
			}else{
				CommonUtils.showToast(PkRankingActivity.this, getString(R.string.net_error));
			}
		}
	}
	/**
	 * Order matters: mIsGettIng is set before the first GetPkStateTask so that its response may
	 * reschedule polling, and the old Timer is cancelled and replaced before the new countdown is
	 * scheduled.
	 */
	private void setTask(int id){
		mReadlayout.setVisibility(View.VISIBLE);
		mReadimg.startAnimation(rotateAnimation);
		mIsGettIng = true;
		new GetPkStateTask(id).execute();
		recLen = 20;
		mTimer.cancel();
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the countdown work is posted to the
				// UI thread where views may be changed.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Decrements before showing, so the tick at delay 0 shows 19 and the
						// overlay closes on the tick where recLen reaches -1, about 20 seconds
						// after the invite.
						recLen --;
						mReadnum.setText(String.valueOf(recLen));
						// The wait also ends early whenever Constants.PK_STATE is true.
						if (recLen < 0||Constants.PK_STATE) {
							if (mTimer != null && mTask != null) {
								mTimer.cancel();
								mTask.cancel();
							}
							// Clearing mIsGettIng stops the 1000 ms retries and makes the next
							// open-state poll show the no-answer message instead of polling again.
							mIsGettIng = false; 
							mReadlayout.setVisibility(View.GONE);
							if (mProgressDialog!=null) {
								mProgressDialog.dismiss();
							}
						}
					}
				});
			}
		};
		if (mTimer != null && mTask != null)
			mTimer.schedule(mTask, 0, 1000);
	}
	/**
	 * Polls the state of one pk: state 1 opens PkingActivity with the pk id, state 2 reports a
	 * refusal, any other state polls again after 5000 ms while waiting, and a failed or non-1
	 * response retries after 1000 ms.
	 */
	private class GetPkStateTask extends AsyncTask<GetPkStateParam, Void, GetPkStateResult>{
		JSONAccessor mAccessor = new JSONAccessor(PkRankingActivity.this,1);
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
			GetPkStateResult result = mAccessor.execute(
					"http://api.vocab-app.example/Api/Match/GetPkState", param,
					GetPkStateResult.class);
			return result;
		}
		@Override
		protected void onPostExecute(GetPkStateResult result) {
			// Responses that arrive after the activity is destroyed are dropped, so no activity
			// starts and no retry is posted.
			if (isDestroyed()) {
				return;
			}
			// While Constants.PK_STATE is true, even a successful response falls to the retry
			// branch, which then also declines to poll.
			if (result != null&&result.getCode()==1&&!Constants.PK_STATE) {
				if (result.getState() == 1) { 
					if(mTimer!= null){
						mTimer.cancel();
						mTask.cancel();
					}
					mReadlayout.setVisibility(View.GONE);
					Intent intent = new Intent(PkRankingActivity.this,PkingActivity.class);
					intent.putExtra("pkid", pkid);
					startActivity(intent);
					mIsGettIng = false;
				}else if(result.getState()==2){
					if(mTimer!= null){
						mTimer.cancel();
						mTask.cancel();
					}
					mReadlayout.setVisibility(View.GONE);
					CommonUtils.showToast(PkRankingActivity.this, getString(R.string.invite_refuse));
					mIsGettIng = false;
				}else{
					if (mIsGettIng) {
						// The Handler is created in onPostExecute on the UI thread, so the next
						// task is executed from the main thread as AsyncTask requires.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								new GetPkStateTask(pkid).execute();
							}
						}, 5000);
					}else{
						// The countdown ended while the pk was still open, so the wait stops with
						// the invite_disargee message.
						CommonUtils.showToast(PkRankingActivity.this, getString(R.string.invite_disargee));
						if(mTimer!= null){
							mTimer.cancel();
							mTask.cancel();
						}
						mReadlayout.setVisibility(View.GONE);
					}
				}
			}else{
				// Failed or unusable responses retry after 1000 ms only while waiting, so polling
				// stops once the countdown ends or the activity is destroyed.
				if (mIsGettIng&&!Constants.PK_STATE) {
					new Handler().postDelayed(new Runnable() {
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
