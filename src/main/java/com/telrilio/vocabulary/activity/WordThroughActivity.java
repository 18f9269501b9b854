/*
 * Shows three word-discrimination topics as tabs over a swipeable pager, with one fragment page
 * per topic. The topic list comes from the application-wide VocabularyApplication.mDiscriminates.
 * If its first entry has no title text, a background task fetches the list from the server, stores
 * it back in that shared field and rebuilds the screen. initSelectItem fills the three title views
 * and, through initViews, builds a pager adapter whose pages are ViewPagerFragment instances keyed
 * by each topic's id. Title taps and page swipes are kept in step: a tap moves the pager, and
 * every page change updates the title highlight and the recorded index.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.data.Discriminate;
import com.telrilio.vocabulary.net.data.BaseParam;
import com.telrilio.vocabulary.net.data.RankIdResult;
import com.telrilio.vocabulary.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class WordThroughActivity extends BaseActivity {
	private ImageView mBackIv;// 返回按钮
	private TextView mTitleItemTv1;// topBarTitle1
	private TextView mTitleItemTv2;// topBarTitle2
	private TextView mTitleItemTv3;// topBarTitle3
	private ViewPager mListviewVp;// ViewPager容器
	private FragmentManager mFragmentManager;
	private int itemId;// 当前显示的pager的index
	private List<Discriminate> mDiscriminates;
	private WordThroughPageAdapter mWordThroughPageAdapter;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.word_through_fragment);
		initData();
		initDialog();
		findViews();
		addListeners();
		// Runs after initData, so a complete cached list builds the screen at once. When a fetch
		// was started, its result comes back on the main thread only after onCreate returns, so
		// the views looked up here exist by then.
		doWork();
	}

	/**
	 * 加载预设值
	 */
	private void initData() {
		mDiscriminates = VocabularyApplication.mDiscriminates;
		// The fetch is triggered only by an empty title on the first entry; a null list or a null
		// first entry starts no fetch and leaves the screen unbuilt.
		if (mDiscriminates != null && mDiscriminates.get(0) != null
				&& TextUtils.isEmpty(mDiscriminates.get(0).getDiscriminate())) {
			new DiscriminateTask().execute();
		}
	}

	private void initDialog() {
		// 加载圈圈指示progreaDialog
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.wating));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
	}

	private void findViews() {
		mFragmentManager = getSupportFragmentManager();
		mBackIv = (ImageView) findViewById(R.id.iv_back);
		mListviewVp = (ViewPager) findViewById(R.id.vp_word_through);
		mTitleItemTv1 = (TextView) findViewById(R.id.tv_title_item1);
		mTitleItemTv2 = (TextView) findViewById(R.id.tv_title_item2);
		mTitleItemTv3 = (TextView) findViewById(R.id.tv_title_item3);
		mDiscriminates = VocabularyApplication.mDiscriminates;
	}

	private void addListeners() {
		WordThroughClick wordThroughClick = new WordThroughClick();
		mBackIv.setOnClickListener(wordThroughClick);
		mTitleItemTv1.setOnClickListener(wordThroughClick);
		mTitleItemTv2.setOnClickListener(wordThroughClick);
		mTitleItemTv3.setOnClickListener(wordThroughClick);
		mListviewVp
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// 设置每条顶部按钮状态
						switch (position) {
						case 0:
							mTitleItemTv1.setSelected(false);
							mTitleItemTv2.setSelected(true);
							mTitleItemTv3.setSelected(true);
							itemId = position;
							break;
						case 1:
							mTitleItemTv1.setSelected(true);
							mTitleItemTv2.setSelected(false);
							mTitleItemTv3.setSelected(true);
							itemId = position;
							break;
						case 2:
							mTitleItemTv1.setSelected(true);
							mTitleItemTv2.setSelected(true);
							mTitleItemTv3.setSelected(false);
							itemId = position;
							break;

						default:
							break;
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}

	private void doWork() {
		initSelectItem(mDiscriminates);
	}

	public int getItemId() {
		return itemId;
	}

	private void initViews() {
		mTitleItemTv1.setSelected(false);
		mTitleItemTv2.setSelected(true);
		mTitleItemTv3.setSelected(true);
		// A new adapter is made on every call, so a rebuild after the fetch replaces the pages
		// rather than adding to them.
		mWordThroughPageAdapter = new WordThroughPageAdapter(mFragmentManager);
		// data1
		Bundle args = new Bundle();
		args.putInt("discriminateid", mDiscriminates.get(0).getId());
		mWordThroughPageAdapter.addTab(ViewPagerFragment.class, args);
		// data2
		args = new Bundle();
		args.putInt("discriminateid", mDiscriminates.get(1).getId());
		mWordThroughPageAdapter.addTab(ViewPagerFragment.class, args);

		// data3
		args = new Bundle();
		args.putInt("discriminateid", mDiscriminates.get(2).getId());
		// Only the third page's arguments carry an itemid; the first two pass only their topic id.
		args.putInt("itemid", 2);
		mWordThroughPageAdapter.addTab(ViewPagerFragment.class, args);
		mListviewVp.setAdapter(mWordThroughPageAdapter);
	}

	@SuppressWarnings("deprecation")
	private void initSelectItem(List<Discriminate> mDiscriminates) {
		if (mDiscriminates != null) {
			// The screen is built only for exactly three topics; a list of two or four leaves the
			// titles and the pager empty.
			if (mDiscriminates.size() == 3) {
				if (mDiscriminates.get(0) != null) {
					if (TextUtils.isEmpty(mDiscriminates.get(0)
							.getDiscriminate())) {
						mTitleItemTv1.setText("");
					} else {
						mTitleItemTv1.setText(mDiscriminates.get(0)
								.getDiscriminate());
					}

				}
				if (mDiscriminates.get(1) != null) {
					if (TextUtils.isEmpty(mDiscriminates.get(1)
							.getDiscriminate())) {
						mTitleItemTv2.setText("");
					} else {
						mTitleItemTv2.setText(mDiscriminates.get(1)
								.getDiscriminate());
					}

				}
				if (mDiscriminates.get(2) != null) {
					if (TextUtils.isEmpty(mDiscriminates.get(2)
							.getDiscriminate())) {
						mTitleItemTv3.setText("");
					} else {
						mTitleItemTv3.setText(mDiscriminates.get(2)
								.getDiscriminate());
					}

				}
				initViews();
			}
		}
	}

	class WordThroughPageAdapter extends FragmentPagerAdapter {

		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

		public WordThroughPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			// Called by the pager for a position the fragment manager has not created yet; each
			// page is a new fragment of the tab's class with that tab's arguments.
			return Fragment.instantiate(WordThroughActivity.this,
					info.mClss.getName(), info.mArgs);
		}

		@Override
		public int getCount() {
			// The count is fixed at three, matching the three tabs initViews adds before setting
			// the adapter.
			return 3;
		}

		public void addTab(Class<?> clss, Bundle args) {
			TabInfo info = new TabInfo(clss, args);
			mTabs.add(info);
			notifyDataSetChanged();
		}

		final class TabInfo {
			private final Class<?> mClss;
			private final Bundle mArgs;

			TabInfo(Class<?> aClass, Bundle args) {
				mClss = aClass;
				mArgs = args;
			}
		}

	}

	class WordThroughClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:

				finish();

				break;
			case R.id.tv_title_item1:
				// Moving the pager fires onPageSelected, which updates the title highlights.
				mListviewVp.setCurrentItem(0);
				break;
			case R.id.tv_title_item2:
				mListviewVp.setCurrentItem(1);
				break;
			case R.id.tv_title_item3:
				mListviewVp.setCurrentItem(2);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取辨析列表任务类
	 */
	private class DiscriminateTask extends
			AsyncTask<BaseParam, Void, RankIdResult> {
		JSONAccessor accessor = new JSONAccessor(WordThroughActivity.this, 1);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected RankIdResult doInBackground(BaseParam... params) {
			// The passed params are not used; each run builds its own request with the
			// DiscriminateList action and parses the reply into a RankIdResult.
			BaseParam mBaseParam = new BaseParam();
			mBaseParam.setAction("DiscriminateList");
			RankIdResult rankIdResult = accessor.execute(
					"http://api.example/Api/Common/DiscriminateList",
					mBaseParam, RankIdResult.class);
			return rankIdResult;
		}

		@Override
		protected void onPostExecute(RankIdResult result) {
			super.onPostExecute(result);
			// A null result is reported as a network error; a reply with any code other than 1
			// shows the server's message instead.
			if (result != null) {
				if (result.getCode() == 1) {
					// A code of 1 is treated as success and replaces the shared list, and the
					// titles and the pager are built again from it.
					VocabularyApplication.mDiscriminates = result
							.getDiscrim();
					mDiscriminates = VocabularyApplication.mDiscriminates;
					doWork();
				} else {
					CommonUtils.showToast(WordThroughActivity.this,
							result.getMessage());
				}
			} else {
				CommonUtils.showToast(WordThroughActivity.this,
						getString(R.string.net_error));
			}
		}
	}

}
