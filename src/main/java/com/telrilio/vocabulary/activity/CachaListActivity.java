/*
 * Lists the classifies stored in the local database, each with its name and word count. Tapping
 * one opens ThrouthChartPointActivity with its data id, its name and islocal set to true. onCreate
 * binds the views, loads every row through LocalClassifyDao into localClassifyList, and attaches
 * the adapter. It then wires the back button and item clicks, which read the same list.
 */
package com.telrilio.vocabulary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterel.lib.listview.PullToRefreshBase;
import com.cyterel.lib.listview.PullToRefreshListView;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.data.LocalClassify;
import com.telrilio.vocabulary.db.dao.LocalClassifyDao;

import java.sql.SQLException;
import java.util.List;

public class CachaListActivity extends BaseActivity {
	private ImageView mBack;
	private PullToRefreshListView mListView;
	/**
	 * The adapter is attached only after a successful query assigns this list, so getCount never
	 * sees it unset.
	 */
	private List<LocalClassify> localClassifyList;
	private LocalClassifyDao mClassifyDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_classify_layout);
		findViews();
		// Runs after findViews, because it sets the adapter on mListView.
		initDatas();
		addListener();
	}

	private void addListener() {
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
				
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
					Intent intent = new Intent(CachaListActivity.this, ThrouthChartPointActivity.class);
				    // Positions are one ahead of the list, so position 1 reads the first classify.
				    intent.putExtra("classifyid", localClassifyList
						.get(position - 1).getDataid());
				    intent.putExtra("classify",localClassifyList.get(position - 1).getClassify());
				    intent.putExtra("islocal", true);
					startActivity(intent);

			}
		});
	}

	private void initDatas() {
		try {
			mClassifyDao = new LocalClassifyDao(VocabularyApplication.mDataBaseHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// The rows are read once per onCreate; onResume does not reload them, so changes made
		// elsewhere show only after the screen is recreated.
		try {
			localClassifyList = mClassifyDao.queryForAll();
			LocalClassifyAdapter mAdapter = new LocalClassifyAdapter();
			mListView.setAdapter(mAdapter);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

	private void findViews() {
		mListView = (PullToRefreshListView) findViewById(R.id.classify_listview);
		// Pull-to-refresh is off, so the rows come only from the query in initDatas.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mBack = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	class LocalClassifyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return localClassifyList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public LocalClassify getItem(int position) {
			return localClassifyList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoler mViewHoler;
			if (convertView == null) {
				mViewHoler = new ViewHoler();
				convertView = getLayoutInflater().inflate(R.layout.local_item, parent,
						false);
				mViewHoler.classify_name = (TextView) convertView
						.findViewById(R.id.tv_item);
				mViewHoler.word_count = (TextView) convertView
						.findViewById(R.id.tv_word_num);
				  
				convertView.setTag(mViewHoler);
			} else {
				mViewHoler = (ViewHoler) convertView.getTag();
			}
			// Reads the same list as the click handler, so row n and a tap on position n+1 refer
			// to one classify.
			LocalClassify mLocalClassify = localClassifyList.get(position);
			mViewHoler.classify_name.setText(mLocalClassify.getClassify());
			// Concatenating with an empty string turns the count into text for the view.
			mViewHoler.word_count.setText("" + mLocalClassify.getWordcount());
			return convertView;
		}
		
		class ViewHoler {
			public TextView classify_name;
			public TextView word_count;
		}
	}

}
