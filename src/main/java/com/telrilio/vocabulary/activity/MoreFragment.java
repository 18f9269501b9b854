/*
 * Shows a settings tab inside HomeActivity whose rows open other activities, switch sound on or
 * off, and show or clear locally cached data. onInitView inflates the layout, binds the views,
 * opens the DAOs over the shared database helper, registers a receiver for the "INTENT_ACTION_PK"
 * broadcast and fills the pending-message badge. Each onResume then refreshes the cache-size and
 * classify-count labels. Cache size is measured on a worker thread and handed back through a
 * Handler. Clearing the cache deletes three local tables and the file cache on another worker
 * thread. The receiver, registered on the host activity, is removed in onDestroy.
 */
package com.telrilio.vocabulary.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.common.Constants;
import com.telrilio.vocabulary.db.dao.LocalClassifyDao;
import com.telrilio.vocabulary.db.dao.LocalLevelDao;
import com.telrilio.vocabulary.db.dao.LocalScoreCommitDao;
import com.telrilio.vocabulary.db.dao.PkNotifyDao;
import com.telrilio.vocabulary.util.CommonUtils;

import java.sql.SQLException;

public class MoreFragment extends BaseFragment {

	private RelativeLayout mSelfCenter, mBgMusic, mAddFriends, mInfomation,mAboutus,
			mVersionUpadate,setting_suggest;
	private HomeActivity mMainActivity;
	private FrameLayout mFrameLayoutM;
	private TextView mSelfMessageNum;
	private TextView cachecount, cachelistcount;
	private RelativeLayout mLocalClassify, mLocalCachaClear;
	private ProgressDialog mProgressDialog;
	/**
	 * Count of pending PK notifications shown in the badge; setNum recomputes it and a click on
	 * the infomation row zeroes it.
	 */
	private int mPKNum = 0;
	private GetReceiver mGetReceiver;
	public PkNotifyDao mPkNotifydao;
	// 点赞数量
	private int mLoveNum = 0;
	private int mHasMusic;

	private ToggleButton mMusicBox;

	private LocalClassifyDao mClassifyDao;
	private LocalLevelDao mLocalLevelDao;
	private LocalScoreCommitDao mLocalScoreCommitDao;
	
	@Override
	public void onAttach(Activity activity) {
		// Kept as HomeActivity; the cast throws ClassCastException if the fragment is attached to
		// any other activity type.
		mMainActivity = (HomeActivity) getActivity();
		super.onAttach(activity);
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.more_layout, null);

		initDialog();
		findViews(view);

		// The DAOs must exist before setNum runs, because setNum queries mPkNotifydao; if one
		// constructor throws, the DAOs after it stay null.
		try {
			mPkNotifydao = new PkNotifyDao(
					VocabularyApplication.mDataBaseHelper);
			mClassifyDao = new LocalClassifyDao(
					VocabularyApplication.mDataBaseHelper);
			mLocalScoreCommitDao = new LocalScoreCommitDao(
					VocabularyApplication.mDataBaseHelper);
			mLocalLevelDao = new LocalLevelDao(VocabularyApplication.mDataBaseHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		registerReceiver();
		setNum();

		addListeners();

		return view;
	}

	@Override
	public void onResume() {
		// Starts the asynchronous cache-size refresh, while the classify count below is queried
		// synchronously on the calling thread.
		getMyCachaSize();
		int classifyCount = 0;
		try {
			classifyCount = mClassifyDao.queryForAll().size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// If the query throws, classifyCount stays 0 and the label shows "0个分类".
		cachelistcount.setText(classifyCount + "个分类");
		super.onResume();
	}

	/**
	 * 得到缓存的大小
	 */
	private void getMyCachaSize() {
		new Thread() {
			public void run() {
				Message message = handler.obtainMessage(1);
				Long size = CommonUtils.getCacheSize();
				// Converts bytes to megabytes with two decimals: 3145728 bytes / 1024 / 1024 =
				// 3.00, shown as "3.00M". The decimal separator follows the default locale.
				String result = String.format("%.2f", ((size / 1024f) / 1024f));
				message.obj = result + "M";
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so the worker thread's message
	 * updates cachecount there; every message, whatever its what, is treated as cache-size text.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			cachecount.setText("" + msg.obj);
			super.dispatchMessage(msg);
		}
	};

	/**
	 * initial Dialog
	 */
	private void initDialog() {
		mProgressDialog = new ProgressDialog(mMainActivity);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.wating));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
	}

	private void findViews(View v) {
		mSelfCenter = (RelativeLayout) v
				.findViewById(R.id.setting_selfcenter);
		mBgMusic = (RelativeLayout) v.findViewById(R.id.setting_bg_music);
		mAddFriends = (RelativeLayout) v
				.findViewById(R.id.setting_add_friends);
		mAboutus = (RelativeLayout) v
				.findViewById(R.id.setting_about_us);
		mVersionUpadate = (RelativeLayout) v
				.findViewById(R.id.setting_version_update);
		setting_suggest = (RelativeLayout) v
				.findViewById(R.id.setting_suggest);
		mInfomation = (RelativeLayout) v.findViewById(R.id.infomation_layout);
		mLocalClassify = (RelativeLayout)v.findViewById(R.id.setting_listcache);
		mLocalCachaClear = (RelativeLayout)v.findViewById(R.id.setting_cleancache);
		mFrameLayoutM = (FrameLayout) v
				.findViewById(R.id.selfcenter_framelayout_message);
		mSelfMessageNum = (TextView) v.findViewById(R.id.self_message_num);
		mMusicBox = (ToggleButton) v.findViewById(R.id.music_box);
		cachecount = (TextView) v.findViewById(R.id.cachecount);
		cachelistcount = (TextView) v.findViewById(R.id.cachelistcount);
	}

	/**
	 * 添加监听
	 */
	private void addListeners() {
		// The initial state is set from the static MUSIC_STATE before the listener is attached, so
		// restoring it does not trigger a preference write.
		mMusicBox.setChecked(Constants.MUSIC_STATE);
		mMusicBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.e("check", isChecked + "");
				Constants.MUSIC_STATE = isChecked;
				Constants.BG_STATE = isChecked;
				SharedPreferences sp = mMainActivity.getSharedPreferences("music", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				// The stored flag is 1 for music on and 0 for off, as the screens that play sounds
				// read it. MUSIC_STATE and BG_STATE always change together.
				if (isChecked) {
					edit.putInt("check", 1);
					edit.commit();
				} else {
					edit.putInt("check", 0);
					edit.commit();
				}
			}
		});

