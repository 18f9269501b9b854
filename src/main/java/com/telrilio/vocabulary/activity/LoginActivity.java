/*
 * The two background requests start on every creation, and each stores its data in
 * VocabularyApplication's static fields only when the reply has code 1. With flag 1 in the intent,
 * VocabularyApplication.backLogin() runs and the form is shown. Otherwise, a stored user id other
 * than -1 goes straight to HomeActivity. A successful login saves the user info, starts
 * UpdateDeviceInfoTask with the stored token and opens HomeActivity.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.net.data.BaseParam;
import com.telrilio.vocabulary.net.data.GetAppParam;
import com.telrilio.vocabulary.net.data.GetAppResult;
import com.telrilio.vocabulary.net.data.LoginParam;
import com.telrilio.vocabulary.net.data.LoginResult;
import com.telrilio.vocabulary.net.data.RankIdResult;
import com.telrilio.vocabulary.net.task.UpdateDeviceInfoTask;
import com.telrilio.vocabulary.util.CommonUtils;

/**
 * 登录：应用的入口，同时加载辨析列表和版本信息
 */
public class LoginActivity extends BaseActivity {

	//手机号
	private EditText mUsername;
	//密码
	private EditText mPassword;
	//登录进度
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		// These are started before the redirect check, so they run even when the activity finishes
		// at once. Their results go to static fields and stay usable after that.
		new DiscriminateTask().execute();
		new AppParamTask().execute();
		if (getIntent().getIntExtra("flag", 0) == 1) {
			VocabularyApplication.backLogin();
		} else if (VocabularyApplication.mUserInfo.getUserid() != -1) {
			startActivity(new Intent(this, HomeActivity.class));
			finish();
			// Returning here skips building the form, since the finishing activity never shows it.
			return;
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.wating));
		mUsername = (EditText) findViewById(R.id.login_username);
		mPassword = (EditText) findViewById(R.id.login_password);
		((Button) findViewById(R.id.login_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account is trimmed both when checked and when sent; the password is not, so
				// spaces count as input.
				if (mUsername.getText().toString().trim().equals("")) {
					CommonUtils.showToast(LoginActivity.this, getString(R.string.please_input_account));
				} else if (mPassword.getText().toString().equals("")) {
					CommonUtils.showToast(LoginActivity.this, getString(R.string.please_input_password));
				} else {
					new LoginTask().execute();
				}
			}
		});
		((TextView) findViewById(R.id.login_register)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		((TextView) findViewById(R.id.forgetPassword)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, FindPwdActivity.class));
			}
		});
	}

	/**
	 * 登录任务
	 */
	private class LoginTask extends AsyncTask<LoginParam, Void, LoginResult> {
		/**
		 * Mode 1 makes JSONAccessor send the parameter as JSON.
		 */
		JSONAccessor accessor = new JSONAccessor(LoginActivity.this, 1);

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		/**
		 * The parameter is built here from the text fields; the task is started without arguments.
		 */
		@Override
		protected LoginResult doInBackground(LoginParam... params) {
			LoginParam param = new LoginParam();
			param.setAction("Login");
			param.setPhone(mUsername.getText().toString().trim());
			param.setPassword(mPassword.getText().toString());
			return accessor.execute("http://app.example/Api/User/Login", param, LoginResult.class);
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			mProgressDialog.dismiss();
			// Null covers every network, HTTP status and parse failure from JSONAccessor.
			if (result == null) {
				CommonUtils.showToast(LoginActivity.this, getString(R.string.net_error));
			} else if (result.getCode() == 1 && result.getUserInfo() != null) {
				VocabularyApplication.mUserInfo.saveUserInfo(result.getUserInfo());
				new UpdateDeviceInfoTask(LoginActivity.this,
						getSharedPreferences("PrefsFile", MODE_PRIVATE).getString("token", "")).execute();
				startActivity(new Intent(LoginActivity.this, HomeActivity.class));
				finish();
			} else {
				CommonUtils.showToast(LoginActivity.this, result.getMessage());
			}
		}
	}

	/**
	 * 获取辨析列表
	 */
	private class DiscriminateTask extends AsyncTask<Void, Void, RankIdResult> {
		JSONAccessor accessor = new JSONAccessor(LoginActivity.this, 1);

		@Override
		protected RankIdResult doInBackground(Void... params) {
			BaseParam param = new BaseParam();
			param.setAction("DiscriminateList");
			return accessor.execute("http://api.example/Api/Common/DiscriminateList", param, RankIdResult.class);
		}

		@Override
		protected void onPostExecute(RankIdResult result) {
			// A failed or rejected request leaves any earlier list unchanged.
			if (result != null && result.getCode() == 1) {
				VocabularyApplication.mDiscriminates = result.getDiscrim();
			}
		}
	}

	/**
	 * 获取最新版本信息
	 */
	private class AppParamTask extends AsyncTask<Void, Void, GetAppResult> {
		JSONAccessor accessor = new JSONAccessor(LoginActivity.this, 1);

		@Override
		protected GetAppResult doInBackground(Void... params) {
			GetAppParam param = new GetAppParam();
			param.setAction("GetAppParam");
			param.setApptype(1);
			return accessor.execute("http://api.example/Api/Common/GetAppParam", param, GetAppResult.class);
		}

		@Override
		protected void onPostExecute(GetAppResult result) {
			// As with the list, a failed request keeps the previous version data.
			if (result != null && result.getCode() == 1) {
				VocabularyApplication.mVesion = result.getVersion();
				VocabularyApplication.mAPKUrl = result.getApkurl();
				VocabularyApplication.mVersionCode = result.getVersioncode();
			}
		}
	}
}
