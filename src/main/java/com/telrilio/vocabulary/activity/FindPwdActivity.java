/*
 * Resets a forgotten password using a phone number, a verification code sent by the server and a
 * new password. The code button runs CodeTask, which requests a code, keeps it in mVefyCode and
 * starts a once-a-second countdown that handler turns into button text. The submit button checks
 * the form locally, including matching the typed code against mVefyCode, and then runs
 * ResetPwdTask. Both tasks build their request in doInBackground and report the outcome by toast
 * in onPostExecute; a successful reset returns to LoginActivity. The shared progress dialog is
 * shown only during the reset, and cancelling it stops that task.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.net.data.CodeParams;
import com.telrilio.vocabulary.net.data.CodeResult;
import com.telrilio.vocabulary.net.data.ResetPwdParam;
import com.telrilio.vocabulary.net.data.ResetResult;
import com.telrilio.vocabulary.util.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FindPwdActivity extends BaseActivity {

	private ProgressDialog mProgressDialog;

	private Button mSure;

	private EditText mUsername;// 账号、手机号
	private EditText mPassword;// 密码
	private ImageView mBack;
	private EditText mCode;//验证码
	private Button mCodeButton;

	private CodeTask mCodeTask;
	private ResetPwdTask mResetPwdTask;
	/**
	 * Stays null until a code request succeeds, so a submit before then always fails the code
	 * check: the trimmed text is never null, and equals(null) is false.
	 */
	private String mVefyCode;// 服务器返回的验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd_layout);
		findViews();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.wating));
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Back can cancel the dialog, which fires the cancel listener installed in
		// ResetPwdTask.onPreExecute; touches outside it do not.
		mProgressDialog.setCancelable(true);
		initViews();

	}

	private void findViews() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		mSure = (Button) findViewById(R.id.findpwd_submit);
		mPassword = (EditText) findViewById(R.id.findpwd_password);
		mUsername = (EditText) findViewById(R.id.findpwd_username);
		mCode = (EditText) findViewById(R.id.code_edit);
		mCodeButton = (Button) findViewById(R.id.code_button);
		mUsername.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mUsername.setHint("");
			}
		});
		mUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				mPassword.setHint("");
				return false;
			}
		});
		mPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPassword.setHint("");
			}
		});
		mCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCode.setText("");
			}
		});
		mCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mUsername.getText().toString().trim().equals("")) {
					Toast.makeText(FindPwdActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// Disabling the button first blocks a second concurrent request. Every failure
					// branch of CodeTask.onPostExecute re-enables it, while success leaves it
					// disabled for the countdown.
					mCodeButton.setEnabled(false);
					mCodeTask = new CodeTask();
					mCodeTask.execute();
				}
				
			}
		});
	}

	private void initViews() {
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		mSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// c comes from the untrimmed text, so the c[0] test below sees the raw first
				// character. By that branch the trimmed text is exactly 11 characters, so c cannot
				// be empty. For example, " 13812345678" trims to 11 characters but fails because
				// c[0] is a space.
				char[] c = mUsername.getText().toString().toCharArray();
				if (c.length > 0) {
					Log.i("info", "第一个字符：" + c[0]);
				}
				if (mUsername.getText().toString().trim().equals("")) {
					Toast.makeText(FindPwdActivity.this, R.string.please_input_account, Toast.LENGTH_SHORT).show();
					mUsername.requestFocus();
				} else if (mPassword.getText().toString().trim().equals("")) {
					Toast.makeText(FindPwdActivity.this, R.string.please_input_password, Toast.LENGTH_SHORT).show();
					mPassword.requestFocus();
				}  
				else if (mUsername.getText().toString().trim().length()<11) {
					Toast.makeText(FindPwdActivity.this, R.string.please_input_username_phone, Toast.LENGTH_SHORT).show();
					mPassword.requestFocus();
				} else if (mUsername.getText().toString().trim().length()>11) {
					Toast.makeText(FindPwdActivity.this, R.string.please_input_username_phone, Toast.LENGTH_SHORT).show();
					mPassword.requestFocus();
				}else if (c[0] != '1') {
					Toast.makeText(FindPwdActivity.this, R.string.please_input_username_phone, Toast.LENGTH_SHORT).show();
					mPassword.requestFocus();
				}else if (!mCode.getText().toString().trim().equals(mVefyCode)) {
					Toast.makeText(FindPwdActivity.this, R.string.code_error, Toast.LENGTH_SHORT).show();
				} else {
					mResetPwdTask = new ResetPwdTask();
					mResetPwdTask.execute();
				}
			}
		});

	}

	/**
	 * 从SharedPreference中取出token
	 */
	private String getToken() {
		return getSharedPreferences("PrefsFile", MODE_PRIVATE).getString("token", "");
	}

	private class CodeTask extends AsyncTask<CodeParams, Void, CodeResult> {
		JSONAccessor accessor = new JSONAccessor(FindPwdActivity.this, 1);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected CodeResult doInBackground(CodeParams... params) {
			CodeParams param = new CodeParams();
			param.setAction("GetVerifyCode");
			Log.e("asj", mUsername.getText().toString().trim());
			param.setMobile(mUsername.getText().toString().trim());
			param.setIsreset(1);
			CodeResult result = accessor.execute("http://app.example/Api/User/GetVerifyCode", param, CodeResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(CodeResult result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getCode() == 1) {
					if (result.getVerifycode() != null) {
						mVefyCode = result.getVerifycode();
						// Each successful request replaces timer, and the handler cancels only the
						// one currently stored.
						timer = new Timer();  
				        TimerTask task = new TimerTask(){  
				            // i lives in this TimerTask instance, so each countdown starts again
				            // at 60.
				            int i = 60;  
				            public void run(){
				                Message message = new Message();
				                message.what = i--;  
				                handler.sendMessage(message);
				            }  
				        };  
				        // The first message is 60 after one second, then 59, 58 and so on. The
				        // message carrying 0 arrives about 61 seconds after success and ends the
				        // countdown in the handler.
				        timer.schedule(task, 1000, 1000);
					} else {
						mCodeButton.setEnabled(true);
					}

				} else {
					mCodeButton.setEnabled(true);
					CommonUtils.showToast(FindPwdActivity.this, result.getMessage());
				}
			} else {
				mCodeButton.setEnabled(true);
				CommonUtils.showToast(FindPwdActivity.this, getString(R.string.net_error));
			}

		}

		private void stop() {
			accessor.stop();
			if (mResetPwdTask != null)
				mResetPwdTask.cancel(true);
		}
	}
	private Timer timer;
	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread and may
	 * change mCodeButton, while the TimerTask only posts messages from the Timer thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what>0){  
                //还在倒计时，改变数字  
                mCodeButton.setText("重新获取("+msg.what+")");  
                mCodeButton.setEnabled(false);
            }else{  
                //计时完毕，重置button  
            	timer.cancel();
                mCodeButton.setText("重新获取");  
                mCodeButton.setEnabled(true); 
            }   		
		}
	};

	private class ResetPwdTask extends AsyncTask<ResetPwdParam, Void, ResetResult> {
		JSONAccessor accessor = new JSONAccessor(FindPwdActivity.this, 1);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set again on each reset, so cancelling the dialog stops whichever task mResetPwdTask
			// refers to at that moment.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mResetPwdTask != null) {
						mResetPwdTask.stop();
						mResetPwdTask = null;
					}
				}
			});
			if (!mProgressDialog.isShowing())
				mProgressDialog.show();
		}

		@Override
		protected ResetResult doInBackground(ResetPwdParam... params) {
			ResetPwdParam param = new ResetPwdParam();
			param.setAction("resetPassword");
			param.setPhone(mUsername.getText().toString());
			param.setNewpassword(mPassword.getText().toString());
			ResetResult result = accessor.execute("http://app.example/Api/User/resetPassword", param, ResetResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(ResetResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result != null) {
				if (result.getCode() == 1) {
					CommonUtils.showToast(FindPwdActivity.this, "密码重置成功");
					// CLEAR_TOP brings an existing LoginActivity to the front and removes the
					// activities above it; finish() then closes this screen as well.
					startActivity(new Intent(FindPwdActivity.this, LoginActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				} else
					CommonUtils.showToast(FindPwdActivity.this, result.getMessage());
			} else {
				CommonUtils.showToast(FindPwdActivity.this, getString(R.string.net_error));
			}

		}

		/**
		 * Stops the accessor's request and cancels the task, so AsyncTask calls onCancelled
		 * instead of onPostExecute. The dialog's cancel listener calls this and then clears
		 * mResetPwdTask.
		 */
		private void stop() {
			accessor.stop();
			if (mResetPwdTask != null)
				mResetPwdTask.cancel(true);
		}
	}
}
