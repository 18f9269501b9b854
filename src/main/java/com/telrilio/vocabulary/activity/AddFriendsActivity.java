/*
 * Searches for other users by the text typed into an input and lists the matches; tapping one
 * opens PersonInfoActivity with that user's id. A search starts from the keyboard's editor action
 * or from the confirm button, each only after checkInput rejects blank input. SearchFriendTask
 * posts the input and the logged-in user id to the search endpoint. On success it replaces
 * mFriendList and refreshes the adapter on the UI thread. The adapter and the click handler both
 * read mFriendList directly. Cancelling the progress dialog stops the task currently held in
 * mSearchFriendTask.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.cyterel.lib.listview.PullToRefreshBase;
import com.cyterel.lib.listview.PullToRefreshListView;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.data.FriendList;
import com.telrilio.vocabulary.db.dao.PkNotifyDao;
import com.telrilio.vocabulary.net.data.SearchFriendParam;
import com.telrilio.vocabulary.net.data.SearchFriendResult;
import com.telrilio.vocabulary.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AddFriendsActivity extends BaseActivity {
	private ImageView mBack;
	private EditText mPhoneOrQQ;
	private TextView mAddSure;
	private PullToRefreshListView mListView;

	private AddFriendsAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Shared backing data for the adapter and the item click handler. It is refilled in place with
	 * clear and addAll, so the adapter keeps the same reference.
	 */
	private List<FriendList> mFriendList = new ArrayList<FriendList>();

	/**
	 * Each new search overwrites this reference, and the dialog's cancel listener stops only the
	 * task held here.
	 */
	private SearchFriendTask mSearchFriendTask;
    public PkNotifyDao mPkNotifydao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_layout);
		findViews();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.wating));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		// Must run after findViews, because it uses mListView.
		initViews();
	}

	private void initViews() {
		// Pull-to-refresh is off, so the list changes only when a search completes.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter = new AddFriendsAdapter();
		mListView.setAdapter(mAdapter);

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Row positions run one ahead of mFriendList: tapping the first match
						// gives arg2 1, which reads index 0.
						int userid = mFriendList.get(arg2 - 1).getUserid();
						Intent intent = new Intent();
						intent.setClass(AddFriendsActivity.this,
								PersonInfoActivity.class);
						intent.putExtra("userid", userid);
						startActivity(intent);
					}
				});
	}

	private void findViews() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		mPhoneOrQQ = (EditText) findViewById(R.id.add_input);
		mPhoneOrQQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPhoneOrQQ.setHint("");
			}
		});
		// Any editor action triggers a search, whatever its actionId. Returning false leaves the
		// action unconsumed, so the keyboard's default handling still runs.
		mPhoneOrQQ.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (checkInput()) {
					mSearchFriendTask = new SearchFriendTask();
					mSearchFriendTask.execute();
				}
				return false;
			}
		});
		mAddSure = (TextView) findViewById(R.id.addfriend_sure);
		mAddSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkInput()) {
					mSearchFriendTask = new SearchFriendTask();
					mSearchFriendTask.execute();
				}
			}
		});
		// Bound last, but before initViews runs, which depends on it.
		mListView = (PullToRefreshListView) findViewById(R.id.chart_listview);
		
	}

	/**
	 * The check uses trimmed text, so input of only spaces such as "  " fails with a toast, and no
	 * task starts.
	 */
	private boolean checkInput() {
		boolean flag = true;
		String phone;
		phone = mPhoneOrQQ.getText().toString().trim();
		if (phone.length() == 0) {
			CommonUtils.showToast(this, getString(R.string.input_phone_or_QQnickname));
			flag = false;
		}
		return flag;
	}

	class AddFriendsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFriendList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public FriendList getItem(int position) {
			return mFriendList.get(position);
		}

		class ViewHoler {
			public TextView friendList_text;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("info", "getView*---------");
			ViewHoler mViewHoler;
			if (convertView == null) {
				mViewHoler = new ViewHoler();
				convertView = getLayoutInflater().inflate(
						R.layout.add_friends_item, parent, false);

				mViewHoler.friendList_text = (TextView) convertView
						.findViewById(R.id.add_friend_text);

				convertView.setTag(mViewHoler);
			} else {
				mViewHoler = (ViewHoler) convertView.getTag();
			}
			// A null searchresult is written as an empty string, so a recycled row never keeps a
			// previous match's text.
			if (mFriendList.get(position).getSearchresult() != null) {
				mViewHoler.friendList_text.setText(mFriendList.get(position)
						.getSearchresult());
			} else {
				mViewHoler.friendList_text.setText("");
			}

			return convertView;
		}
	}

	private class SearchFriendTask extends
			AsyncTask<SearchFriendParam, Void, SearchFriendResult> {
		JSONAccessor accessor = new JSONAccessor(AddFriendsActivity.this, 1);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (mSearchFriendTask != null) {
								mSearchFriendTask.stop();
								mSearchFriendTask = null;
							}
						}
					});
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}

		@Override
		protected SearchFriendResult doInBackground(
				SearchFriendParam... params) {
			SearchFriendParam mSearchFriendParam = new SearchFriendParam();
			mSearchFriendParam.setAction("SearchFriend");
			// Requires VocabularyApplication.mUserInfo to be non-null, because getUserid is called
			// on it.
			mSearchFriendParam.setUserid(VocabularyApplication.mUserInfo.getUserid());
			// Sends the input untrimmed, unlike checkInput, which trims before testing for
			// emptiness.
			mSearchFriendParam.setSearchinfo(mPhoneOrQQ.getText().toString());
			SearchFriendResult mResult = accessor.execute("http://vocab-api.example/Api/User/SearchFriend",
					mSearchFriendParam, SearchFriendResult.class);
			return mResult;
		}

		@Override
		protected void onPostExecute(SearchFriendResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result != null) {
				if (result.getCode() == 1) {
					// A successful result with a null list keeps the previous matches on screen.
					if (result.getFriendList() != null) {
						mFriendList.clear();
						mFriendList.addAll(result.getFriendList());
						mAdapter.notifyDataSetChanged();
					}
				} else {
					Log.i("info", "you should not be here...(message)");
					CommonUtils.showToast(AddFriendsActivity.this, result.getMessage());
				}
			} else {
				Log.i("info", "you should not be here...(net_error)");
				CommonUtils.showToast(AddFriendsActivity.this,
						getString(R.string.net_error));
			}
			
		}
		
		/**
		 * Halts this task's HTTP accessor, then cancels the task held in mSearchFriendTask, which
		 * is still set when the cancel listener calls this.
		 */
		private void stop() {
			accessor.stop();
			if (mSearchFriendTask != null) {
				mSearchFriendTask.cancel(true);
			}
		}
	}

	private String getToken() {
		return getSharedPreferences("PrefsFile", MODE_PRIVATE).getString("token",
				"");
	}
}