		SettingItemClickListener listener = new SettingItemClickListener();
		mSelfCenter.setOnClickListener(listener);
		mBgMusic.setOnClickListener(listener);
		mAddFriends.setOnClickListener(listener);
		mAboutus.setOnClickListener(listener);
		mVersionUpadate.setOnClickListener(listener);
		setting_suggest.setOnClickListener(listener);
		mInfomation.setOnClickListener(listener);
		mLocalClassify.setOnClickListener(listener);
		mLocalCachaClear.setOnClickListener(listener);
		
	}

	/**
	 * 注册接收者
	 */
	private void registerReceiver() {
		mGetReceiver = new GetReceiver();
		IntentFilter in = new IntentFilter();
		// Only broadcasts with this exact action string refresh the badge.
		in.addAction("INTENT_ACTION_PK");
		mMainActivity.registerReceiver(mGetReceiver, in);
	}

	/**
	 * 设置数量的方法
	 */
	private void setNum() {
		// 设置消息消息条数
		try {
			// If the query throws, mPKNum keeps its previous value, so the badge shows the last
			// known count.
			mPKNum = mPkNotifydao.getPushByType(1).size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// With a count of zero the whole badge frame is hidden rather than showing "0".
		if (mPKNum == 0) {
			mFrameLayoutM.setVisibility(View.GONE);
		} else {
			mFrameLayoutM.setVisibility(View.VISIBLE);
			mSelfMessageNum.setText("" + mPKNum);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the same activity the receiver was registered on in onInitView.
		mMainActivity.unregisterReceiver(mGetReceiver);
	}

	/**
	 * BroadcastReceiver：接收器
	 * 
	 */
	private class GetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 新消息广播
			if ("INTENT_ACTION_PK".equals(intent.getAction())) {
				// Re-queries the DAO, so the badge reflects the stored notifications rather than
				// counting broadcasts.
				setNum();
			}
		}

	}

	class SettingItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Rows are told apart by view id. setting_bg_music and any other unmatched id reach
			// default and do nothing here, since sound is switched through mMusicBox.
			switch (v.getId()) {
			case R.id.setting_selfcenter:
				intent.setClass(mMainActivity, SelfCenterActivity.class);
				startActivity(intent);
				break;
			case R.id.setting_add_friends:
				intent.setClass(mMainActivity, AddFriendsActivity.class);
				startActivity(intent);
				break;
			case R.id.setting_version_update:
				intent.setClass(mMainActivity, VersionUpdateActivity.class);
				startActivity(intent);
				break;
			case R.id.setting_about_us:
				intent.setClass(mMainActivity, AboutUsActivity.class);
				startActivity(intent);
				break;
			case R.id.setting_suggest:
				intent.setClass(mMainActivity, SuggestActivity.class);
				startActivity(intent);
				break;
			case R.id.infomation_layout:
				// Hides the badge and zeroes the count in memory only; the next PK broadcast
				// recomputes it from the DAO.
				mFrameLayoutM.setVisibility(View.GONE);
				mPKNum = 0;
				intent.setClass(mMainActivity, PKInvititionsActivity.class);
				startActivity(intent);
				break;
			case R.id.setting_listcache:
				intent.setClass(mMainActivity, CachaListActivity.class);
				startActivity(intent);
				break;
			case R.id.setting_cleancache:
				new Thread(){
					public void run() {
						// The deletes run in order, so an SQLException from one skips the
						// remaining deletes and the file-cache clean.
						try {
							mClassifyDao.deleteAllLocalClassify();
							mLocalScoreCommitDao.deleteAllLocalScoreCommit();
							mLocalLevelDao.deleteAllLocalLevel();
							CommonUtils.cleanCache(mMainActivity);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					};
				}.start();
				// The labels are reset at once, without waiting for the worker thread, so they
				// show zero even if the clean fails partway.
				cachecount.setText("0.00M");
				cachelistcount.setText("0个分类");
				break;

			default:
				break;
			}
		}
	}

}
