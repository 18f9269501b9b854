/*
 * Hosts three bottom tabs, keeping one fragment per tab: a switch hides the current fragment and
 * either shows the target or adds it the first time. The starting tab comes from the "item" intent
 * extra, is overridden by saved state, and is passed to switchModule with 0 as the previous id. On
 * start, each score record stored in LocalScoreCommitDao is sent by its own UpdateScoreTask, and
 * records the server accepts are deleted. Pressing back twice within 2 seconds ends the
 * application.
 */
package com.telrilio.vocabulary.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.data.LocalScoreCommit;
import com.telrilio.vocabulary.db.dao.LocalScoreCommitDao;
import com.telrilio.vocabulary.net.data.GetExamQuestionResult;
import com.telrilio.vocabulary.net.data.UpadateThrouthParam;

import java.sql.SQLException;
import java.util.List;

/**
 * 首页Activity
 */
public class HomeActivity extends BaseActivity {
	/**
	 * Starts at 0, so the first back press always shows the warning.
	 */
	private long mExitTime;

	private TextView mTabHomeTv;
	private TextView mTabRankTv;
	private TextView mTabMoreTv;

	private FragmentManager mFragmentManager;

	// 当前fragment的tag
	private String mCurrentfragmentTag;
	
	private int mSelectedItem;
	
	private LocalScoreCommitDao mLocalScoreCommitDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		getIntentDate();
		if (savedInstanceState != null) {
			// The saved tab takes precedence over the intent extra when the activity is recreated.
			mSelectedItem = savedInstanceState.getInt("item", mSelectedItem);
		}
		findViews();
		addListener();
		// Resource ids are never 0, so this first call always passes the equal-id guard in
		// switchModule.
		switchModule(mSelectedItem, 0);
		commitLocalScore();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("item", mSelectedItem);
	}

	private void getIntentDate() {
		mSelectedItem = getIntent().getIntExtra("item", R.id.tv_tab_home);
		try {
			mLocalScoreCommitDao = new LocalScoreCommitDao(VocabularyApplication.mDataBaseHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private  void findViews(){
		mFragmentManager = getSupportFragmentManager();
		mTabHomeTv = (TextView) findViewById(R.id.tv_tab_home);
		mTabRankTv = (TextView) findViewById(R.id.tv_tab_rank);
		mTabMoreTv = (TextView) findViewById(R.id.tv_tab_more);
	}
	
	private void addListener() {
		TabSelectListener tabSelectListener = new TabSelectListener();
		mTabHomeTv.setOnClickListener(tabSelectListener);
		mTabRankTv.setOnClickListener(tabSelectListener);
		mTabMoreTv.setOnClickListener(tabSelectListener);
	}
	private void commitLocalScore(){
		try {
			List<LocalScoreCommit> list = mLocalScoreCommitDao.queryForAll();
			for(LocalScoreCommit localScoreCommit:list){
				// One task per record; each task reports its own record's data id back for
				// deletion.
				new UpdateScoreTask().execute(localScoreCommit);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 菜单切换
	 */
	public void switchModule(int moudleId, int preMoudleId) {
		if (moudleId == preMoudleId)
			return;
		String frontTag = "fragment" + moudleId;
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		/* 隐藏当前fragment */
		Fragment currentFragment = mFragmentManager.findFragmentByTag(mCurrentfragmentTag);
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}
		/* fragment已经实例化则show,没有实例化则add */
		Fragment frontFragment = mFragmentManager.findFragmentByTag(frontTag);
		if (frontFragment != null) {
			transaction.show(frontFragment);
		}else {
			// Only the three tab ids produce a fragment; any other id leaves makeFragment
			// returning null.
			frontFragment = makeFragment(moudleId);
			transaction.add(R.id.fl_fragment, frontFragment,frontTag);
		}
		mCurrentfragmentTag = frontTag;
		mSelectedItem = moudleId;
		// The commit runs asynchronously, but the tab highlighting below is updated at once.
		transaction.commit();
		setSelecteModule(moudleId);
	}

	private Fragment makeFragment(int itemId) {
		Fragment fragment = null;
		switch (itemId) {
		case R.id.tv_tab_home:
			fragment = new HomeFragment();
			break;
		case R.id.tv_tab_rank:
			fragment = new RankFragment();
			break;
		case R.id.tv_tab_more:
			fragment = new MoreFragment();
			break;
		default:
			break;
		}
		return fragment;
	}

	/** 对应的item设为选中状态 */
	private void setSelecteModule(int itemId) {
		switch (itemId) {
		case R.id.tv_tab_home:
			mTabHomeTv.setSelected(true);
			mTabRankTv.setSelected(false);
			mTabMoreTv.setSelected(false);
			break;
		case R.id.tv_tab_rank:
			mTabHomeTv.setSelected(false);
			mTabRankTv.setSelected(true);
			mTabMoreTv.setSelected(false);
			break;
		case R.id.tv_tab_more:
			mTabHomeTv.setSelected(false);
			mTabRankTv.setSelected(false);
			mTabMoreTv.setSelected(true);
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// If a press comes at time t and the next at t+1500, the gap is 1500 ms and the
		// application finishes. A press at t+2500 warns again and resets the clock.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			mExitTime = System.currentTimeMillis();
			Toast.makeText(this, R.string.warn_exit_msg, Toast.LENGTH_SHORT).show();
		} else {
			mApplication.finish();
		}
	}

	class TabSelectListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_tab_home:
				if (R.id.tv_tab_home != mSelectedItem) {
					switchModule(R.id.tv_tab_home, mSelectedItem );
					// The home tab asynchronously pops the entire back stack. The other tabs use
					// popBackStackImmediate(null, 0), which synchronously pops only the top entry.
					// Both pops run after switchModule has committed its transaction.
					mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
				break;
			case R.id.tv_tab_rank:
				if (R.id.tv_tab_rank != mSelectedItem ) {
					switchModule(R.id.tv_tab_rank, mSelectedItem );
					mFragmentManager.popBackStackImmediate(null, 0);

				}
				break;
			case R.id.tv_tab_more:
				if (R.id.tv_tab_more != mSelectedItem ) {
					switchModule(R.id.tv_tab_more, mSelectedItem );
					mFragmentManager.popBackStackImmediate(null, 0);

				}
				break;
			default:
				break;
			}

		}

	}
	private class UpdateScoreTask extends AsyncTask<LocalScoreCommit, Void, Integer>{

		@Override
		protected Integer doInBackground(LocalScoreCommit... params) {
			JSONAccessor accessor = new JSONAccessor(HomeActivity.this, 1);
			UpadateThrouthParam param = new UpadateThrouthParam();
			param.setAction("ThrouthResult");
			// Field names differ between the record and the request: levelscore comes from
			// getScore, passnum from getLevel and score from getThrouthscore.
			param.setClassifyid(params[0].getClassifyid());
			param.setLevelscore(params[0].getScore());
			param.setPassnum(params[0].getLevel());
			param.setScore(params[0].getThrouthscore());
			param.setUserid(params[0].getUserid());
			GetExamQuestionResult result = accessor.execute("http://app.example/Api/Throuth/ThrouthResult", param, GetExamQuestionResult.class);
			if(result !=null && result.getCode()==1){
				// The data id is returned as the key for deletion, and -1 marks failure. A record
				// whose data id is itself -1 would therefore never be deleted.
				return params[0].getDataid();
			}else{
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the DAO delete happens there. A failed
			// upload keeps its row, and it is sent again the next time this activity is created.
			if(result !=-1){
				try {
					mLocalScoreCommitDao.deleteById(result);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
