/*
 * Shows the user's profile (avatar, nickname, city, gender) and sends each edited field to the
 * server as soon as it changes. A click handler first sets `tag` to mark the field (1 city, 2
 * nick, 3 avatar, 4 gender), and a fresh UpdateInfoTask then copies only that field into an
 * UpdateUserInfoParam beside the user id. On a success code, the task stores the returned user
 * info in VocabularyApplication.mUserInfo. The avatar is picked from the camera or album, sent to
 * a crop step, and written to mCorpFile, which is what the task uploads. The city comes from two
 * linked wheels backed by the province and city arrays that getCity loads.
 */
package com.telrilio.vocabulary.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.cyterel.lib.util.BitmapUtils;
import com.cyterel.lib.util.FileUtils;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.adapter.AbstractWheelTextAdapter;
import com.telrilio.vocabulary.common.Constants;
import com.telrilio.vocabulary.common.Settings;
import com.telrilio.vocabulary.common.UpdatePhoto;
import com.telrilio.vocabulary.db.dao.PkNotifyDao;
import com.telrilio.vocabulary.net.data.LoginResult;
import com.telrilio.vocabulary.net.data.UpdateUserInfoParam;
import com.telrilio.vocabulary.util.BitmapUtil;
import com.telrilio.vocabulary.util.CacheImageLoader;
import com.telrilio.vocabulary.util.CommonUtils;
import com.telrilio.vocabulary.util.ImageLoader;
import com.telrilio.vocabulary.wheel.OnWheelChangedListener;
import com.telrilio.vocabulary.wheel.OnWheelScrollListener;
import com.telrilio.vocabulary.wheel.WheelView;

import java.io.File;
import java.util.UUID;

public class CompleteInformationActivity extends BaseActivity{
	
	/**
	 * Picks which field doInBackground copies into the request: 1 place, 2 nick, 3 userpic, 4
	 * gender. Any other value, including the initial 0, sends only the action and user id.
	 */
	private int tag = 0;
	
	private ImageView mBack;// 返回上一级按钮
	private RelativeLayout mHeadlayout;
	private RelativeLayout mNickLayout;// 昵称所在的行布局
	private RelativeLayout mCitylayout;// 设置城市的布局
	private ImageView mAvaterImg;// 头像布局1
	private TextView mCityText;// 省份的地址
	private TextView mNicknameText;// 显示昵称
	private Button mSubmit; // 提交按钮
	private ImageView maleImage, femaleImage; // 男女的图片ImageView
	
	/**
	 * Working image files under Settings.TEMP_PATH: the camera's full-size photo, the album pick
	 * copied and shrunk, and the cropped avatar. Only mCorpFile is uploaded, and only when tag is
	 * 3 and it exists as a file.
	 */
	private File mOriginalFile;
	private File mThumbnailFile;
	private File mCorpFile;
	public PkNotifyDao mPkNotifydao;
	private static final String PHOTO_TEMP_FILE = "Image.jpg"; //临时图片文件
	private static final String CHECK_BOX_TAG = "check_box";
	/**
	 * Parallel tables: mCity[i] lists the cities of mProvince[i]. The row order in getCity
	 * therefore has to follow the order of R.array.province.
	 */
	private String[] mProvince;
	private String[][] mCity;
	
	private AlertDialog mCityDialog; // 省份的选择框
	/**
	 * Written by the city wheel's listeners, then read by the confirm button and by doInBackground
	 * when tag is 1.
	 */
	private String mSelectCity="";
	private int mProvincePosition;
    /**
     * True while the province wheel is being dragged, so the city wheel is rebuilt once when the
     * drag ends instead of on every intermediate item.
     */
    boolean scrolling = false;
    
	private CacheImageLoader mImageLoad;
	private UpdatePhoto mUpdatePhoto;
	private UpdateInfoTask mUpdateUserInfoTask;
	private UpdateUserInfoParam mParam;
	private ProgressDialog mProgressDialog;
    private int mGender = 0;
    
    /**
     * The string form is what gets sent; mGender is only assigned.
     */
    private String myGender = "0";
    
