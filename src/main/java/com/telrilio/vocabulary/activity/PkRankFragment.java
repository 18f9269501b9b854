/*
 * Shows a pull-to-refresh leaderboard of players loaded from the server and lets the user
 * challenge a listed player to a PK match. The refresh listener runs RankTask, whose result
 * replaces mDatas and redraws ChartAdapter rows. A row's PK button runs InviteTask unless the
 * stored error-question count exceeds 30. A successful invite calls setTask, which shows a wait
 * dialog, starts GetPkStateTask polling and starts a one-second countdown. Polling and countdown
 * share mIsGettIng, mTimer, mTask, mProgressDialog and Constants.PK_STATE, and whichever meets
 * acceptance, refusal, timeout or PK_STATE first cancels the timer and dismisses the dialog.
 */
package com.telrilio.vocabulary.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 排行榜界面
 * 
 */
public class PkRankFragment extends BaseFragment {
	private HomeActivity mMainActivity;
	private ImageView mBack;
	private PullToRefreshListView mListView;

	/**
	 * Caches one row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	class ViewHolder {
		ImageView medal, headframe, userimg;
		TextView ranking, username, failtext, wintext, pk;
	}

	private ChartAdapter mChartAdapter;
	private RankTask mRankTask;
	private List<Rank> mDatas;
	private ProgressDialog mProgressDialog;
	// 定时器
	private Timer mTimer = new Timer();
	private TimerTask mTask;
	/**
	 * Countdown in seconds for the invitation wait; setTask resets it to 30, and each timer tick
	 * decrements it.
	 */
	private int recLen = 60;
	private ErrorQuestionDao mErrorQuestionDao;
	private CacheImageLoader mImageLoad;
	/**
	 * True while an invitation awaits an answer; GetPkStateTask keeps polling only while it is
	 * set, and the countdown or a final answer clears it.
	 */
	private boolean mIsGettIng = false;
	/**
	 * Number of stored error questions, read once when the view is built; above 30 the PK button
	 * shows the dialog instead of inviting.
	 */
	private int mErrorNum = 0;
	private ErrorQuestionDialog mErrorQuestionDialog;

	@Override
	public void onAttach(Activity activity) {
		// The host is kept as HomeActivity and serves as the Context for dialogs, loaders, toasts
		// and intents throughout the fragment.
		mMainActivity = (HomeActivity) getActivity();
		super.onAttach(activity);
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.pk_ranking_layout, null);
		findViews(view);
		mErrorQuestionDialog = new ErrorQuestionDialog(mMainActivity);
		// If the query fails, the exception is only printed and mErrorNum stays 0, so the
		// error-question limit does not block invites.
		try {
			mErrorQuestionDao = new ErrorQuestionDao(VocabularyApplication.mDataBaseHelper);
			mErrorNum = mErrorQuestionDao.queryForAll().size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mImageLoad = new CacheImageLoader(mMainActivity);
		addListener();
		initiew();
		return view;
	}

	@Override
	public void onDestroy() {
		// Stops any running invitation countdown so its ticks end with the fragment.
		mTimer.cancel();
		super.onDestroy();
	}

	private void initiew() {
		// The adapter reads this list instance directly, so later loads change its contents rather
		// than replacing it.
		mDatas = new ArrayList<Rank>();
		mChartAdapter = new ChartAdapter();
		mListView.setAdapter(mChartAdapter);
		// Only pulling from the top is enabled, and each pull reloads the whole board; there is no
		// paging.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Shows the refreshing indicator at start; RankTask.onPostExecute ends it with
		// onRefreshComplete.
		mListView.setRefreshing(true);
	}

