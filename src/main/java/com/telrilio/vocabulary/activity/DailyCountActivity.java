/*
 * Shows the signed-in user's daily study figures. On create it sets up the avatar and the text
 * views, then starts DailyCountTask, which fetches the figures for
 * VocabularyApplication.mUserInfo's user id off the UI thread and writes them into the views. A
 * progress dialog covers the fetch, and cancelling it stops the accessor and cancels the task. The
 * share button copies the numbers currently shown into an Intent for SharedActivity, so it carries
 * fetched values only once the task has finished.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.telrilio.vocabulary.net.data.DailyResult;
import com.telrilio.vocabulary.net.data.UpdateUserInfoParam;
import com.telrilio.vocabulary.util.BitmapUtil;
import com.telrilio.vocabulary.util.CacheImageLoader;
import com.telrilio.vocabulary.util.CommonUtils;
import com.telrilio.vocabulary.util.ImageLoader;

public class DailyCountActivity extends BaseActivity {
	private TextView mSignature;
	private TextView mFriends;
	private TextView mGreated;
	private TextView mThrough;
	private TextView mVocabulary;
	private TextView mDailyThrough;
	private TextView mPracticed;
	private TextView mSerialStudy;
	private Button mShared;
	private ProgressDialog mProgressDialog;
	private DailyCountTask mDailyCountTask;
	private ImageView mAvatar;
	private CacheImageLoader mImageLoad;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_count_layout);
		findView();
		// The dialog must exist before execute() below, because execute runs onPreExecute at once
		// on this thread, and that method attaches a listener to the dialog and shows it.
		mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.app_name);
        mProgressDialog.setMessage(getString(R.string.wating));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        mDailyCountTask = new DailyCountTask();
        mDailyCountTask.execute();
		// initView needs mShared, which findView assigned above.
		initView();
	}
	public void findView(){
		mAvatar = (ImageView)findViewById(R.id.avatar);
		mImageLoad = new CacheImageLoader(this);
		// The avatar is requested only when a picture is set; otherwise the layout's default image
		// stays.
		if(VocabularyApplication.mUserInfo.getUserpic() != null){
			mImageLoad.loadImage(VocabularyApplication.mUserInfo.getUserpic(),mAvatar, new ImageLoader.OnLoadListener(){
				@Override
				public void onLoad(Bitmap bitmap, View targetView) {
					// A failed load gives no bitmap and leaves the current image in place; a
					// loaded bitmap is cropped round before display.
					if(bitmap != null){
						((ImageView)targetView).setImageBitmap(BitmapUtil.getRoundBitmap(bitmap));
					}
					
				}
			
			});
		}
		
		mSignature = (TextView)findViewById(R.id.signature_text);//个性签名
		mFriends = (TextView)findViewById(R.id.friends_number);//好友数
		mGreated = (TextView)findViewById(R.id.greated_number);//被赞数量
		mThrough = (TextView)findViewById(R.id.all_number);//all闯关
		mVocabulary = (TextView)findViewById(R.id.vocabulary_number);//词汇量
		mDailyThrough = (TextView)findViewById(R.id.daily_numbers);//每日闯关
		mPracticed = (TextView)findViewById(R.id.practiced_numbers);//累计练习
		mSerialStudy = (TextView)findViewById(R.id.study_numbers);//连续学习
		mShared = (Button)findViewById(R.id.break_share);//分享
	}
	
	public void initView(){
		mShared.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// shareTag 1 and the five strings are read from the text views as displayed, so
				// before the fetch completes they hold whatever the layout shows.
				Intent intent = new Intent();
				intent.putExtra("shareTag", 1);
				intent.putExtra("vocabulary", mVocabulary.getText().toString());//词汇量
				intent.putExtra("Through", mThrough.getText().toString());//总闯关
				intent.putExtra("DailyThrough", mDailyThrough.getText().toString());//每日闯关
				intent.putExtra("Practiced", mPracticed.getText().toString());//累计练习
				intent.putExtra("Study", mSerialStudy.getText().toString());//连续学习
				intent.setClass(DailyCountActivity.this, SharedActivity.class);
				startActivity(intent);
			}
		});
	}
	private class DailyCountTask extends AsyncTask<UpdateUserInfoParam, Void, DailyResult>{
		/**
		 * There is one accessor per task, kept as a field so stop() can halt the same request that
		 * doInBackground is running.
		 */
		JSONAccessor accessor = new JSONAccessor(DailyCountActivity.this, 3);
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the dialog (by back key, since touches outside are ignored) stops the
			// request and clears the field, so the cancelled task is no longer referenced.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mDailyCountTask != null) {

						mDailyCountTask.stop();
						mDailyCountTask = null;
					}
				}

			});

			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		};
		@Override
		protected DailyResult doInBackground(UpdateUserInfoParam... params) {
			// The params passed to execute are ignored; the request is built here from the cached
			// user id.
			UpdateUserInfoParam param = new UpdateUserInfoParam();
			param.setAction("GetUserDailyInfo");
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());
			accessor.enableJsonLog(true);
			DailyResult result = accessor.execute("http://api.example/Api/User/GetUserDailyInfo", param, DailyResult.class);
			return result;
		}
		/**
		 * There are three outcomes. With no result (a network failure), an error toast is shown
		 * and the screen closes. Code 1 fills the eight views from getUserInfoDaily() when it is
		 * present. Any other code shows the server's message and keeps the screen open with the
		 * views unchanged.
		 */
		protected void onPostExecute(DailyResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if(result != null){
				if(result.getCode() == 1){
					if(result.getUserInfoDaily() != null){
						mSignature.setText(result.getUserInfoDaily().getSignature());
						mFriends.setText(String.valueOf(result.getUserInfoDaily().getFriendCount()));
						mGreated.setText(String.valueOf(result.getUserInfoDaily().getLoveCount()));
						mThrough.setText(String.valueOf(result.getUserInfoDaily().getLevel()));
						mVocabulary.setText(String.valueOf(result.getUserInfoDaily().getWord()));
						mDailyThrough.setText(String.valueOf(result.getUserInfoDaily().getLevelCount()));
						mPracticed.setText(String.valueOf(result.getUserInfoDaily().getWordCount()));
						mSerialStudy.setText(String.valueOf(result.getUserInfoDaily().getDays()));
					}
				}else{
					CommonUtils.showToast(DailyCountActivity.this, result.getMessage());
				}
			}else{
				CommonUtils.showToast(DailyCountActivity.this, getString(R.string.net_error));
				finish();
			}
		}
		/**
		 * Halting the accessor ends the request, and cancel(true) also interrupts the worker
		 * thread, so onPostExecute does not run for this task.
		 */
		private void stop() {
			accessor.stop();
			if (mDailyCountTask != null) {
				mDailyCountTask.cancel(true);
			}
		}
	}
}
