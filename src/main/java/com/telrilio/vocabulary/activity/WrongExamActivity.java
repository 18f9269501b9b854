/*
 * Lists the questions the learner got wrong, read from the local database through
 * ErrorQuestionDao, in a pull-to-refresh list whose pulling is turned off. The list is reloaded in
 * onResume each time the screen comes to the front. The adapter reads the activity's list field
 * directly, so replacing that field and notifying the adapter is enough to refresh the rows. A
 * restudy button appears when there are wrong questions and a placeholder image when there are
 * none; tapping a row opens WebViewActivity for that word.
 */
package com.telrilio.vocabulary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.telrilio.vocabulary.data.ErrorQuestion;
import com.telrilio.vocabulary.db.dao.ErrorQuestionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 错题界面
 */
public class WrongExamActivity extends BaseActivity {
	private PullToRefreshListView mListView;
	private ChartAdapter mChartAdapter;
	private List<ErrorQuestion> mErrorQuestions;
	private ImageView mBack;
	private TextView mNextBtn;
	private ImageView mNoWrong;
	private ErrorQuestionDao mErrorQuestionDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.through_error_data_layout);
		findViews();
		// The DAO is built on the application-wide database helper; a SQLException is printed and
		// not rethrown.
		try {
			Log.i("info", "in onCreat try");
			mErrorQuestionDao = new ErrorQuestionDao(
					VocabularyApplication.mDataBaseHelper);

		} catch (SQLException e) {

			e.printStackTrace();
		}
		// An empty list is set before the adapter is created so getCount has a list to read until
		// onResume loads the stored one.
		mErrorQuestions = new ArrayList<ErrorQuestion>();

		addListener();
		initiew();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A failed query keeps the previous list, and a null result is replaced by an empty
			// list below, so the adapter reads a list in both cases.
			mErrorQuestions = mErrorQuestionDao.queryForAll();
		} catch (SQLException e) {

			e.printStackTrace();
		}
		if (mErrorQuestions == null) {
			mErrorQuestions = new ArrayList<ErrorQuestion>();
		}
		if (mErrorQuestions.size() > 0) {
			mNextBtn.setVisibility(View.VISIBLE);
			mNoWrong.setVisibility(View.GONE);
		} else {
			mNextBtn.setVisibility(View.GONE);
			mNoWrong.setVisibility(View.VISIBLE);
		}
		mChartAdapter.notifyDataSetChanged();
	}

	private void initiew() {
		mChartAdapter = new ChartAdapter();

		mListView.setAdapter(mChartAdapter);
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		Log.i("info", "in initiew");
	}

	private void addListener() {
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
		mNextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(WrongExamActivity.this,
						WrongDetailActivity.class));
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// position 0 is the list header, so items are offset by one
				if (mErrorQuestions == null
						|| mErrorQuestions.size() == 0
						|| mErrorQuestions.get(position - 1) == null
						|| mErrorQuestions.get(position - 1).getWord() == null) {
					return;
				}
				Intent intent = new Intent(WrongExamActivity.this,
						WebViewActivity.class);
				intent.putExtra("word",
						mErrorQuestions.get(position - 1).getWord());
				startActivity(intent);

			}
		});
	}

	private void findViews() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		mListView = (PullToRefreshListView) findViewById(R.id.error_listview);
		mNextBtn = (TextView) findViewById(R.id.next_btn);
		mNextBtn.setText(getString(R.string.restudy));
		mNoWrong = (ImageView) findViewById(R.id.nowrong);
	}

	private class ChartAdapter extends BaseAdapter {

		ViewHolder holder = null;

		@Override
		public int getCount() {

			return mErrorQuestions.size();
		}

		@Override
		public ErrorQuestion getItem(int position) {

			return mErrorQuestions.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated only when no recycled view is passed; its child views are
			// stored in a ViewHolder tag so reused rows skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = getLayoutInflater().inflate(
						R.layout.throuth_error_item, parent, false);

				holder.word = (TextView) convertView.findViewById(R.id.word);

				holder.symbol = (TextView) convertView.findViewById(R.id.symbol);

				holder.translation = (TextView) convertView
						.findViewById(R.id.translation);

				holder.error = (ImageView) convertView
						.findViewById(R.id.error);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ErrorQuestion info = getItem(position);

			holder.word.setText(info.getWord().trim());

			// The phonetic text is wrapped in square brackets only where they are missing, so "ai"
			// and "[ai]" both show as "[ai]"; a null symbol shows an empty text.
			String symbol = "";
			if (info.getPhonetic_symbol() != null) {
				if (!info.getPhonetic_symbol().startsWith("[")) {
					symbol += "[";
				}
				symbol += info.getPhonetic_symbol().trim();
				if (!info.getPhonetic_symbol().endsWith("]")) {
					symbol += "]";
				}
			}
			holder.symbol.setText(symbol);
			// rightoption selects the translation to show: 0 shows translatea, 1 shows translateb,
			// and any other value shows translatec.
			if(info.getRightoption() == 0){
				holder.translation.setText(info.getTranslatea().trim());
			}else if(info.getRightoption() == 1){
				holder.translation.setText(info.getTranslateb().trim());
			}else{
				holder.translation.setText(info.getTranslatec().trim());
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView word;
		TextView symbol;
		TextView translation;
		ImageView error;
	}

}
