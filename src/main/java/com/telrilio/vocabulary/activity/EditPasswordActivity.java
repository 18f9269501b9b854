/*
 * Changes the account password. The send button runs checkInput, and only when every field is
 * filled and the two new entries match does it start UpdateInfoTask. That task posts the old and
 * new passwords with the cached user id. The progress dialog cannot be cancelled, so the screen
 * waits until the request returns. On success the returned user info is saved through
 * VocabularyApplication.mUserInfo and the screen closes.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.net.data.EditPasswordParam;
import com.telrilio.vocabulary.net.data.LoginResult;
import com.telrilio.vocabulary.net.data.UpdateUserInfoParam;
import com.telrilio.vocabulary.util.CommonUtils;

public class EditPasswordActivity extends BaseActivity {
	private EditText mOldPasswordEdit;
	private EditText mNewPasswordEdit;
	private EditText mConfrimPasswrodEdit;
	private Button mSend;
	private ImageView mBack;
	private ProgressDialog mProgressDialog;
	private UpdateInfoTask mUpdateInfoTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_password_layout);
		findView();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.wating));
		// No cancel listener is set and the user cannot dismiss the dialog, so it stays up until
		// onPostExecute dismisses it.
		mProgressDialog.setCancelable(false);
		addListener();
	}
	private void addListener(){
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditPasswordActivity.this.finish();
			}
		});
		mSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A failed check shows two toasts: first the specific one from checkInput, then
				// this general prompt.
				if(checkInput()){
				mUpdateInfoTask = new UpdateInfoTask();
				mUpdateInfoTask.execute();
				}else{
					CommonUtils.showToast(EditPasswordActivity.this, getString(R.string.please_input));
				}
			}
		});
	}



	/**
	 * Checks run in order and stop at the first failure. Old, new and confirm must each be
	 * non-empty; they are not trimmed, so spaces count. Then new must equal confirm exactly. For
	 * example, new "abc1" with confirm "abc2" passes the empty checks and fails the match.
	 */
	private boolean checkInput() {
		boolean ret = false;
		if (mOldPasswordEdit.getText().toString().length() == 0) {
			CommonUtils.showToast(this,
					getString(R.string.please_input_old_password));
		} else if (mNewPasswordEdit.getText().toString().length() == 0) {
			CommonUtils.showToast(this,
					getString(R.string.please_input_new_password));
		} else if(mConfrimPasswrodEdit.getText().toString().length() == 0){
			CommonUtils.showToast(this,
					getString(R.string.please_input_confrim_password));
		
		}else if(!mNewPasswordEdit.getText().toString().equals(mConfrimPasswrodEdit.getText().toString())){
			CommonUtils.showToast(this,
					getString(R.string.input_unequal_password));
		}else{
			ret = true;
		}
		return ret;
	}
	private void findView(){
		mOldPasswordEdit = (EditText)findViewById(R.id.old_password_edit);
		// Tapping each field clears its hint.
		mOldPasswordEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOldPasswordEdit.setHint("");
			}
		});
		mNewPasswordEdit = (EditText)findViewById(R.id.new_password_edit);
		mNewPasswordEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNewPasswordEdit.setHint("");
			}
		});
		mConfrimPasswrodEdit = (EditText)findViewById(R.id.confirm_password_edit);
		mConfrimPasswrodEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mConfrimPasswrodEdit.setHint("");
			}
		});
		mSend = (Button)findViewById(R.id.confirm_password_sure);
		mBack = (ImageView)findViewById(R.id.iv_back);
	
	}
	private class UpdateInfoTask extends AsyncTask<UpdateUserInfoParam, Void, LoginResult>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		};
		@Override
		protected LoginResult doInBackground(UpdateUserInfoParam... params) {
			// The accessor is created per request inside the worker, and nothing here stops it, in
			// keeping with the non-cancelable dialog.
			JSONAccessor accessor = new JSONAccessor(EditPasswordActivity.this, 1);
			// Only the old and new passwords are sent; the confirm field is used solely for the
			// local match check.
			EditPasswordParam param = new EditPasswordParam();
			param.setAction("UpdatePassword");
			param.setOldpassword(mOldPasswordEdit.getText().toString());
			param.setNewpassword(mNewPasswordEdit.getText().toString());
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());
			LoginResult result = accessor.execute("http://api.example/Api/User/UpdatePassword", param,
					LoginResult.class);
            return result;
		}
		protected void onPostExecute(LoginResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// A null result means the request failed, and the screen stays open. Code 1 saves the
			// returned user info, shows the server's message and closes the screen. Any other code
			// shows the message and lets the user retry with the entries still filled in.
			if(result != null){
				if(result.getCode() == 1){
					VocabularyApplication.mUserInfo.saveUserInfo(result.getUserInfo());
					CommonUtils.showToast(EditPasswordActivity.this, result.getMessage());
					EditPasswordActivity.this.finish();
				}else{
					CommonUtils.showToast(EditPasswordActivity.this, result.getMessage());
				}
			}else{
				CommonUtils.showToast(EditPasswordActivity.this, getString(R.string.net_error));
			}
		
		}
	}
}
