/*
 * Shows the score of a finished word round, draws the user's round avatar, and uploads a new total
 * score for the chosen difficulty. The total is built on the UI thread in onCreate from the user
 * info and the intent extras; UploadResultTask then sends it in the background and only reports a
 * failed upload.
 */
package com.telrilio.vocabulary.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterel.lib.communication.http.MapJSONAccessor;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.net.data.BaseResult;
import com.telrilio.vocabulary.util.BitmapUtil;
import com.telrilio.vocabulary.util.CacheImageLoader;
import com.telrilio.vocabulary.util.ImageLoader;

import java.util.HashMap;

public class VocabullaryResultActivity extends BaseActivity {
	private int mDiffiId;
	private CacheImageLoader mImageLoader;
	private int mAllScore;
	private ImageView mHeadImageIv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vocabulary_result_layout);
		mImageLoader = new CacheImageLoader(this);
		Intent dataIntent = getIntent();
		// Missing extras fall back to difficulty 1 and zero right answers.
		mDiffiId = dataIntent.getIntExtra("difficulty", 1);
		// Difficulty 2 takes the difficulty score, 1 the ordinary score and 0 the easy score; any
		// other value keeps the ordinary score set here.
		mAllScore = VocabularyApplication.mUserInfo.getOrdinary_score();
		/** 单词记忆分数 **/
		if(mDiffiId == 2){
			mAllScore = VocabularyApplication.mUserInfo.getDifficulty_score();
		}
		if(mDiffiId == 1){
			mAllScore = VocabularyApplication.mUserInfo.getOrdinary_score();
		}
		if(mDiffiId == 0){
			mAllScore = VocabularyApplication.mUserInfo.getEasy_score();
		}
		int rightnum = dataIntent.getIntExtra("right_num", 0);
		
		// Worked example: difficulty 2, a stored difficulty score of 500 and 7 right answers give
		// an uploaded total of 507, while the screen shows 700 because the displayed score is
		// right answers times 100.
		mAllScore += rightnum;
		TextView result = (TextView) findViewById(R.id.result_textview);
		/** 本次得分  **/
		result.setText(String.valueOf(rightnum * 100));
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VocabullaryResultActivity.this.finish();
			}
		});
		mHeadImageIv = (ImageView) findViewById(R.id.iv_image);
		
		/** 头像  **/
		if (VocabularyApplication.mUserInfo.getUserpic() != null) {
			mImageLoader.loadImage(VocabularyApplication.mUserInfo.getUserpic(),
					mHeadImageIv, new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap, View targetView) {
							if (bitmap != null) {
								((ImageView) targetView).setImageBitmap(BitmapUtil
										.getRoundBitmap(bitmap));
							}
						}
					});
		}
		/** 上传分数时候耗时操作  **/
		new UploadResultTask().execute();
	}
	
	// 上传分数
	class UploadResultTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled in doInBackground and read in onPostExecute, where null means no reply.
		 */
		BaseResult resultData;
		
		@Override
		protected Void doInBackground(Void... params) {
			MapJSONAccessor accessor = new MapJSONAccessor(
					VocabullaryResultActivity.this, 1);
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("action", "VOCABULARYRESULT");
			param.put("userid", VocabularyApplication.mUserInfo.getUserid());
			param.put("score", mAllScore);
			param.put("degree", mDiffiId);
			resultData = accessor.execute("http://wordapp.example/Api/Vocabulary/VOCABULARYRESULT", param,
					BaseResult.class);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Success is shown by silence; a null reply or a code other than 1 gives a short
			// toast.
			if (resultData == null || resultData.getCode() != 1) {
				Toast.makeText(VocabullaryResultActivity.this, "网络状况不佳，上传分数不成功", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
