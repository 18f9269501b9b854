/*
 * Shows the result of a level attempt. The points earned, five per right answer, stamp onto the
 * screen with sounds and then count up into the running total, and every answered word is listed
 * with the wrong ones first. onCreate reads the attempt from the intent and the shared question
 * list in VocabularyApplication. initiew then binds the list, starts UpdateScoreTask to report the
 * score, and starts the chain initAnim, then playVideo, then the timed count-up. If the report
 * gets no response, the score is saved to the local database instead.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.cyterel.lib.listview.PullToRefreshBase;
import com.cyterel.lib.listview.PullToRefreshListView;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.data.ExamQuestion;
import com.telrilio.vocabulary.data.LocalScoreCommit;
import com.telrilio.vocabulary.data.Rank;
import com.telrilio.vocabulary.db.dao.LocalScoreCommitDao;
import com.telrilio.vocabulary.net.data.BaseResult;
import com.telrilio.vocabulary.net.data.GetExamQuestionResult;
import com.telrilio.vocabulary.net.data.RankResult;
import com.telrilio.vocabulary.net.data.ThrouthLevelRankParam;
import com.telrilio.vocabulary.net.data.UpadateThrouthParam;
import com.telrilio.vocabulary.util.CacheImageLoader;
import com.telrilio.vocabulary.util.CommonUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ThrouthFailActivity extends BaseActivity {

	private ImageView mBack;// 返回按钮
	private RelativeLayout mResultRl;
	private TextView mScroeTv; // 获得积分
	/**
	 * Number of right answers passed in by the caller; every score in this screen is derived from
	 * it.
	 */
	private int mRightCount; // 正确数
	private int mTotalcount; // 总题目数量
	private TextView mNextMatchTv; // 进入下级关卡
	private PullToRefreshListView mListView;
	private int mClassifyid;
	/**
	 * Level number received from the caller. It is forwarded unchanged to the next screen, but the
	 * upload and the local record use mPassnum - 1.
	 */
	private int mPassnum;
	private int mTotallevel;
	/**
	 * Starts as the points for this level and is used up one per timer tick during the count-up.
	 * Reaching below zero is what stops the timer.
	 */
	private int mLevelScore; // 关卡积分
	/**
	 * Starts from the user's stored total and grows one per tick, so the displayed number climbs
	 * from the old total to the old total plus the level points.
	 */
	private int mAllScore; // 所有积分
	private String mTiltleStr; // 标题字符串
	private ChartAdapter mChartAdapter;
	private ProgressDialog mProgressDialog;
	private CacheImageLoader mImageLoad;
	private LocalScoreCommitDao mLocalScoreCommitDao;
	private ImageView mSealScore;
	private MediaPlayer mp;
	/**
	 * The list shown below the score, holding this activity's own reordering of the shared
	 * question list.
	 */
	private List<ExamQuestion> mExamQuestions = new ArrayList<ExamQuestion>();
	private boolean islocal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.through_fail_layout);
		findViews();
		mImageLoad = new CacheImageLoader(ThrouthFailActivity.this);
		mRightCount = getIntent().getIntExtra("rightcount", 0);
		mTotalcount = getIntent().getIntExtra("totalcount", 0);
		mClassifyid = getIntent().getIntExtra("classifyid", 0);
		mPassnum = getIntent().getIntExtra("passnum", 0);
		mTotallevel = getIntent().getIntExtra("totallevel", 0);
		mTiltleStr = getIntent().getStringExtra("nexttitle");
		islocal = getIntent().getBooleanExtra("islocal", false);
		// Two passes over the shared list put wrong answers first and right ones after, each group
		// keeping its original order. With answers R W R W the list becomes W W R R. When the
		// shared list is null, the list stays empty and the adapter shows nothing.
		if (mExamQuestions != null
				&& VocabularyApplication.mExamQuestions != null) {
			for (int i = 0; i < VocabularyApplication.mExamQuestions.size(); i++) {
				if (!VocabularyApplication.mExamQuestions.get(i).isIsright()) {
					mExamQuestions.add(VocabularyApplication.mExamQuestions
							.get(i));
				}
			}
			for (int i = 0; i < VocabularyApplication.mExamQuestions.size(); i++) {
				if (VocabularyApplication.mExamQuestions.get(i).isIsright()) {
					mExamQuestions.add(VocabularyApplication.mExamQuestions
							.get(i));
				}
			}
		}
		// A missing "totalcount" extra reads as 0 and is replaced with 20.
		if (mTotalcount == 0) {
			mTotalcount = 20;
		}
		// Example: 12 right answers give 60 level points.
		mLevelScore = mRightCount * 5;
		// mUserInfo must already be set. It is read here and again when the score is uploaded.
		mAllScore = VocabularyApplication.mUserInfo.getThrouth_score();
		mRankDatas = new ArrayList<Rank>();
		mProgressDialog = new ProgressDialog(ThrouthFailActivity.this);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.wating));
		mProgressDialog.setCanceledOnTouchOutside(false);
		// The dialog can be dismissed with back, but not by touching outside it. Here it is only
		// created; RankTask dismisses it.
		mProgressDialog.setCancelable(true);
		addListener();
		// 初始化数据
		initiew();
	}

	/**
	 * Plays the seal sound. When that sound completes, its player is stopped and released, and a
	 * second player plays the applause sound. The error listener releases the failing player and
	 * returns false.
	 */
	private void playVideo() {
		try {
			mp = new MediaPlayer();
			mp = MediaPlayer.create(ThrouthFailActivity.this, R.raw.seal);
			mp.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} // 准备播放
		mp.start(); // 开始播放

		mp.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp != null) {
					mp.stop();
					mp.release();
					mp = null;
				}
				try {
					mp = new MediaPlayer();
					mp = MediaPlayer
							.create(ThrouthFailActivity.this,
									R.raw.applaud);
					mp.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} // 准备播放
				mp.start(); // 开始播放
			}
		});
		mp.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					mp.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initiew() {
		// The first text shown is the level points alone, such as "60". The count-up later
		// replaces it with the running total.
		mScroeTv.setText(String.valueOf(mRightCount * 5));
		mChartAdapter = new ChartAdapter();
		// Pull-to-refresh is turned off, so the view acts as a plain list.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setAdapter(mChartAdapter);
		try {
			// The DAO is needed only by UpdateScoreTask, on the path where the upload returns no
			// result.
			mLocalScoreCommitDao = new LocalScoreCommitDao(
					VocabularyApplication.mDataBaseHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// 上传更新的数据
		new UpdateScoreTask().execute();
		initAnim();
	}

	private void initAnim() {
		// 1.设置一个人ScaleAnimation的实例
		ScaleAnimation myscaleAnimation = new ScaleAnimation(1.5f, 1f, 1.5f,
				1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(
				2);// 此方法为缩小动画的插入帧为加速时间插入器
		myscaleAnimation.setInterpolator(accelerateInterpolator);// 设定myscaleAnimation通过微加速时间插入器插入动画帧
		myscaleAnimation.setDuration(500);
		myscaleAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The seal sound starts at the moment the stamp lands. One second later the
				// count-up begins.
				playVideo();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Timer callbacks run on a background thread, so each tick posts its view
						// update back with runOnUiThread. Ticks come every 30 ms. With 60 level
						// points, tick 60 shows old total + 60. Tick 61 drops mLevelScore to -1
						// and cancels the timer, about 1.8 s in all. The extra increment on that
						// last tick is never displayed.
						final Timer timer = new Timer();
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mLevelScore--;
										mAllScore++;
										if (mLevelScore >= 0) {
											mScroeTv.setText(String
													.valueOf(mAllScore));
										} else {
											timer.cancel();
										}
									}
								});
							}
						};
						timer.schedule(task, 0, 30);
					}
				}, 1000);
			}
		});
		// The score stamps in, then the seal sounds and the score counts up.
		mScroeTv.startAnimation(myscaleAnimation);
	}

	private void addListener() {
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Tapping the result panel hides it and shows the next-level button. The button is
		// reachable only after this tap.
		mResultRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mResultRl.setVisibility(View.GONE);
				mNextMatchTv.setVisibility(View.VISIBLE);
			}
		});
		mNextMatchTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Passes on the same level data this screen received and closes this screen, so
				// back does not return here.
				Intent mIntent = new Intent(ThrouthFailActivity.this,
						ThrouthChartDetailActivity.class);
				mIntent.putExtra("passnum", mPassnum);
				mIntent.putExtra("classifyid", mClassifyid);
				mIntent.putExtra("totallevel", mTotallevel);
				mIntent.putExtra("nexttitle", mTiltleStr);
				mIntent.putExtra("islocal", islocal);
				startActivity(mIntent);
				finish();
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ThrouthFailActivity.this,
						WebViewActivity.class);
				// The click position is treated as one ahead of the adapter index. The first word
				// arrives as position 1 and reads index 0. With an empty list, the web view opens
				// without a "word" extra.
				if (mExamQuestions != null && mExamQuestions.size() != 0) {
					intent.putExtra("word", mExamQuestions.get(position - 1)
							.getWord());
				}
				startActivity(intent);
			}
		});
	}

	private void findViews() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		mResultRl = (RelativeLayout) findViewById(R.id.rl_result);
		mScroeTv = (TextView) findViewById(R.id.tv_score);
		mNextMatchTv = (TextView) findViewById(R.id.tv_next_match);
		mListView = (PullToRefreshListView) findViewById(R.id.error_listview);
	}

	/**
	 * Binds each ExamQuestion to a row showing a true or false mark, the word, and the meaning
	 * taken from the translation the right option points to.
	 */
	private class ChartAdapter extends BaseAdapter {
		/**
		 * A single holder field is shared across getView calls. It is reassigned on every call
		 * before use.
		 */
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return mExamQuestions == null ? 0 : mExamQuestions.size();
		}

		@Override
		public ExamQuestion getItem(int position) {
			return mExamQuestions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.through_success_item, parent, false);
				holder.mTfTv = (ImageView) convertView
						.findViewById(R.id.iv_true_or_false);
				holder.mWordTv = (TextView) convertView
						.findViewById(R.id.tv_word);
				holder.mWordMeanTv = (TextView) convertView
						.findViewById(R.id.tv_word_mean);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ExamQuestion examQuestion = mExamQuestions.get(position);
			if (examQuestion != null) {
				if (examQuestion.isIsright()) {
					holder.mTfTv
							.setBackgroundResource(R.drawable.word_through_result_true_back);
				} else {
					holder.mTfTv
							.setBackgroundResource(R.drawable.word_through_result_flase_back);
				}
				if (TextUtils.isEmpty(examQuestion.getWord())) {
					holder.mWordTv.setText("");
				} else {
					holder.mWordTv.setText(examQuestion.getWord());
				}
				// Right options 0, 1 and 2 select translations a, b and c. For any other value, or
				// an empty translation, the meaning view keeps whatever a recycled row last
				// showed.
				if (examQuestion.getRightoption() == 0) {
					if (!TextUtils.isEmpty(examQuestion.getTranslatea())) {
						holder.mWordMeanTv.setText(examQuestion.getTranslatea());
					}
				} else if (examQuestion.getRightoption() == 1) {
					if (!TextUtils.isEmpty(examQuestion.getTranslateb())) {
						holder.mWordMeanTv.setText(examQuestion.getTranslateb());
					}
				} else if (examQuestion.getRightoption() == 2) {
					if (!TextUtils.isEmpty(examQuestion.getTranslatec())) {
						holder.mWordMeanTv.setText(examQuestion.getTranslatec());
					}
				}
			}
			return convertView;
		}
	}

	/**
	 * 成绩上传任务
	 * 
	 * 
	 */
	private class UpdateScoreTask extends
			AsyncTask<UpadateThrouthParam, Void, BaseResult> {
		/**
		 * Sends this attempt to the server. The level score is right answers times five, the score
		 * is the right-answer count, and the pass number is one less than received. The return
		 * type narrows BaseResult to GetExamQuestionResult.
		 */
		@Override
		protected GetExamQuestionResult doInBackground(
				UpadateThrouthParam... params) {
			JSONAccessor accessor = new JSONAccessor(ThrouthFailActivity.this,
					1);
			UpadateThrouthParam param = new UpadateThrouthParam();
			param.setAction("ThrouthResult");
			param.setClassifyid(mClassifyid);
			param.setLevelscore(mRightCount * 5);
			param.setPassnum(mPassnum - 1);
			param.setScore(mRightCount);
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());
			GetExamQuestionResult result = accessor.execute(
					"http://service.example/Api/Throuth/ThrouthResult", param,
					GetExamQuestionResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			// On code 1, the cached total grows by mRightCount, the raw right-answer count, not
			// the five-times level score. A response with any other code changes nothing.
			if (result != null && result.getCode() == 1) {
				VocabularyApplication.mUserInfo
						.setThrouth_score(VocabularyApplication.mUserInfo
								.getThrouth_score() + mRightCount);
			} else if (result == null) {
				SharedPreferences mPrefs = getSharedPreferences("PrefsFile",
						Context.MODE_PRIVATE);
				int userid = mPrefs.getInt("PREF_KEY_USERID", -1);
				LocalScoreCommit mLocalScoreCommit = new LocalScoreCommit();
				mLocalScoreCommit.setClassifyid(mClassifyid);
				mLocalScoreCommit.setScore(mRightCount * 5);
				mLocalScoreCommit.setLevel(mPassnum - 1);
				mLocalScoreCommit.setThrouthscore(mRightCount);
				mLocalScoreCommit.setUserid(userid);
				try {
					mLocalScoreCommitDao.addLocalScoreCommit(mLocalScoreCommit);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Filled only by RankTask with at most three entries. The adapter never reads it.
	 */
	private List<Rank> mRankDatas;

	/**
	 * 关卡果排行榜
	 * 
	 * 
	 */
	private class RankTask extends
			AsyncTask<ThrouthLevelRankParam, Void, RankResult> {
		/**
		 * Requests the rank list for this level. On success it keeps the first three entries;
		 * otherwise it shows an error toast. In both cases the waiting dialog is dismissed first.
		 */
		JSONAccessor accessor = new JSONAccessor(ThrouthFailActivity.this,
				1);

		@Override
		protected RankResult doInBackground(ThrouthLevelRankParam... params) {
			ThrouthLevelRankParam param = new ThrouthLevelRankParam();
			param.setAction("ThrouthLevelRank");
			param.setClassifyid(mClassifyid);
			param.setPassnum(mPassnum);
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());
			RankResult result = accessor.execute(
					"http://service.example/Api/Throuth/ThrouthLevelRank",
					param, RankResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(RankResult result) {
			super.onPostExecute(result); 
			mProgressDialog.dismiss();
			if (result != null && result.getCode() == 1) {
				if (result.getRankList() != null) {
					mRankDatas.clear();
					// A list of five entries keeps entries 0 to 2. A list of three or fewer is
					// copied whole.
					if (result.getRankList().size() > 3) {
						mRankDatas.addAll(result.getRankList().subList(0, 3));
					} else {
						mRankDatas.addAll(result.getRankList());
					}
					mChartAdapter.notifyDataSetChanged();
				}
			} else {
				CommonUtils
						.showToast(ThrouthFailActivity.this,
								getString(R.string.rank_data_error));
			}
		}
	}

	/**
	 * Row view references. ChartAdapter fills only the last three fields.
	 */
	class ViewHolder {
		TextView ranking;
		ImageView userimg;
		TextView username;
		TextView level;
		TextView sroce;
		private ImageView mTfTv;
		private TextView mWordTv;
		private TextView mWordMeanTv;
	}

}
