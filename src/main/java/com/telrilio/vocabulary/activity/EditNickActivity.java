/*
 * Lets the user change their nickname. The keyboard's Done key and the confirm view both validate
 * the trimmed text, then run EditNickTask. That task sends the nickname with the cached user id
 * and, on success, closes the screen and stores the returned user info in
 * VocabularyApplication.mUserInfo. A cancelable progress dialog covers the request, and cancelling
 * it stops the task through the listener set in onPreExecute.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.net.data.LoginResult;
import com.telrilio.vocabulary.net.data.UpdateUserInfoParam;
import com.telrilio.vocabulary.util.CommonUtils;

public class EditNickActivity extends BaseActivity {

	private ImageView mBack;

	private EditText mNickName;

	private TextView mNicknameSure;
	private ProgressDialog mProgressDialog;

	private EditNickTask mEditNickTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_nickname_layout);
		findViews();
		// The dialog is built after findViews but used only once a task starts, which needs a user
		// action after onCreate.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.wating));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		Log.i("info", "after findViews");
		initViews();
	}

	private void initViews() {
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditNickActivity.this.finish();
			}
		});
	}

	private void findViews() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		mNickName = (EditText) findViewById(R.id.chg_nickname);
		// Tapping the field clears its hint.
		mNickName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNickName.setHint("");
			}
		});
		mNickName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (checkInput()) {
						Log.e("check", String.valueOf(checkInput()));
						mEditNickTask = new EditNickTask();
						mEditNickTask
								.execute();
					}
				}
				// The event is left unconsumed, so the default Done handling still runs after the
				// task is started.
				return false;
			}
		});
		mNicknameSure = (TextView) findViewById(R.id.nickname_sure);
		mNicknameSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkInput()) {
					mEditNickTask = new EditNickTask();
					mEditNickTask
							.execute();
				}
			}
		});

	}

	/**
	 * Accepts 1 to 19 characters after trimming. For example, "  Tom  " trims to 3 and passes,
	 * blank input shows the empty prompt, and a 20-character name shows the too-long prompt. Only
	 * the first failing rule is reported.
	 */
	private boolean checkInput() {
		boolean ret = false;
		if (mNickName.getText().toString().trim().length() == 0) {
			CommonUtils.showToast(this,
					getString(R.string.please_input_nick));
		} else if (mNickName.getText().toString().trim().length() >= 20) {
			CommonUtils.showToast(this,
					getString(R.string.input_nick_too_long));
		} else {
			ret = true;
		}
		return ret;
	}

	private class EditNickTask extends
			AsyncTask<UpdateUserInfoParam, Void, LoginResult> {
JSONAccessor accessor = new JSONAccessor(EditNickActivity.this, 3);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mEditNickTask != null) {
						mEditNickTask.stop();
						mEditNickTask = null;
					}
				}

			});

			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}

		@Override
		protected LoginResult doInBackground(
				UpdateUserInfoParam... params) {
			UpdateUserInfoParam param = new UpdateUserInfoParam();
			param.setAction("UpdateUserInfo");
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());
			// The text is read again at request time with the same trimming checkInput applied, so
			// the value sent matches the one validated.
			param.setNick(mNickName.getText().toString().trim());
			LoginResult result = accessor.execute("http://api.example/Api/User/UpdateUserInfo",
					param, LoginResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result != null) {
				if (result.getCode() == 1) {
					// finish() only marks the activity for closing, so the user info below is
					// still saved before the screen goes.
					EditNickActivity.this.finish();
					if(result.getUserInfo() != null){
						VocabularyApplication.mUserInfo.saveUserInfo(result.getUserInfo());
					}
				} else {
					// On any code other than 1 the server's message is shown and the screen stays
					// open for another try.
					CommonUtils.showToast(EditNickActivity.this,
							result.getMessage());
				}
			} else {
				CommonUtils.showToast(EditNickActivity.this,
						getString(R.string.net_error));
			}
		}
		/**
		 * Stops the accessor's request and cancels this task with interruption, so onPostExecute
		 * will not run for it.
		 */
		private void stop() {
			accessor.stop();
			if (mEditNickTask != null) {
				mEditNickTask.cancel(true);
			}
		}
	}
}