	private void addListener() {
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label records when this refresh started, as an abbreviated date and time
				// shown in the pull header.
				String label = DateUtils.formatDateTime(mMainActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A new task is created for each pull, because an AsyncTask instance can execute
				// only once.
				mRankTask = new RankTask();
				mRankTask.execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only the label is updated here; pulling up loads no data.
				String label = DateUtils.formatDateTime(mMainActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}

		});
	}

	private void findViews(View view) {
		mBack = (ImageView) view.findViewById(R.id.iv_back);
		mListView = (PullToRefreshListView) view.findViewById(R.id.chart_listview);
	}

	private class ChartAdapter extends BaseAdapter {
		/**
		 * Shared by all getView calls but reassigned at the start of each one, so it always refers
		 * to the current row's holder.
		 */
		ViewHolder holder = null;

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.pk_ranking_item, parent, false);
				holder.medal = (ImageView) convertView.findViewById(R.id.ranking_img);
				holder.ranking = (TextView) convertView.findViewById(R.id.ranking_text);
				holder.userimg = (ImageView) convertView.findViewById(R.id.head_img);
				holder.headframe = (ImageView) convertView.findViewById(R.id.head_frame);
				holder.username = (TextView) convertView.findViewById(R.id.username_text);
				holder.wintext = (TextView) convertView.findViewById(R.id.win_text);
				holder.failtext = (TextView) convertView.findViewById(R.id.fail_text);
				holder.pk = (TextView) convertView.findViewById(R.id.pk_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Rank learnChart = getItem(position);
			// Visibility is reset on every call because a recycled row may come from a position
			// that used the other layout.
			holder.medal.setVisibility(View.VISIBLE);
			holder.ranking.setVisibility(View.GONE);
			// Positions 0 to 2 show medal images; from position 3 the text rank is position + 1,
			// so position 3 shows "4".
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

			// The default avatar is set first, so a recycled row does not keep the previous
			// player's picture while the new one loads.
			holder.userimg.setImageResource(R.drawable.user_default1);
			if (learnChart.getUserpicurl() != null) {
				mImageLoad.loadImage(learnChart.getUserpicurl(), holder.userimg, new ImageLoader.OnLoadListener() {

					@Override
					public void onLoad(Bitmap bitmap, View targetView) {
						if (bitmap != null) {
							((ImageView) targetView).setImageBitmap(BitmapUtil.getRoundBitmap(bitmap));
						}
					}
				});
			}
			holder.wintext.setText("胜" + learnChart.getPk_win());
			holder.failtext.setText("负" + learnChart.getPk_lose());
			if (learnChart.getNick() != null) {
				holder.username.setText(learnChart.getNick());
			} else {
				holder.username.setText("");
			}
			// Listeners are rebound on every call because a recycled row now stands for a
			// different position.
			holder.pk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The count was taken when the view was built, so questions stored afterwards
					// do not change this check until the view is recreated.
					if (mErrorNum > 30) {
						mErrorQuestionDialog.showDialog();
					} else {
						// 邀请对方
						new InviteTask(position).execute();
					}
				}
			});
			holder.headframe.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the avatar frame opens that player's profile, or the user's own
					// center page when the row is the current user.
					if (VocabularyApplication.mUserInfo.getUserid() != learnChart.getUserid()) {
						Intent intent = new Intent(mMainActivity, PersonInfoActivity.class);
						intent.putExtra("userid", learnChart.getUserid());
						startActivity(intent);
					} else {
						Intent intent = new Intent(mMainActivity, SelfCenterActivity.class);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}

	private class RankTask extends AsyncTask<MatchRankParam, Void, RankResult> {
		JSONAccessor accessor = new JSONAccessor(mMainActivity, 1);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected RankResult doInBackground(MatchRankParam... params) {
			// The execute arguments are ignored; the request is built here from the logged-in
			// user's id.
			MatchRankParam rankParam = new MatchRankParam();
			rankParam.setAction("MatchRank");
			rankParam.setUserid(VocabularyApplication.mUserInfo.getUserid());
			RankResult result = accessor.execute("http://api.vocab.example/Api/Match/MatchRank", rankParam, RankResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(final RankResult result) {
			super.onPostExecute(result);
			// Ends the refresh indicator whatever the outcome.
			mListView.onRefreshComplete();
			if (null != result) {
				// Code 1 is success; a null list keeps the old rows, any other code shows the
				// server message, and a null result shows the network error.
				if (result.getCode() == 1) {
					if (result.getRankList() != null) {
						mDatas.clear();
						mDatas.addAll(result.getRankList());
						mChartAdapter.notifyDataSetChanged();
					}
				} else {
					CommonUtils.showToast(mMainActivity, result.getMessage());
				}
			} else {
				CommonUtils.showToast(mMainActivity, mMainActivity.getString(R.string.net_error));
			}
		}
	}

	private class InviteTask extends AsyncTask<InviteParam, Void, InviteResult> {
		JSONAccessor mAccessor = new JSONAccessor(mMainActivity, 1);
		int friendid;

		InviteTask(int position) {
			// Reads the target user id when the task is created on the UI thread, so a reload of
			// mDatas during the request cannot change who is invited.
			this.friendid = mDatas.get(position).getUserid();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mMainActivity);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.wating));
			mProgressDialog.setCanceledOnTouchOutside(false);
			// While the invite is being sent, back can close this dialog, but a touch outside
			// cannot.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected InviteResult doInBackground(InviteParam... params) {
			InviteParam param = new InviteParam();
			param.setAction("MatchInvite");
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());
			param.setFriendid(friendid);
			InviteResult result = mAccessor.execute("http://api.vocab.example/Api/Match/MatchInvite", param, InviteResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(InviteResult result) {
			mProgressDialog.dismiss();

			if (null != result) {
				// On code 1, the returned pkid starts the wait for the other player's answer.
				if (result.getCode() == 1) {
					// 进入轮询，等待对方应答,然后开始pk
					setTask(result.getPkid());
				} else {
					CommonUtils.showToast(mMainActivity, result.getMessage());
				}
			} else {
				CommonUtils.showToast(mMainActivity, mMainActivity.getString(R.string.net_error));
			}

		}
	}

	private void setTask(int pkid) {
		// 等待用户回应
		mProgressDialog = new ProgressDialog(mMainActivity);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(mMainActivity.getString(R.string.invite_wait));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);

		mProgressDialog.show();
		// Set before the first poll so that GetPkStateTask keeps polling.
		mIsGettIng = true;
		new GetPkStateTask(pkid).execute();
		// Trace: the first tick runs at once and makes it 29, the tick at 29 s makes it 0, and the
		// tick at 30 s makes it -1, which ends the wait after about 30 seconds.
		recLen = 30;
		// Any earlier countdown is cancelled, and a new Timer is needed because a cancelled one
		// cannot schedule tasks.
		mTimer.cancel();
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				// Timer ticks run on a background thread; the work is posted to the UI thread,
				// where recLen, the flags and the dialog are handled.
				mMainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						recLen--;
						// Stops on timeout or once Constants.PK_STATE is set; clearing mIsGettIng
						// also ends further polling.
						if (recLen < 0 || Constants.PK_STATE) {
							if (mTimer != null && mTask != null) {
								mTimer.cancel();
								mTask.cancel();
							}
							mIsGettIng = false;
							if (mProgressDialog != null)
								mProgressDialog.dismiss();
						}
					}
				});
			}
		};
		// Ticks at once, then every 1000 ms.
		if (mTimer != null && mTask != null)
			mTimer.schedule(mTask, 0, 1000);
	}

	private class GetPkStateTask extends AsyncTask<GetPkStateParam, Void, GetPkStateResult> {
		JSONAccessor mAccessor = new JSONAccessor(mMainActivity, 1);
		int pkid;

		GetPkStateTask(int pkid) {
			this.pkid = pkid;
		}

		@Override
		protected GetPkStateResult doInBackground(GetPkStateParam... params) {
			GetPkStateParam param = new GetPkStateParam();
			param.setAction("GetPkState");
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());
			param.setPkid(pkid);
			GetPkStateResult result = mAccessor.execute("http://api.vocab.example/Api/Match/GetPkState", param, GetPkStateResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(GetPkStateResult result) {
			// Drops the result if the fragment is no longer attached.
			if (!isAdded()) {
				return;
			}
			// Results are acted on only while Constants.PK_STATE is false.
			if (result != null && result.getCode() == 1 && !Constants.PK_STATE) {
				// State 1 means accepted and 2 means refused; any other state counts as still
				// pending.
				if (result.getState() == 1) {
					// 同意进入pk
					if (mTimer != null) {
						mTimer.cancel();
						mTask.cancel();
					}
					// The match screen gets the pkid from the invitation.
					Intent intent = new Intent(mMainActivity, PkingActivity.class);
					intent.putExtra("pkid", pkid);
					mMainActivity.startActivity(intent);
					mIsGettIng = false;
					mProgressDialog.dismiss();
				} else if (result.getState() == 2) {
					// 拒绝邀请
					if (mTimer != null) {
						mTimer.cancel();
						mTask.cancel();
					}
					CommonUtils.showToast(mMainActivity, mMainActivity.getString(R.string.invite_refuse));
					mProgressDialog.dismiss();
					mIsGettIng = false;
				} else if (mIsGettIng) {
					// 发送成功，但未应答，继续获取
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// While the reply is pending and mIsGettIng stays true, the state is
							// polled again every 5 seconds.
							new GetPkStateTask(pkid).execute();
						}
					}, 5000);
				} else {
					// The reply is still pending but waiting has already stopped, as after the
					// countdown ends, so the user is told there was no agreement and the wait is
					// closed.
					CommonUtils.showToast(mMainActivity, mMainActivity.getString(R.string.invite_disargee));
					if (mTimer != null) {
						mTimer.cancel();
						mTask.cancel();
					}
					mProgressDialog.dismiss();
				}
			} else {
				// A failed or unsuccessful request is retried after 1 second, but only while still
				// waiting and before any PK has started.
				if (mIsGettIng && !Constants.PK_STATE) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							new GetPkStateTask(pkid).execute();
						}
					}, 1000);
				}

			}

		}

	}
}