	/**
	 * findView has to run first, because initView and addListener dereference the view fields it
	 * fills. mUpdatePhoto and mProgressDialog are created before addListener, so no click can
	 * start a task that lacks them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.selfmatrial_layout);
		
		findView();
		Log.i("info","yooooooo     after findView()");
		mUpdatePhoto = new UpdatePhoto(this,this);
		mParam = new UpdateUserInfoParam();
		
		mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.app_name);
        mProgressDialog.setMessage(getString(R.string.wating));
        // With both flags off, the user cannot close the dialog by touch or back, so it stays up
        // until onPostExecute dismisses it.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        Log.i("info","yooooooo     after progressDialog");
        
		initView();
		addListener();
	}

	private void findView() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		mAvaterImg = (ImageView) findViewById(R.id.complete_portart);
		mHeadlayout = (RelativeLayout) findViewById(R.id.complete_change_portrait);
		mNickLayout = (RelativeLayout) findViewById(R.id.complete_change_nick);
		mCitylayout = (RelativeLayout) findViewById(R.id.complete_change_province);
	    
		mCityText = (TextView) findViewById(R.id.complete_change_provincetext);
		mNicknameText = (TextView) findViewById(R.id.complete_change_nicktext);
		
		maleImage = (ImageView) findViewById(R.id.male_com);
		// Matches the default gender "0". initView then resets both buttons from the stored
		// gender.
		maleImage.setBackgroundResource(R.drawable.radiobutton_pressed); //开始时为男，默认为0
		femaleImage = (ImageView) findViewById(R.id.female_com);
		
		mSubmit = (Button) findViewById(R.id.complete_submit_btn);
		mImageLoad = new CacheImageLoader(this);
	}

	/**
	 * Handles four results: camera, album and crop feed the avatar pipeline, and the nickname
	 * editor returns a new name. Android calls this before onResume.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照返回
		if (Settings.CAMERA == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				Log.i("info","data:"+data);
				// Some camera apps return only a small bitmap in the "data" extra. Without it, the
				// full photo is read from TEMP_PATH under the name UpdatePhoto generated.
				if (data != null && data.hasExtra("data")) {
					Constants.PICTURE_TMPURL = mUpdatePhoto.getImgUrl();
					Bitmap photo = data.getParcelableExtra("data");
					mOriginalFile = new File(Settings.TEMP_PATH, Constants.PICTURE_TMPURL);
					mUpdatePhoto.cropPhoto(photo, 200, 200);
					// This task starts right away, before the crop result arrives. With tag 3 it
					// therefore carries whatever mCorpFile holds from an earlier crop, or no
					// picture if none exists.
					mUpdateUserInfoTask = new UpdateInfoTask();
					mUpdateUserInfoTask.execute();
				} else {
					Constants.PICTURE_TMPURL = mUpdatePhoto.getImgUrl();
					mOriginalFile = new File(Settings.TEMP_PATH, Constants.PICTURE_TMPURL); //原始文件
					
					if (mOriginalFile.exists()) {
						mUpdatePhoto.cropPhoto(mOriginalFile, 200, 200);
						mUpdateUserInfoTask = new UpdateInfoTask();
						mUpdateUserInfoTask.execute();
					}
				}
			}
		}

		// 从相册选择返回
		if (Settings.ALBUM == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				// Each pick gets a random name plus "Image.jpg", so a new copy never overwrites an
				// earlier temp file.
				String fileName = UUID.randomUUID().toString();
				Uri uri = data.getData();
				String path = null;
				// A file URI already holds the path. A content URI is resolved through the
				// MediaStore DATA column. Any other scheme, or a provider without that column,
				// leaves path null, and the pick is ignored.
				if ("file".equals(uri.getScheme())) {
					path = uri.getPath();

				} else if ("content".equals(uri.getScheme())) {

					ContentResolver resolver = getContentResolver(); // 获取到解析者

					Cursor cursor = resolver.query(uri, null, null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							int index = cursor
									.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
							if (index != -1) {
								path = cursor.getString(index);
							}
						}
						cursor.close();
					}
				}
				if (path != null && path.length() > 0) {
					Constants.PICTURE_TMPURL = fileName + PHOTO_TEMP_FILE;
					mUpdatePhoto.setImgUrl(Constants.PICTURE_TMPURL);
					mThumbnailFile = new File(Settings.TEMP_PATH, Constants.PICTURE_TMPURL);
					// If the copy fails, nothing further happens. Otherwise the copy is reloaded
					// with bounds 480 and 360, saved over itself, and sent to crop at 200 by 200.
					// The upload waits for the crop result.
					if (FileUtils.copyFile(new File(path), mThumbnailFile)) {
						Bitmap b = BitmapUtils.getBitmapFromFile(
								mThumbnailFile, 480, 360);
						mUpdatePhoto.saveBitmapToFile(b, mThumbnailFile);
						mUpdatePhoto.cropPhoto(mThumbnailFile, 200, 200);
						
					}
				}
			}
		}

		// 裁剪返回
		if (Settings.CROP == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				// The cropped bitmap is shown rounded and saved under a new random name. That file
				// becomes mCorpFile, and a task is started, which sends it because the avatar
				// click set tag to 3.
				Bundle extras = data.getExtras();
				if (extras != null) {
					String fileName = null;
					Bitmap photo = data.getParcelableExtra("data");
					mAvaterImg.setImageBitmap(BitmapUtil.getRoundBitmap(photo));
					fileName = UUID.randomUUID().toString();
					mCorpFile = new File(Settings.TEMP_PATH, fileName
							+ PHOTO_TEMP_FILE);
					mUpdatePhoto.saveBitmapToFile(photo, mCorpFile);
					mUpdateUserInfoTask = new UpdateInfoTask();
					mUpdateUserInfoTask.execute();
				}
			}
		}
		
		// Only sets the label; no update task starts here. onResume runs next and replaces the
		// text with the stored nick whenever that is non-null.
		if(requestCode == Constants.NICK_NAME_REQUESTCODE && resultCode == Constants.NICK_NAME_RESULT_CODE){
			mNicknameText.setText(data.getStringExtra("nick_name"));
		}
	}
	
	/**
	 * 显示选择城市的框
	 * @param context
	 */
	private void setCityDialog(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		mCityDialog  = builder.create();
		mCityDialog.show();
		mCityDialog.setContentView(R.layout.modify_position_dialog);
		WindowManager.LayoutParams layoutParams = mCityDialog.getWindow().getAttributes();
		// Stretches the dialog across the screen width, while its height follows the content.
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mCityDialog.getWindow().setAttributes(layoutParams);
		 final WheelView province = (WheelView) mCityDialog.findViewById(R.id.province);
		 final WheelView city = (WheelView) mCityDialog.findViewById(R.id.city);
		 province.setShadowColor(0xffffff,0xffffff, 0xffffff);
		 province.setWheelBackground(R.drawable.wheel_bg_holo);
		 province.setWheelForeground(R.drawable.wheel_val_holo);
		 
		 city.setShadowColor(0xffffff,0xffffff, 0xffffff);
		 city.setWheelBackground(R.drawable.wheel_bg_holo);
		 city.setWheelForeground(R.drawable.wheel_val_holo);
		 
		 province.setCyclic(true);
		 city.setCyclic(true);
		 
		 province.setVisibleItems(6);
		 city.setVisibleItems(6);
		 
		 province.setViewAdapter(new CountryAdapter(this));
		 
		 Button confrim = (Button)mCityDialog.findViewById(R.id.confirm);
		 Button cancel = (Button)mCityDialog.findViewById(R.id.cancel);
		 // Indexes the current province's list, so mProvincePosition must already point at the
		 // province the city adapter was built for.
		 city.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mSelectCity = mCity[mProvincePosition][newValue];
			}
		});
		 
		 city.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				mSelectCity = mCity[mProvincePosition][city.getCurrentItem()];
			}
		});
		 
		 // Skipped while dragging; onScrollingFinished below does the same rebuild once. The city
		 // wheel is re-centred: a province with 11 cities lands on index 11 / 2 = 5.
		 province.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				 if (!scrolling) {
					 mProvincePosition = newValue;
		            	// A new adapter is needed because CityAdapter reads mProvincePosition on
		            	// every call, and setting it again makes the wheel reload its item count.
		            	city.setViewAdapter(new CityAdapter(CompleteInformationActivity.this));
		                city.setCurrentItem(mCity[mProvincePosition].length / 2);
		            }
			}
		});
		 
		 province.addScrollingListener(new OnWheelScrollListener() {
			 
			 public void onScrollingStarted(WheelView wheel) {
                 scrolling = true;
             }

             public void onScrollingFinished(WheelView wheel) {
                 scrolling = false;
                 
                 mProvincePosition = province.getCurrentItem();
                 
                 city.setViewAdapter(new CityAdapter(CompleteInformationActivity.this));
                 city.setCurrentItem(mCity[mProvincePosition].length / 2);

             }
		});
		 // The province wheel opens on index 1. The city wheel gets an adapter only through the
		 // province listeners above.
		 province.setCurrentItem(1);
		 
		 cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCityDialog.dismiss();
			}
		});
		 
		 // Shows and sends mSelectCity; tag is already 1, set when the city row was clicked.
		 confrim.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCityDialog.dismiss();
				mCityText.setText(mSelectCity);
				mUpdateUserInfoTask = new UpdateInfoTask();
				mUpdateUserInfoTask.execute();
			}
		});
	}
	
	/**
	 * 获取城市列表
	 */
	private void getCity() {  
		mProvince = getResources().getStringArray(R.array.province);
		mCity = new String[][]{
				getResources().getStringArray(R.array.zhejiang),
				getResources().getStringArray(R.array.shanghai),
				getResources().getStringArray(R.array.chongqing),
				getResources().getStringArray(R.array.jiangsu),
				getResources().getStringArray(R.array.hubei),
				getResources().getStringArray(R.array.fujian),
				getResources().getStringArray(R.array.beijing),
				getResources().getStringArray(R.array.tianjing),
				getResources().getStringArray(R.array.heilongjiang),
				getResources().getStringArray(R.array.jilin),
				getResources().getStringArray(R.array.liaonin),
				getResources().getStringArray(R.array.shandong),
				getResources().getStringArray(R.array.shanxi),
				getResources().getStringArray(R.array.shanxii),
				getResources().getStringArray(R.array.hebei),
				getResources().getStringArray(R.array.henan),
				getResources().getStringArray(R.array.hunan),
				getResources().getStringArray(R.array.hainan),
				getResources().getStringArray(R.array.jiangxi),
				getResources().getStringArray(R.array.guangdong),
				getResources().getStringArray(R.array.guangxi),
				getResources().getStringArray(R.array.yunnan),
				getResources().getStringArray(R.array.guizhou),
				getResources().getStringArray(R.array.sichuan),
				getResources().getStringArray(R.array.neimenggu),
				getResources().getStringArray(R.array.ninxia),
				getResources().getStringArray(R.array.gansu),
				getResources().getStringArray(R.array.qinghai),
				getResources().getStringArray(R.array.xizang),
				getResources().getStringArray(R.array.xinjiang),
				getResources().getStringArray(R.array.anhui),
				getResources().getStringArray(R.array.taiwan),
				getResources().getStringArray(R.array.xianggang),
				getResources().getStringArray(R.array.aomen)
			};
	}
	
	
	/**
	 * Province wheel items, read straight from mProvince.
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter{

		protected CountryAdapter(Context context) {
			super(context, R.layout.country_layout, 0);
			setItemTextResource(R.id.country_name);
		}
		
		@Override
        public View getItem(int index, View cachedView, ViewGroup parent) { 
             View view = super.getItem(index, cachedView, parent);
                return view;
            }
		
		@Override
		public int getItemsCount() {
			return mProvince.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mProvince[index];
		}
		
	}
	
	/**
	 * City wheel items for the province at mProvincePosition, read at call time rather than fixed
	 * when built.
	 */
	private class CityAdapter extends AbstractWheelTextAdapter{

		protected CityAdapter(Context context) {
			super(context, R.layout.country_layout, 0);
			setItemTextResource(R.id.country_name);
		}
		
		@Override
        public View getItem(int index, View cachedView, ViewGroup parent) {              
             View view = super.getItem(index, cachedView, parent);   
                return view;
            }
		
		@Override
		public int getItemsCount() {
			return mCity[mProvincePosition].length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mCity[mProvincePosition][index];
		}
		
	}
	 
	
	/**
	 * Marks the field as gender, flips the two radio images, and sends "1" for the female view or
	 * "0" for the male view. The "after" log still shows the old gender, because the task saves
	 * the server's answer only in onPostExecute.
	 */
	class GenderClickedListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			tag = 4;
			switch (v.getId()) {
			case R.id.female_com:
				maleImage.setBackgroundResource(R.drawable.radiobutton);
				femaleImage.setBackgroundResource(R.drawable.radiobutton_pressed);
				mGender = 1;
				myGender = "1";
				Log.i("gender_female","gender_before:"+VocabularyApplication.mUserInfo.getGender());
				mUpdateUserInfoTask = new UpdateInfoTask();
				mUpdateUserInfoTask.execute();
				Log.i("gender_female","gender_after:"+VocabularyApplication.mUserInfo.getGender());
				break;
			case R.id.male_com:
				maleImage.setBackgroundResource(R.drawable.radiobutton_pressed);
				femaleImage.setBackgroundResource(R.drawable.radiobutton);
				mGender = 0;
				myGender = "0";
				Log.i("gender_male","gender_before:"+VocabularyApplication.mUserInfo.getGender());
				mUpdateUserInfoTask = new UpdateInfoTask();
				mUpdateUserInfoTask.execute();
				Log.i("gender_male","gender_after:"+VocabularyApplication.mUserInfo.getGender());
				break;
			default:
				break;
			}
		}
	}

	private void addListener() {
		GenderClickedListener genderClickListener = new GenderClickedListener();
		maleImage.setOnClickListener(genderClickListener);
		femaleImage.setOnClickListener(genderClickListener);
		
		// Back and submit both open HomeActivity and close this screen. Neither sends anything,
		// since each field was already sent when it was edited.
		mBack.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CompleteInformationActivity.this,HomeActivity.class));
				finish();
			}
		});
		
		mSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CompleteInformationActivity.this, HomeActivity.class);
			    startActivity(intent);
			    finish();
			}
		});
		mCitylayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				tag = 1;
				setCityDialog(CompleteInformationActivity.this);
			}
		});
		mNickLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				tag=2;
				Intent intent = new Intent(CompleteInformationActivity.this,EditNickActivity.class);
				startActivityForResult(intent, Constants.NICK_NAME_REQUESTCODE);
			}
		});
		// tag must be 3 before the photo dialog opens, so that the crop result's task includes
		// mCorpFile.
		mHeadlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				tag = 3;
				mUpdatePhoto.getDialog();
			}
		});
	}
	/**
	 * Fills the labels and the avatar from the stored user info. A gender of "1", ignoring case,
	 * selects female; any other value or null selects male. myGender is left as is, and it is only
	 * sent after a gender click sets it.
	 */
	private void initView(){
			getCity();
			Log.i("info","nick:"+VocabularyApplication.mUserInfo.getNick());
			if (VocabularyApplication.mUserInfo.getNick()!=null) {
				Log.i("info","nick != null");
				mNicknameText.setText(VocabularyApplication.mUserInfo.getNick());
			}else{
				Log.i("info","nick = null");
			}
			
			if (VocabularyApplication.mUserInfo.getPlace()!=null) {
				Log.i("info","place != null");
				mCityText.setText(VocabularyApplication.mUserInfo.getPlace());
			}
			
			if (VocabularyApplication.mUserInfo.getUserpic()!=null) {
				mImageLoad.loadImage(VocabularyApplication.mUserInfo.getUserpic(), mAvaterImg, new ImageLoader.OnLoadListener() {
					@Override
					public void onLoad(Bitmap bitmap, View targetView) {
						if(bitmap != null){
							((ImageView)targetView).setImageBitmap(BitmapUtil.getRoundBitmap(bitmap));
						}
					}
				});
			}
			
			Log.i("gender", "gender:"+VocabularyApplication.mUserInfo.getGender());
			if (VocabularyApplication.mUserInfo.getGender() != null) {
				if (VocabularyApplication.mUserInfo.getGender().equalsIgnoreCase("1")) {
					Log.i("info","gender is 1");
					maleImage.setBackgroundResource(R.drawable.radiobutton);
					femaleImage.setBackgroundResource(R.drawable.radiobutton_pressed);
				}
				else {
					maleImage.setBackgroundResource(R.drawable.radiobutton_pressed);
					femaleImage.setBackgroundResource(R.drawable.radiobutton);
				}
			}
			else {
				Log.i("info","gender is null");
				maleImage.setBackgroundResource(R.drawable.radiobutton_pressed);
				femaleImage.setBackgroundResource(R.drawable.radiobutton);
			}
		
	}

	/**
	 * 更新公共信息  
	 */
	private class UpdateInfoTask extends AsyncTask<UpdateUserInfoParam, Void, LoginResult>{

		/**
		 * One accessor per task, so that stop() aborts only this task's request.
		 */
		JSONAccessor accessor = new JSONAccessor(CompleteInformationActivity.this, 3);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The listener stops whatever task is current, then clears the field. Since the dialog
			// is not cancelable, it fires only if cancel() is called on the dialog.
			mProgressDialog.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mUpdateUserInfoTask != null) {
						mUpdateUserInfoTask.stop();
						mUpdateUserInfoTask = null;
					}
				}
			});
			// Overlapping tasks share one dialog; the first task to finish dismisses it for all of
			// them.
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			
			
		}
		@Override
		protected LoginResult doInBackground(UpdateUserInfoParam... params) {
			// Built fresh on each run, so only the field chosen by tag is sent, beside the action
			// name and the user id.
			UpdateUserInfoParam param = new UpdateUserInfoParam();
			param.setAction("UpdateUserInfo");
			param.setUserid(VocabularyApplication.mUserInfo.getUserid());
			if(tag==2){
				param.setNick(mNicknameText.getText().toString());
			}
			if (tag==1) {
				param.setPlace(mSelectCity);
			}
			if (tag==4) {
				param.setGender(myGender);
			}
			if (tag==3) {
				// The picture is left out when no crop has produced a file yet.
				if (mCorpFile != null && mCorpFile.isFile()) {
					param.setUserpic(mCorpFile);
				}
			}
		
			
			LoginResult result = accessor.execute("http://api.example/Api/User/UpdateUserInfo", param, LoginResult.class);
			return result;
		}
		
		@Override
		protected void onPostExecute(LoginResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Code 1 with user info replaces the stored profile. Any other code shows a fixed
			// toast, and a null result shows the network-error text.
			if (result != null) {
				if (result.getCode() == 1) {
					if(result.getUserInfo()!=null){
						VocabularyApplication.mUserInfo.saveUserInfo(result.getUserInfo());
					}
				}else {
					CommonUtils.showToast(CompleteInformationActivity.this,"haha");
				}
			}else {
				CommonUtils.showToast(CompleteInformationActivity.this,getString(R.string.net_error));
			}
		}
		
		/**
		 * Aborts the accessor's request, then cancels the task held in mUpdateUserInfoTask with
		 * interruption, which may be a newer task than this one.
		 */
		private void stop() {
			accessor.stop();
			
			if (mUpdateUserInfoTask !=null)
				mUpdateUserInfoTask.cancel(true);
		}
		
	}

	/**
	 * Refreshes the nickname label from the stored user info each time the screen returns to the
	 * foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (VocabularyApplication.mUserInfo.getNick()!=null) {
			mNicknameText.setText(VocabularyApplication.mUserInfo.getNick());
		}
	}
	
	
}
