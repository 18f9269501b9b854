/*
 * Shows another player's profile, identified by the "userid" int extra (0 if absent), and lets the
 * signed-in user send that player a friend request. onCreate builds one shared progress dialog and
 * starts GetInfoTask, which passes a successful result to initiew to fill the views. The
 * add-friend button starts an AddFriendTask. Both tasks post to the server through JSONAccessor,
 * show and dismiss the shared dialog, and report failure as a toast: the server's message for a
 * code other than 1, or the network-error string for a null result.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.data.UserInfo;
import com.telrilio.vocabulary.net.data.AddFriendParam;
import com.telrilio.vocabulary.net.data.GetUserInfoParam;
import com.telrilio.vocabulary.net.data.LoginResult;
import com.telrilio.vocabulary.net.data.UpdateUserInfoParam;
import com.telrilio.vocabulary.util.BitmapUtil;
import com.telrilio.vocabulary.util.CacheImageLoader;
import com.telrilio.vocabulary.util.CommonUtils;
import com.telrilio.vocabulary.util.ImageLoader;

public class PersonInfoActivity extends BaseActivity {
	/**
	 * The profile being viewed; AddFriendTask also sends it as the friend id.
	 */
	private int mUserid;
	private ImageView mPortart;
	private TextView mNick;
	private TextView mProvince;
	private TextView mLevel;
	private TextView mGender;
	private TextView mpk;
	private ProgressDialog mProgressDialog;
	/**
	 * Holds the latest add-friend task so the dialog's cancel listener can stop it; each button
	 * click replaces it.
	 */
	private AddFriendTask mAddFriendTask;
	private CacheImageLoader mImageLoad;
	private Button mAddFriend;
	private ImageView mBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_layout);
		mUserid = getIntent().getIntExtra("userid", 0);
		findViews();
		// Both tasks reuse this one dialog, which the back key cannot cancel.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.wating));
		mProgressDialog.setCancelable(false);
		mImageLoad = new CacheImageLoader(this);
		// The views must already be found, since this task's onPostExecute writes into them.
		new GetInfoTask().execute();
		addListener();
	}
	/**
	 * Fills the views from a fetched profile. The portrait is loaded only for a non-empty picture
	 * URL and is shown rounded. The nickname falls back to the phone number when it is null or
	 * empty. The place is left as laid out when empty. Gender shows the female label only for "1",
	 * so null or any other value shows male.
	 */
	private void initiew(UserInfo userInfo) {
		if (userInfo.getUserpic()!=null&&userInfo.getUserpic().length()>0) {
			mImageLoad.loadImage(userInfo.getUserpic(),mPortart, new ImageLoader.OnLoadListener() {
				@Override
				public void onLoad(Bitmap loadedBitmap, View view) {
					if (loadedBitmap != null) {
						((ImageView) view).setImageBitmap(BitmapUtil.getRoundBitmap(loadedBitmap));
					}
				}
			});
		}
		if (userInfo.getNick()!=null&&userInfo.getNick().length()>0) {
			mNick.setText(userInfo.getNick());
		}else {
			mNick.setText(userInfo.getPhone());
		}
		if ("1".equals(userInfo.getGender())) {
			mGender.setText("性别：女");
		}else {
			mGender.setText("性别：男");
		}
		if (userInfo.getPlace()!=null&&userInfo.getPlace().length()>0) {
			mProvince.setText("地点："+userInfo.getPlace());
		}
		// Joins wins, losses and draws in that order, so 3, 1 and 2 give "PK结果：3胜1负2平".
		mpk.setText("PK结果："+userInfo.getPk_win()+"胜"+userInfo.getPk_lose()+"负"+userInfo.getPk_equal()+"平");
	}
	private void addListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAddFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAddFriendTask = new AddFriendTask();
				mAddFriendTask.execute();
			}
		});
	}
	private void findViews() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		mpk = (TextView) findViewById(R.id.pk);
		mPortart = (ImageView) findViewById(R.id.portart);
		mNick = (TextView) findViewById(R.id.nick);
		mProvince = (TextView) findViewById(R.id.province);
		mLevel = (TextView) findViewById(R.id.level);
		mGender = (TextView) findViewById(R.id.gender);
		mAddFriend = (Button) findViewById(R.id.add_friends_button);
	}
	/**
	 * Fetches the profile of mUserid. The request object comes from the field, not from execute's
	 * arguments.
	 */
	private class GetInfoTask extends AsyncTask<GetUserInfoParam, Void, LoginResult> {
		private UpdateUserInfoParam param = new UpdateUserInfoParam();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}

		@Override
		protected LoginResult doInBackground(GetUserInfoParam... arg0) {
			JSONAccessor accessor = new JSONAccessor(PersonInfoActivity.this, 1);
			param.setAction("GetUserInfo");
			param.setUserid(mUserid);
			LoginResult result = accessor.execute("http://api.wordgame.example/Api/User/GetUserInfo", param, LoginResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// A profile is shown only for code 1 with non-null user info; code 1 without user info
			// leaves the views as they are and shows no toast.
			if (result != null) {
				if (result.getCode() == 1) {
					if (result.getUserInfo()!=null) {
						initiew(result.getUserInfo());
					}
				} else {
					CommonUtils.showToast(PersonInfoActivity.this, result.getMessage());
				}
			} else {
				CommonUtils.showToast(PersonInfoActivity.this, getString(R.string.net_error));
			}
		}

	}
	/**
	 * Sends a friend request from VocabularyApplication.mUserInfo's user to mUserid. The accessor
	 * is a field so that stop can abort the request.
	 */
	private class AddFriendTask extends AsyncTask<AddFriendParam, Void, LoginResult> {
		JSONAccessor accessor = new JSONAccessor(PersonInfoActivity.this, 1);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 // The listener is set on the shared dialog on every run and replaces any earlier one.
			 mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (null != mAddFriendTask) {
							mAddFriendTask.stop();
							mAddFriendTask = null;
						}
					}
				});
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
		}

		@Override
		protected LoginResult doInBackground(AddFriendParam... arg0) {
			AddFriendParam param = new AddFriendParam();
			param.setAction("AddFriend");
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());
			param.setFriendid(mUserid);
			LoginResult result = accessor.execute("http://api.wordgame.example/Api/User/AddFriend", param, LoginResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			super.onPostExecute(result);
			
			mProgressDialog.dismiss();
			if (result!=null) {
				if (result.getCode()==1) {
					CommonUtils.showToast(PersonInfoActivity.this, getString(R.string.add_friends_success));
				}else {
					CommonUtils.showToast(PersonInfoActivity.this, result.getMessage());
				}
			}else {
				CommonUtils.showToast(PersonInfoActivity.this, getString(R.string.net_error));
			}
		}
		/**
		 * Aborts the network call first, then cancels, with interruption, whatever task
		 * mAddFriendTask refers to.
		 */
		private void stop() {
			accessor.stop();
			if (null != mAddFriendTask) {
				mAddFriendTask.cancel(true);
			}
		}
		
	}

}
