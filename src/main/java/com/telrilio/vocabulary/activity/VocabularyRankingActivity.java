/*
 * Shows a pull-to-refresh leaderboard of users with their scores and lets the viewer like other
 * entries. A pull-down starts VocabularyRankingTask, whose result replaces mDatas, and
 * ChartAdapter draws rows from that list. A tap on a row's like button runs LoveTask for that
 * row's index; on success the row's flag is changed locally and the list is redrawn. setTask shows
 * a blocking dialog while GetPkStateTask polls the server about a pk invitation, and a one-second
 * Timer counts the wait down. The poll chain and the Timer stop each other through mIsGettIng,
 * Constants.PK_STATE and cancelling mTimer/mTask.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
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
import com.telrilio.vocabulary.net.data.BaseResult;
import com.telrilio.vocabulary.net.data.GetPkStateParam;
import com.telrilio.vocabulary.net.data.GetPkStateResult;
import com.telrilio.vocabulary.net.data.LoveParam;
import com.telrilio.vocabulary.net.data.VocabularyRankParam;
import com.telrilio.vocabulary.net.data.VocabularyRankResult;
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
 * 单词排行榜
 * 
 */
public class VocabularyRankingActivity extends BaseActivity {
	
	private ImageView mBack;
	private PullToRefreshListView mListView;
	/**
	 * Backing list shared by the adapter, LoveTask (read by index) and VocabularyRankingTask
	 * (cleared and refilled); it is created in initiew.
	 */
	private List<Rank> mDatas;
	private ChartAdapter mChartAdapter;
	/**
	 * Sent as the degree of every ranking request; the shown code never reassigns it, so requests
	 * always ask for degree 1.
	 */
	private int mDegree = 1;
	private VocabularyRankingTask mVocabularyRankingTask;
	private CacheImageLoader mImageLoad;
	
	/**
	 * mTimer and mTask are created together in setTask and cancelled together, either by the
	 * countdown itself or by a final pk poll result.
	 */
	private Timer mTimer;
	private TimerTask mTask;
	/**
	 * Counter for the countdown tick; setTask resets it to 30 before each wait, so the 60 here is
	 * never counted down.
	 */
	private int recLen = 60; // 倒计时（秒）
	
