/*
 * Registers a new account by phone number. The code button asks the server for a verification code
 * for the entered number and keeps the returned code in mVefyCode. It also starts a Timer whose
 * messages let handler count the button down from 60 and then re-enable it. The register button
 * checks the fields, including that the typed code matches the stored one, and then runs
 * RegisterTask. On success RegisterTask saves the returned user info, sends the device token and
 * opens RegisterDoneActivity. One progress dialog, made in onCreate, is reused by every
 * RegisterTask.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.net.data.CodeParams;
import com.telrilio.vocabulary.net.data.CodeResult;
import com.telrilio.vocabulary.net.data.LoginParam;
import com.telrilio.vocabulary.net.data.LoginResult;
import com.telrilio.vocabulary.net.task.UpdateDeviceInfoTask;
import com.telrilio.vocabulary.util.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity {

	//注册
	private Button mRegister;
	//返回按钮
	private ImageView mBack;
	//注册进度
	private ProgressDialog mProgressDialog;
	//注册任务
	private RegisterTask mRegisterTask;

	//昵称
	private EditText mNickname;
	//密码
	private EditText mPassword;
	//手机号
	private EditText mUsername;
	//验证码
	private EditText mCode;
	//获取验证码
	private Button mCodeButton;
	//自定义定时器
	private Timer timer;
	
	// 发送码
	private CodeTask mCodeTask;
   // 验证码
	private String mVefyCode ;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);

		findViews();
		// Cancelable, so pressing back while registering fires the cancel listener that
		// RegisterTask.onPreExecute installs.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.wating));
		mProgressDialog.setCanceledOnTouchOutside(false);		
		mProgressDialog.setCancelable(true);
		initViews();

	}


	/**
	 * 查找视图
	 */
	private void findViews() {
		mBack = (ImageView)findViewById(R.id.iv_back);
		mRegister = (Button)findViewById(R.id.register_submit);
		mNickname = (EditText)findViewById(R.id.register_nickname);
		mPassword = (EditText)findViewById(R.id.register_password);
		mUsername = (EditText)findViewById(R.id.register_username);
		mCode = (EditText) findViewById(R.id.code_edit);
		mCodeButton = (Button)findViewById(R.id.code_button);
		
		// Tapping the nickname field clears its hint.
		mNickname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mNickname.setHint("");				
			}
		});
		// The keyboard action on one field clears the hint of the next field. Returning false
		// leaves the default action, such as moving focus, in place.
		mNickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				mUsername.setHint("");	
				return false;
			}
		});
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
		// Tapping the code field clears any code already typed.
		mCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCode.setText("");
			}
		});


		mCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked here; the 11-digit and leading '1' rules are applied
				// at registration.
				if(mUsername.getText().toString().trim().equals("")){
					Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// The button stays disabled until the request fails, returns no code or the
					// countdown reaches zero, so only one request runs at a time.
					mCodeButton.setEnabled(false);
					mCodeTask = new CodeTask();
					mCodeTask.execute();
				}
				
			}
		});

	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
		mRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// c holds the untrimmed text. The c[0] test is only reached after the trimmed
				// length is exactly 11, so c is never empty there.
				char[] c = mUsername.getText().toString().toCharArray();
				if(c.length > 0){
					Log.i("info","第一个字符："+c[0]);
				}
				if(mNickname.getText().toString().trim().equals("")){
					Toast.makeText(RegisterActivity.this, R.string.please_input_nickname, Toast.LENGTH_SHORT).show();
					mNickname.requestFocus();
				}else if(mUsername.getText().toString().trim().equals("")){
					Toast.makeText(RegisterActivity.this, R.string.please_input_account, Toast.LENGTH_SHORT).show();
					mUsername.requestFocus();
				}else if(mPassword.getText().toString().trim().equals("")){
					Toast.makeText(RegisterActivity.this, R.string.please_input_password, Toast.LENGTH_SHORT).show();
					mPassword.requestFocus();
				}else if(mUsername.getText().toString().trim().length() < 11){
					Toast.makeText(RegisterActivity.this, R.string.please_input_username_phone, Toast.LENGTH_SHORT).show();
					mPassword.requestFocus();
				}else if(mUsername.getText().toString().trim().length() > 11){
					Toast.makeText(RegisterActivity.this, R.string.please_input_username_phone, Toast.LENGTH_SHORT).show();
					mPassword.requestFocus();
				}else if(!(c[0] == '1')){
					Toast.makeText(RegisterActivity.this, R.string.please_input_username_phone, Toast.LENGTH_SHORT).show();					
					mPassword.requestFocus();
				}else if(!mCode.getText().toString().trim().equals(mVefyCode)){
					Toast.makeText(RegisterActivity.this,R.string.code_error, Toast.LENGTH_SHORT).show();
				}
				else{
					
					
					Toast.makeText(RegisterActivity.this,"验证成功", Toast.LENGTH_SHORT).show();
					
					// A new task each time, since a finished AsyncTask cannot be executed again.
					mRegisterTask = new RegisterTask();
					mRegisterTask.execute();
				}
				
			}
		});

	}
	//倒计时问题
	private class CodeTask extends AsyncTask<CodeParams, Void, CodeResult>{
		JSONAccessor accessor = new JSONAccessor(RegisterActivity.this, 1);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();		
		}

		@Override
		protected CodeResult doInBackground(CodeParams... params) {
			// Sends the trimmed phone number to ask for a code.
			CodeParams param = new CodeParams();
			param.setAction("GetVerifyCode");
			Log.e("asj",mUsername.getText().toString().trim() );
			param.setMobile(mUsername.getText().toString().trim());
			CodeResult result = accessor.execute("http://app.example/Api/User/GetVerifyCode", param, CodeResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(CodeResult result) {
			super.onPostExecute(result);			
			if(result != null){
				if(result.getCode() == 1){
					 // A success that carries no code re-enables the button right away and starts
					 // no countdown.
					 if(result.getVerifycode()!=null){		
					 mVefyCode = result.getVerifycode();	
					 timer = new Timer();
					 TimerTask timerTask =new TimerTask() {
						 // The first message, with what 60, is sent after one second, and each
						 // later one is one lower. The message with 0 arrives at about 61 seconds
						 // and resets the button in handler.
						 int i = 60;
						 @Override
						 public void run() {
							 Message message = new Message();
							 message.what = i--;
							 handler.sendMessage(message);		 }
					 };
					 timer.schedule(timerTask, 1000,1000);
					 }else{
						 mCodeButton.setEnabled(true);
					 }	 		 
				}else{						
					mCodeButton.setEnabled(true);
					CommonUtils.showToast(RegisterActivity.this, result.getMessage());
				}
			}else{			
				mCodeButton.setEnabled(true);
				CommonUtils.showToast(RegisterActivity.this, getString(R.string.net_error));	
			}
			
		}
		
		private void stop(){
			accessor.stop();			
			if(mRegisterTask != null){
				mRegisterTask.cancel(true);
			}
		}	

	}
//倒计时
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Positive counts relabel the button and keep it disabled; a count of zero or less
			// cancels the timer of the latest CodeTask and restores the plain label.
			if(msg.what >0){
				mCodeButton.setText("重新获取("+msg.what+")");
				mCodeButton.setEnabled(false);
			}else{
				timer.cancel();
				mCodeButton.setText("重新获取");
				mCodeButton.setEnabled(true);
			}
		}
	};
	
	
	
	/**
	 * 注册任务
	 */
	private class RegisterTask extends AsyncTask<LoginParam, Void, LoginResult>{
		JSONAccessor accessor = new JSONAccessor(RegisterActivity.this, 1);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the dialog stops the HTTP access and cancels this task. The field is then
			// cleared so the cancelled task is not stopped a second time.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if(mRegisterTask != null){
						mRegisterTask.stop();
						mRegisterTask = null;
					}
				}
			});
			// The shared dialog is only shown if it is not already visible, so repeated tasks
			// don't stack it.
			if(!mProgressDialog.isShowing()){
				mProgressDialog.show();
			}
						
		}

		@Override
		protected LoginResult doInBackground(LoginParam... params) {
			// The fields are sent untrimmed, while the checks before this task only looked at
			// trimmed text.
			LoginParam param = new LoginParam();
			param.setAction("Register");
			param.setNickname(mNickname.getText().toString());
			param.setPhone(mUsername.getText().toString());
			param.setPassword(mPassword.getText().toString());
			LoginResult result = accessor.execute("http://app.example/Api/User/Register", param, LoginResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			super.onPostExecute(result);			
			mProgressDialog.dismiss();
			if(result != null){
				if(result.getCode() == 1){
					// finish does not end this method, so the done screen still starts and the
					// user info is still saved afterwards.
					finish();
					Intent intent = new Intent(RegisterActivity.this, RegisterDoneActivity.class);
					startActivity(intent);
						
					// User info and the device token are only handled when the server returns user
					// info; a success without it still goes to the done screen.
					if(result.getUserInfo() != null){
						VocabularyApplication.mUserInfo.saveUserInfo(result.getUserInfo());
						//添加token
						new UpdateDeviceInfoTask(RegisterActivity.this, getToken()).execute();
					}
				}else{					
					CommonUtils.showToast(RegisterActivity.this, result.getMessage());
				}
			}else{
				CommonUtils.showToast(RegisterActivity.this, getString(R.string.net_error));
			}
			
		}
		
		/**
		 * Stops the accessor's request and cancels the task currently held in mRegisterTask.
		 */
		private void stop(){
			accessor.stop();			
					if(mRegisterTask != null){
						mRegisterTask.cancel(true);
					}
		}
	}


	
	
	/**
	 * 获取token
	 */
	private String getToken(){
		// Returns the saved token, or an empty string when none has been stored.
		SharedPreferences settings = getSharedPreferences("PrefsFile", MODE_PRIVATE);		
		return settings.getString("token", "");
		
	}



	
}