	/**
	 * True while a pk invitation is pending; the countdown clears it on expiry, and GetPkStateTask
	 * only schedules another poll while it is still true.
	 */
	private boolean mIsGettIng = false; // 正在请求自己的pk状态,只是为查看用户pk邀请的请求做判断使用
	private int mErrorNum = 0; // 错题总数
	private ProgressDialog mProgressDialog;
	private ErrorQuestionDialog mErrorQuestionDialog;
	private ErrorQuestionDao mErrorQuestionDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking_layout);
		findViews();
		mErrorQuestionDialog = new ErrorQuestionDialog(this);
		// If the query throws, the trace is printed and mErrorNum stays 0.
		try {
			mErrorQuestionDao = new ErrorQuestionDao(
					VocabularyApplication.mDataBaseHelper);
			mErrorNum = mErrorQuestionDao.queryForAll().size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mImageLoad = new CacheImageLoader(this);
		addListener();
		initiew();

	}

	@Override
	protected void onDestroy() {
		// Stops the countdown thread so its ticks no longer post work to a finished activity; the
		// cancel is skipped if no invitation wait was ever started.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * 初始化对象
	 */
	private void initiew() {
		mDatas = new ArrayList<Rank>();
		mChartAdapter = new ChartAdapter();
		mListView.setAdapter(mChartAdapter);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// onCreate calls addListener before this method, so the refresh listener is already
		// registered when the refreshing state starts.
		mListView.setRefreshing(true);
	}
	
	private void addListener() {
		
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VocabularyRankingActivity.this.finish();
				
			}
		});
		
		// Only the pull-down callback fetches data; in PULL_FROM_START mode the pull-up callback
		// just updates the label.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				String label = DateUtils.formatDateTime(
						VocabularyRankingActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A fresh task is made on every pull because an AsyncTask instance can be executed
				// only once.
				mVocabularyRankingTask = new VocabularyRankingTask();
				mVocabularyRankingTask.execute();
				
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						VocabularyRankingActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
			}
		});
		
	}
	
	private void findViews() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		ViewGroup.LayoutParams para = mBack.getLayoutParams();
		// LayoutParams sizes are raw pixels, so the back icon is 35 px square whatever the screen
		// density.
		para.width = 35;
		para.height = 35;
		mBack.setLayoutParams(para);
		mBack.setBackgroundResource(R.drawable.back);
		
		mListView = (PullToRefreshListView) findViewById(R.id.chart_listview);
	}
	
	/**
	 * 显示等待框，轮询pk状态并倒计时
	 */
	private void setTask(int pkid) {
		// The dialog can't be cancelled by touch or back, so the wait only ends through the
		// countdown or a final poll result.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.invite_wait));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		mIsGettIng = true;
		new GetPkStateTask(pkid).execute();
		// Worked example: the first tick runs at once and makes it 29; the tick that takes it to
		// -1 is the 31st, about 30 seconds after the start, and it stops the wait.
		recLen = 30;
		mTimer = new Timer();
		mTask = new TimerTask() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						recLen--;
						// The wait also ends early once Constants.PK_STATE is true; the dialog is
						// dismissed and mIsGettIng is cleared, so the next pending poll stops the
						// chain.
						if (recLen < 0 || Constants.PK_STATE) {
							if (mTimer != null && mTask != null) {
								mTimer.cancel();
								mTask.cancel();
							}
							mIsGettIng = false;
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
						}
					}
				});
			}
		};
		if (mTimer != null && mTask != null) {
			// Delay 0 and period 1000 ms; each tick hops to the UI thread so recLen and the dialog
			// are only touched there.
			mTimer.schedule(mTask, 0, 1000);
		}
	}
	
	/**
	 * Rows mirror mDatas in order, so the row position is the rank minus one and also the index
	 * LoveTask uses.
	 */
	private class ChartAdapter extends BaseAdapter {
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
				convertView = getLayoutInflater().inflate(R.layout.ranking_item,
						parent, false);
				holder.medal = (ImageView) convertView
						.findViewById(R.id.ranking_img);
				holder.ranking = (TextView) convertView
						.findViewById(R.id.ranking_text);
				holder.userimg = (ImageView) convertView
						.findViewById(R.id.head_img);
				holder.username = (TextView) convertView
						.findViewById(R.id.username_text);
				holder.sroce = (TextView) convertView
						.findViewById(R.id.score_text);
				holder.love = (ImageView) convertView.findViewById(R.id.love_btn);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Rank learnChart = getItem(position);
			holder.medal.setVisibility(View.VISIBLE);
			holder.ranking.setVisibility(View.GONE);
			// Positions 0 to 2 show medal images and hide the number; any later row shows its rank
			// as text, e.g. position 4 shows "5".
			switch (position) {
			case 0:
				holder.medal.setBackgroundResource(R.drawable.number1);
				break;
			case 1:
				holder.medal.setBackgroundResource(R.drawable.number2);
				break;
			case 2:
				holder.medal.setBackgroundResource(R.drawable.number3);
				break;
			default:
				holder.medal.setVisibility(View.GONE);
				holder.ranking.setVisibility(View.VISIBLE);
				holder.ranking.setText(String.valueOf(position + 1));
				break;
			}
			// The default picture is set first because converted views are reused, so a row with
			// no picture URL would otherwise keep the previous row's picture.
			holder.userimg.setImageResource(R.drawable.user_default1);
			if (learnChart.getUserpicurl() != null) {
				mImageLoad.loadImage(learnChart.getUserpicurl(),
						holder.userimg, new ImageLoader.OnLoadListener() {
							
							@Override
							public void onLoad(Bitmap bitmap, View targetView) {
								if (bitmap != null) {
									((ImageView) targetView).setImageBitmap(BitmapUtil
											.getRoundBitmap(bitmap));
								}
							}
						});
			}
			
			holder.sroce.setText(String.valueOf(learnChart.getScore()));
			if (learnChart.getNick()!=null) {
				holder.username.setText(learnChart.getNick());
			} else {
				holder.username.setText("");
			}
			// An islove value of 1 marks an entry the viewer has already liked, drawn with the
			// pressed image.
			if (learnChart.getIslove() == 1) {
				holder.love.setBackgroundResource(R.drawable.great_pressed);
			} else {
				holder.love.setBackgroundResource(R.drawable.great);
			}
			
			// The listener is set again on each bind so it captures this row's current Rank and
			// position, not those of the row the view was recycled from.
			holder.love.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An already liked entry gets a toast and no request.
					if (learnChart.getIslove() == 1) {
						CommonUtils.showToast(VocabularyRankingActivity.this,
								getString(R.string.love_repeat));
						
					} else {
						new LoveTask(position).execute();
					}
					
				}
			});
			
			return convertView;
		}
		
	}
	
	/** pk 邀请的轮询 **/
	private class GetPkStateTask extends
	AsyncTask<GetPkStateParam, Void, GetPkStateResult> {
		/**
		 * Each poll task holds its own accessor and the pkid, so a follow-up poll is built from
		 * the same pkid.
		 */
		JSONAccessor mAccessor = new JSONAccessor(
				VocabularyRankingActivity.this, 1);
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
			return mAccessor.execute("http://wordapp.example/Api/Match/GetPkState", param,
					GetPkStateResult.class);
		}
		
		@Override
		protected void onPostExecute(GetPkStateResult result) {
			// A result arriving after the activity is destroyed is dropped, which also ends the
			// poll chain.
			if (isDestroyed()) {
				return;
			}
			if (result != null && result.getCode() == 1) {
				// While Constants.PK_STATE is true, a successful reply is ignored and no further
				// poll is scheduled.
				if (!Constants.PK_STATE) {
					// State 1 stops the countdown, opens PkingActivity with the same pkid and
					// closes the wait dialog.
					if (result.getState() == 1) {
						
						if (mTimer != null) {
							mTimer.cancel();
							mTask.cancel();
						}
						Intent intent = new Intent(
								VocabularyRankingActivity.this,
								PkingActivity.class);
						intent.putExtra("pkid", pkid);
						startActivity(intent);
						mIsGettIng = false;
						mProgressDialog.dismiss();
						
						if (mTimer != null) {
							mTimer.cancel();
							mTask.cancel();
						}
						
					} else if (result.getState() == 2) {
					
						if (mTimer != null) {
							mTimer.cancel();
							mTask.cancel();
						}
						CommonUtils.showToast(VocabularyRankingActivity.this,
								getString(R.string.invite_refuse)); // 邀请被拒绝
						mProgressDialog.dismiss();
						mIsGettIng = false;
					} else {
						// Any other state keeps polling every 5 s while the wait lasts; the
						// Handler is made in onPostExecute, so it posts to the UI thread's looper.
						if (mIsGettIng) {
							// 请继续轮询
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									new GetPkStateTask(pkid).execute();
								}
							}, 5000);
						} else { // 用户等待时间已经过期；
							CommonUtils.showToast(VocabularyRankingActivity.this,
									getString(R.string.invite_disargee));
							if (mTimer != null) {
								mTimer.cancel();
								mTask.cancel();
							}
							mProgressDialog.dismiss();
						}
					}
				}
			} else {
				// A null reply or a code other than 1 is retried after 1 s, but only while still
				// waiting and PK_STATE is false.
				if (mIsGettIng && !Constants.PK_STATE) {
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
	
	/** 点赞 **/
	private class LoveTask extends AsyncTask<LoveParam, Void, BaseResult> {
		JSONAccessor mAccessor = new JSONAccessor(
				VocabularyRankingActivity.this, 1);
		int position;
		
		LoveTask(int position) {
			this.position = position;
		}
		
		@Override
		protected BaseResult doInBackground(LoveParam... params) {
			LoveParam param = new LoveParam();
			param.setAction("love");
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());
			param.setFriendid(mDatas.get(position).getUserid());
			param.setScore(mDatas.get(position).getScore());
			BaseResult result = mAccessor.execute("http://wordapp.example/Api/Common/love", param,
					BaseResult.class);
			return result;
		}
		
		@Override
		protected void onPostExecute(BaseResult result) {
			if (result != null) {
				if (result.getCode() == 1) {
					// The flag is changed only locally, so the button redraws as pressed and a
					// second tap gives the repeat toast without a reload.
					mDatas.get(position).setIslove(1);
					mChartAdapter.notifyDataSetChanged();
					CommonUtils.showToast(VocabularyRankingActivity.this,
							getString(R.string.love_success));
				} else {
					CommonUtils.showToast(VocabularyRankingActivity.this,
							result.getMessage());
				}
			} else {
				CommonUtils.showToast(VocabularyRankingActivity.this,
						getString(R.string.net_error));
			}
		}
		
	}
	
	/**
	 * Caches a row's child views in the row's tag so rebinding skips findViewById.
	 */
	class ViewHolder {
		ImageView medal;
		TextView ranking;
		ImageView userimg;
		TextView username;
		TextView sroce;
		ImageView love;
	}
	
	private class VocabularyRankingTask extends
	AsyncTask<VocabularyRankParam, Void, VocabularyRankResult> {
		JSONAccessor accessor = new JSONAccessor(
				VocabularyRankingActivity.this, 1);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		@Override
		protected VocabularyRankResult doInBackground(
				VocabularyRankParam... params) {
			VocabularyRankParam param = new VocabularyRankParam();
			param.setAction("VocabularyRank");
			param.setDegree(mDegree);
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());
			VocabularyRankResult result = accessor.execute("http://wordapp.example/Api/Vocabulary/VocabularyRank",
					param, VocabularyRankResult.class);
			return result;
		}
		
		@Override
		protected void onPostExecute(VocabularyRankResult result) {
			super.onPostExecute(result);
			// The refresh header is closed before the result is checked, so it also closes on
			// errors.
			mListView.onRefreshComplete();
			if (result != null) {
				if (result.getCode() == 1) {
					
					// A successful reply with no list keeps the rows already shown.
					if (result.getRankList() != null) {
						mDatas.clear();
						mDatas.addAll(result.getRankList());
						mChartAdapter.notifyDataSetChanged();
					}
					
				} else {
					// A failure shows the server's message or a network error; mDatas is left as
					// it was.
					CommonUtils.showToast(VocabularyRankingActivity.this,
							result.getMessage());
				}
			} else {
				CommonUtils.showToast(VocabularyRankingActivity.this,
						getString(R.string.net_error));
			}
		}
		
	}
	
}
