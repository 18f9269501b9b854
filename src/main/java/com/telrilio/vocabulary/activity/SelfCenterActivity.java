/*
 * Shows the signed-in user's profile (avatar, nickname, signature, gender and province/city) and
 * lets the user edit it or log out. Values from VocabularyApplication.mUserInfo fill the views in
 * initView and again in onResume. Edits arrive through screens that answer in onActivityResult,
 * through a two-wheel city dialog, through the gender images, or through a camera or album photo
 * that is cropped via UpdatePhoto. The shared tag field records which edit began last, and
 * UpdateInfoTask reads it to send only that field to the UpdateUserInfo endpoint, storing any
 * returned user info on success. Logout clears two local tables, then calls the logout endpoint
 * and opens LoginActivity on success.
 */
package com.telrilio.vocabulary.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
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
import com.telrilio.vocabulary.db.dao.ErrorQuestionDao;
import com.telrilio.vocabulary.db.dao.PkNotifyDao;
import com.telrilio.vocabulary.net.data.BaseResult;
import com.telrilio.vocabulary.net.data.LoginResult;
import com.telrilio.vocabulary.net.data.LogoutParam;
import com.telrilio.vocabulary.net.data.UpdateUserInfoParam;
import com.telrilio.vocabulary.util.BitmapUtil;
import com.telrilio.vocabulary.util.CacheImageLoader;
import com.telrilio.vocabulary.util.CommonUtils;
import com.telrilio.vocabulary.util.ImageLoader;
import com.telrilio.vocabulary.wheel.OnWheelChangedListener;
import com.telrilio.vocabulary.wheel.OnWheelScrollListener;
import com.telrilio.vocabulary.wheel.WheelView;

import java.io.File;
import java.sql.SQLException;
import java.util.UUID;

public class SelfCenterActivity extends BaseActivity{
	private ImageView mBack;
	private ImageView mAvaterImg;
	private RelativeLayout mHeadlayout,mNickLayout,mPasswordLayout,mPersonalSignature ;
    private   TextView mSignatureText;
	private RelativeLayout mSelfMessage, mCitylayout;
	private AlertDialog mCityDialog;
	/**
	 * Last edit begun, read by UpdateInfoTask to pick the one field to send: 1 city, 2 signature,
	 * 3 nick, 4 gender, 5 picture; 0 sends only the user id.
	 */
	private int tag = 0;
	private TextView mCityText, mNicknameText,mNicknameTextBefore;
	/**
	 * City chosen on the city wheel, sent as the place when tag is 1; it stays "" until that wheel
	 * reports a change or a finished scroll.
	 */
	private String mSelectCity ="";
	private Button mLoginout;
	private UpdatePhoto mUpdatePhoto;
	private ProgressDialog mProgressDialog;
	private UpdateInfoTask mUpdateUserInfoTask;
	private CacheImageLoader mImageLoad;
	/**
	 * Temp files in Settings.TEMP_PATH: the album copy, the cropped avatar that a tag-5 request
	 * uploads, and the camera photo.
	 */
	private File mThumbnailFile, mCorpFile, mOriginalFile;
	/**
	 * Suffix appended directly to a random UUID string to name each temp image, so successive
	 * picks and crops never overwrite one another.
	 */
	private final static String PHOTO_TEMP_FILE = "Image.jpg";
	private ErrorQuestionDao mErrorQuestionDao;
	public PkNotifyDao mPkNotifydao;
	private String[] mProvince;
	private String[][] mCity;
	/**
	 * Index of the selected province, used both as the row of mCity that CityAdapter lists and as
	 * the row the city listeners read from.
	 */
	private int mProvincePosition;
	/**
	 * True while the province wheel is being dragged, so intermediate changes do not rebuild the
	 * city wheel.
	 */
	boolean scrolling = false;
	/**
	 * Gender to send when tag is 4: "0" for the male image and "1" for the female one, matching
	 * the "1" check in initView.
	 */
	private String myGender= "0";
	private ImageView maleImage;
	private ImageView femaleImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selfcenter_layout);
		findView();
		mUpdatePhoto=new UpdatePhoto(this,SelfCenterActivity.this);
		 // The wait dialog can be dismissed neither by a touch outside nor by back, so it stays
		 // until UpdateInfoTask's onPostExecute dismisses it.
		 mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.wating));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		Log.i("info","is begging");
		try {
			// Both DAOs use the application-wide database helper; if construction throws, the
			// exception is only printed and the field stays null.
			mPkNotifydao = new PkNotifyDao(
					VocabularyApplication.mDataBaseHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			mErrorQuestionDao = new ErrorQuestionDao(
					VocabularyApplication.mDataBaseHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// initView needs the views from findView, so it must run after findView.
		initView();
		Log.i("info","before addListener");
		addListener();
	}

	private void findView() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		mAvaterImg=(ImageView) findViewById(R.id.complete_info_portart);
		mHeadlayout =(RelativeLayout) findViewById(R.id.complete_info_change_portrait);
		mNickLayout =(RelativeLayout) findViewById(R.id.complete_info_change_nick);
		mPasswordLayout =(RelativeLayout) findViewById(R.id.complete_info_change_password);
		mPersonalSignature=(RelativeLayout) findViewById(R.id.signature_layout);
		mSignatureText =(TextView) findViewById(R.id.signature_text);
		mCitylayout = (RelativeLayout) findViewById(R.id.complete_info_change_province);
		mCityText= (TextView) findViewById(R.id.complete_info_province_text);
		mNicknameText =(TextView) findViewById(R.id.complete_info_change_nicktext);
		maleImage =(ImageView)findViewById(R.id.male_id);
		// Male is shown selected by default; initView then sets the real state from the stored
		// gender.
		maleImage.setBackgroundResource(R.drawable.radiobutton_pressed);
		femaleImage =(ImageView)findViewById(R.id.female_id);
		mNicknameTextBefore = (TextView) findViewById(R.id.complete_info_change_nicktext_id);
		mImageLoad= new CacheImageLoader(this);
		mLoginout = (Button) findViewById(R.id.login_out);	
	}

	private void addListener() {
    GenderClickedListener genderClickListener =new GenderClickedListener();
    maleImage.setOnClickListener(genderClickListener);
    femaleImage.setOnClickListener(genderClickListener);
	mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			// Back only closes this screen; nothing pending is saved.
			SelfCenterActivity.this.finish();			
			}
		});
	
	mCitylayout.setOnClickListener(new View.OnClickListener(){      //设置城市弹出对话框

		@Override
		public void onClick(View v) {
			// The city is sent only when the dialog's confirm button starts UpdateInfoTask.
			tag=1;
			setCityDialog(SelfCenterActivity.this);	
		}	
	});
	
	mPersonalSignature.setOnClickListener(new View.OnClickListener(){   //修改签名

				@Override
		public void onClick(View v) {
			tag=2;
		    Intent intent = new Intent(SelfCenterActivity.this, SignatureActivity.class);
		    // Appending "" turns the CharSequence into a String, so the signature screen receives
		    // the current text.
		    intent.putExtra("signature", mSignatureText.getText()+"");
		    startActivityForResult(intent, Constants.SIGNATURE_REQUESTCODE);
			}	
		});
	mNickLayout.setOnClickListener(new View.OnClickListener(){     //修改昵称

		@Override
		public void onClick(View v) {
			tag = 3;
			Intent intent = new Intent(SelfCenterActivity.this, EditNickActivity.class);
			startActivityForResult(intent,Constants.NICK_NAME_REQUESTCODE);
			}		
		});

    mPasswordLayout.setOnClickListener(new View.OnClickListener()    //修改密码
      {

		@Override
		public void onClick(View v) {
			// Password editing sets no tag and expects no result here.
			Intent intent = new Intent(SelfCenterActivity.this, EditPasswordActivity.class);
			startActivity(intent);
			
		}		
		});
  

	mLoginout.setOnClickListener(new View.OnClickListener(){       //退出登录	
		@Override
		public void onClick(View v) {  
		try {
			// The local error-question and PK tables are cleared before the logout request, so
			// they are gone even if the server call later fails.
			mErrorQuestionDao.deleteAllErrorQuestion();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		 try {
			mPkNotifydao.deleteAllPKDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}			
		new LogoutTask().execute();		
		}
		
	});

	mHeadlayout.setOnClickListener(new View.OnClickListener() {    //修改头像
		public void onClick(View v) {
			// Set before the photo dialog opens, so the upload started by the crop result sends
			// the picture.
			tag = 5;
			mUpdatePhoto.getDialog();
		}
	});	
}
	private void initView() {		
		getCity();
		Log.i("info","nick:"+VocabularyApplication.mUserInfo.getNick());
		Log.i("info", "signature:"+VocabularyApplication.mUserInfo.getPersonalSignature());
		Log.i("info","after shushihua nick");
		// A null place leaves the layout's default city text.
		if (VocabularyApplication.mUserInfo.getPlace() != null) {
			mCityText.setText(VocabularyApplication.mUserInfo.getPlace());
		
		}
		if (VocabularyApplication.mUserInfo.getUserpic() != null) {
			// The avatar is loaded through the cache loader and shown with rounded corners; a
			// failed load leaves the layout's image.
			mImageLoad.loadImage(VocabularyApplication.mUserInfo.getUserpic(), mAvaterImg, new ImageLoader.OnLoadListener() {
				@Override
				public void onLoad(Bitmap bitmap, View targetView) {
					if (bitmap != null) {
						((ImageView) targetView).setImageBitmap(BitmapUtil.getRoundBitmap(bitmap));
					}
				}
			});
		}
		
		Log.i("gender", "gender:" +
				VocabularyApplication.mUserInfo.getGender());
		// Only "1" (compared ignoring case) selects female; null or any other value selects male.
		if (VocabularyApplication.mUserInfo.getGender() != null) { 			
			 if(VocabularyApplication.mUserInfo.getGender().equalsIgnoreCase("1"))
			{
				 Log.i("info","gender is 1");
				maleImage.setBackgroundResource(R.drawable.radiobutton);
				femaleImage.setBackgroundResource(R.drawable.radiobutton_pressed);		
			}
			else
			{
				maleImage.setBackgroundResource(R.drawable.radiobutton_pressed);
				femaleImage.setBackgroundResource(R.drawable.radiobutton);
			}
		}
		else
		{
			Log.i("info","gender is null");
			maleImage.setBackgroundResource(R.drawable.radiobutton_pressed);
			femaleImage.setBackgroundResource(R.drawable.radiobutton);
		}

	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);       
        // The camera request delivers the photo in one of two ways: a "data" bitmap extra, or a file in
        // Settings.TEMP_PATH named by the UpdatePhoto URL. Either way the photo is cropped to 200
        // by 200.
        if (Settings.CAMERA == requestCode && RESULT_OK == resultCode) {
        	Log.i("info","data:"+data);
        	if(data!=null&&data.hasExtra("data")){
        	// The shared temp name is taken from UpdatePhoto so later steps refer to the same file
        	// the camera used.
        	Constants.PICTURE_TMPURL = mUpdatePhoto.getImgUrl();
            Bitmap photo = data.getParcelableExtra("data");
    		mOriginalFile = new File(Settings.TEMP_PATH, Constants.PICTURE_TMPURL);
    		mUpdatePhoto.cropPhoto(photo, 200,200);}
        	else{
        	Constants.PICTURE_TMPURL =mUpdatePhoto.getImgUrl();
    		mOriginalFile = new File(Settings.TEMP_PATH,Constants.PICTURE_TMPURL);
    		// If the camera wrote no file, nothing is cropped and the avatar stays as it was.
    		if(mOriginalFile.exists())
    		mUpdatePhoto.cropPhoto(mOriginalFile, 200,200);
        }}      
        // The album request delivers a picked image. A file: URI gives the path directly, and a
        // content: URI is resolved through the MediaStore DATA column. Any other scheme, or a
        // provider without that column, leaves path null, and nothing happens.
        if (Settings.ALBUM == requestCode && RESULT_OK == resultCode) {

   		 // A fresh UUID per pick gives the album copy its own file name.
   		 String uuid = UUID.randomUUID().toString();
  		Uri uri = data.getData(); 
  		Log.i("info", "data:" + data);
  		String path = null;  
  		if ("file".equals(uri.getScheme())) {  
  		    path = uri.getPath();  
  		} else if ("content".equals(uri.getScheme())) {
  			Cursor cursor = getContentResolver().query(uri,null,null,null,null);
  			// moveToFirst is false for an empty cursor, and getColumnIndex gives -1 when the
  			// provider has no DATA column; both leave path null.
  			if(cursor.moveToFirst() && cursor.getColumnIndex(Images.Media.DATA) != -1){
  				path = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
  			}
  			cursor.close();
  		}  
  		  
  		if (path != null && path.length() > 0) {  					
  			Constants.PICTURE_TMPURL =uuid+ PHOTO_TEMP_FILE;		
  			// Telling UpdatePhoto the new name keeps its stored URL in step with the copy about to
  			// be cropped.
  			mUpdatePhoto.setImgUrl(Constants.PICTURE_TMPURL);
  			mThumbnailFile = new File(Settings.TEMP_PATH, Constants.PICTURE_TMPURL);
  			// The picked file is copied into the temp folder rather than cropped in place; if
  			// copyFile returns false, nothing further happens.
  			if (FileUtils.copyFile(new File(path), mThumbnailFile)) { 				
  				// The copy is read back with the bounds 480 and 360 and written over itself before
  				// cropping.
  				Bitmap b = BitmapUtils.getBitmapFromFile(mThumbnailFile,480,360);  				
  				mUpdatePhoto.saveBitmapToFile(b, mThumbnailFile);  				
  				mUpdatePhoto.cropPhoto(mThumbnailFile,200,200);	
				}  		      	
  		  }
        }
        // The crop request delivers the cropped result. The rounded bitmap is shown at once, then
        // saved under a new UUID name that UpdateInfoTask uploads as the user picture when tag is
        // 5.
        if (Settings.CROP == requestCode && RESULT_OK == resultCode) {					//头像截取
 			Bundle extras = data.getExtras();
 			if (extras != null) {
 				Bitmap photo =data.getParcelableExtra("data");
 				// The rounded avatar is shown before the upload, so it stays on screen even if the
 				// request fails.
 				mAvaterImg.setImageBitmap(BitmapUtil.getRoundBitmap(photo));
 				String uuid = UUID.randomUUID().toString();  				
 	  			mCorpFile = new File(Settings.TEMP_PATH, uuid+PHOTO_TEMP_FILE);
 	  			mUpdatePhoto.saveBitmapToFile(photo, mCorpFile);
 	  		    // The field holds the running task so the wait dialog's cancel listener can stop
 	  		    // it.
 	  		    mUpdateUserInfoTask = new UpdateInfoTask();   //上传到服务器
 	  		    mUpdateUserInfoTask.execute();	  			
 		}}
	
		// The nick and signature screens report success with their result codes. Any other
		// code leaves the text unchanged.
		if(requestCode ==Constants.NICK_NAME_REQUESTCODE && resultCode ==Constants.NICK_NAME_RESULT_CODE)
	    {
			mNicknameText.setText(data.getStringExtra("nick_name"));			
		}
		if(requestCode ==Constants.SIGNATURE_REQUESTCODE && resultCode ==Constants.SIGNATURE_CODE)
		{
			mSignatureText.setText(data.getStringExtra("signature"));
		}	
	}


	private void setCityDialog(Context context) {		
		// The dialog is shown before setContentView, since AlertDialog installs its own layout
		// when first shown and would replace one set earlier.
		mCityDialog =new AlertDialog.Builder(context).create();
		mCityDialog.show();
		mCityDialog.setContentView(R.layout.modify_position_dialog);
		LayoutParams lp = mCityDialog.getWindow().getAttributes();
		// Window attributes are changed after show so the dialog spans the full screen width and
		// wraps its height.
		lp.width =LayoutParams.FILL_PARENT;
		lp.height =LayoutParams.WRAP_CONTENT;
		mCityDialog.getWindow().setAttributes(lp);
		final WheelView provinceView = (WheelView) mCityDialog .findViewById(R.id.province);
		final WheelView cityView = (WheelView) mCityDialog.findViewById(R.id.city); 
		provinceView.setShadowColor(0xFFFFFF, 0xFFFFFF, 0xFFFFFF);
		provinceView.setWheelBackground(R.drawable.wheel_bg_holo);
		provinceView.setWheelForeground(R.drawable.wheel_val_holo);
		cityView.setShadowColor(0xFFFFFF, 0xFFFFFF, 0xFFFFFF);
		cityView.setWheelBackground(R.drawable.wheel_bg_holo);
		cityView.setWheelForeground(R.drawable.wheel_val_holo);
		// Both wheels wrap around, so scrolling past the last entry returns to the first.
		provinceView.setCyclic(true);
		cityView.setCyclic(true);
		provinceView.setVisibleItems(6);
		cityView.setVisibleItems(6);
		// The province wheel gets its adapter here, while the city wheel gets one only when the
		// province listeners below run.
		CountryAdapter countryAdapter = new CountryAdapter(this);
		provinceView.setViewAdapter(countryAdapter);
		Button confrim = (Button) mCityDialog.findViewById(R.id.confirm);
		Button cancel =(Button) mCityDialog.findViewById(R.id.cancel);
		
			cityView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Each step of the city wheel takes the name from the row of the current province.
				mSelectCity = mCity[mProvincePosition][newValue];
			}
		});
		cityView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {			
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {			
				// Reads the settled item after a fling, so mSelectCity matches what the wheel
				// finally shows.
				mSelectCity = mCity[mProvincePosition][cityView.getCurrentItem()];
				}
			});
		provinceView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changes that arrive during a drag are skipped; onScrollingFinished applies the
				// final province once.
				if (!scrolling) {
					mProvincePosition = newValue;
					// A new CityAdapter makes the wheel re-read the item count for the new row,
					// because CityAdapter reads mProvincePosition on every call.
					cityView.setViewAdapter(new CityAdapter(SelfCenterActivity.this));
					// Starts the city wheel in the middle of the list, for example item 5 of 11
					// cities, or item 0 when there is one city.
					cityView.setCurrentItem(mCity[mProvincePosition].length / 2);
				}
			}
		});
		provinceView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				// The settled item is read directly because changes during the drag were ignored.
				mProvincePosition = provinceView.getCurrentItem();
				cityView.setViewAdapter(new CityAdapter(SelfCenterActivity.this));
				cityView.setCurrentItem(mCity[mProvincePosition].length / 2);
			}
		});
		// Set after the listeners are attached, so any change the wheel reports here goes through
		// the province listener.
		provinceView.setCurrentItem(1);
		cancel.setOnClickListener(new View.OnClickListener() {		
		@Override
	    public void onClick(View v) {        
		mCityDialog.dismiss();	
	   }
	});
		confrim.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The dialog is dismissed before the text is set and the request started; tag is still
			// 1 from the click that opened the dialog.
			mCityDialog.dismiss();		
			mCityText.setText(mSelectCity);
			mUpdateUserInfoTask = new UpdateInfoTask();
			mUpdateUserInfoTask.execute();
			}
		});
	}
	private void getCity() {
		mProvince = getResources().getStringArray(R.array.province);
		// Row i of this array is listed for the province at index i of R.array.province, so both
		// resources must list provinces in the same order.
		mCity = new String[][] {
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
				 getResources().getStringArray(R.array.aomen) };	
	}
	/**
	 * Adapter for provinces
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		/**
		 * Constructor
		 */
		protected CountryAdapter(Context context) {
			// Each item is inflated from country_layout and its text goes into the country_name
			// view.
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
		    // Item count and text come from mProvince, which getCity fills in onCreate before any
		    // dialog can open.
		    return mProvince.length;
		}
		@Override
		protected CharSequence getItemText(int index) {
			return mProvince[index];
		}
	}class GenderClickedListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The images are switched and myGender set before the request, and a failed request
			// switches them back in onPostExecute.
			tag = 4;
			switch(v.getId()){
			case R.id.male_id:
				maleImage.setBackgroundResource(R.drawable.radiobutton_pressed);
				femaleImage.setBackgroundResource(R.drawable.radiobutton);
				myGender ="0";
				Log.i("gender_male", "gender_before:"+VocabularyApplication.mUserInfo.getGender());
			    mUpdateUserInfoTask = new UpdateInfoTask();
				mUpdateUserInfoTask.execute();			
				Log.i("gender_male", "gender_after:"+VocabularyApplication.mUserInfo.getGender());
				break;
			 case R.id.female_id:
				maleImage.setBackgroundResource(R.drawable.radiobutton);
				femaleImage.setBackgroundResource(R.drawable.radiobutton_pressed);	
				myGender = "1";
				Log.i("gender_female", "gender_before:"+VocabularyApplication.mUserInfo.getGender());
				mUpdateUserInfoTask = new UpdateInfoTask();
				mUpdateUserInfoTask.execute();
				Log.i("gender_female", "gender_after:"+VocabularyApplication.mUserInfo.getGender());
				break;
		}
		
			
		}
		
		
		
	}	
	/**
	 * Adapter for city type
	 */
	private class CityAdapter extends AbstractWheelTextAdapter {
		protected CityAdapter(Context context) {
			// Same item layout as the province wheel; only the data source differs.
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
			// Count and text follow whatever mProvincePosition is at call time, so the index must
			// be set before the adapter is attached.
			return mCity[mProvincePosition].length;
		}
		@Override
		protected CharSequence getItemText(int index) {
			return mCity[mProvincePosition][index];
		}
	}
	private class LogoutTask extends AsyncTask<String, Void, BaseResult> {
 		private JSONAccessor mAccessor;
 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 		}
 		@Override
 		protected BaseResult doInBackground(String... params) {
 			// A new accessor per run, released after the call; the result is null on failure,
 			// which onPostExecute reports as a network error.
 			mAccessor = new JSONAccessor(SelfCenterActivity.this, 1);
 	        LogoutParam mLogoutParam = new LogoutParam();
 	        mLogoutParam.setAction("logout");
 	        mLogoutParam.setUserid(VocabularyApplication.mUserInfo.getUserid());
 	        BaseResult result = mAccessor.execute("http://api.vocabulary.example/Api/User/logout",
 	        		mLogoutParam, BaseResult.class);
 	        mAccessor = null;
 			return result;
 		}
 		@Override
 		protected void onPostExecute(BaseResult result) {
 			super.onPostExecute(result);
 			if(result != null) {     	
            	// Code 1 logs out locally and opens the login screen with flag 1; code -1 shows
            	// the server message, and any other code does nothing.
            	if(result.getCode() == 1){             	
             		VocabularyApplication.mUserInfo.logout();
             		Intent mIntent = new Intent(SelfCenterActivity.this, LoginActivity.class);
					mIntent.putExtra("flag",1);
					startActivity(mIntent);
            	}else if(result.getCode() == -1){
            		CommonUtils.showToast(SelfCenterActivity.this, result.getMessage());
            	}   		
            } else {
            	CommonUtils.showToast(SelfCenterActivity.this, getString(R.string.net_error));
            }	
 		}
 		
 	}
	private class UpdateInfoTask extends AsyncTask<UpdateUserInfoParam, Void, LoginResult> {
		/**
		 * Each task instance gets its own accessor, and stop uses it to abort this request.
		 */
		JSONAccessor accessor = new JSONAccessor(SelfCenterActivity.this, 3);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on every run, so cancelling the wait dialog stops whichever task
			// mUpdateUserInfoTask holds at that moment.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mUpdateUserInfoTask != null) {
						mUpdateUserInfoTask.stop();
						mUpdateUserInfoTask = null;
					}
				}
			});
		   // If a second update starts while the dialog is already up, it is not shown again.
		   if (!mProgressDialog.isShowing()) {
			   mProgressDialog.show();
			}
		}
		
		@Override
		protected LoginResult doInBackground(UpdateUserInfoParam... params) {  
		    // The params varargs are ignored, since every execute call passes none; the request is
		    // built from tag and the views.
		    UpdateUserInfoParam updateUserInfoParam = new UpdateUserInfoParam();
			updateUserInfoParam.setAction("UpdateUserInfo");
			updateUserInfoParam.setUserid(VocabularyApplication.mUserInfo
					.getUserid());
			if (tag == 3) {		//nick
				updateUserInfoParam.setNick(mNicknameText.getText().toString());
			}
			if(tag ==2 )
			{
				updateUserInfoParam.setSignature(mSignatureText.getText().toString());
			}
			if (tag == 1) 
				{
				updateUserInfoParam.setPlace(mSelectCity);    // city
			   }		
			if (tag == 4) {
				updateUserInfoParam.setGender(myGender);
			} 
		   if(tag ==5)
			{
				   // If the crop file is missing, the request goes out without a picture.
				   if(mCorpFile!=null && mCorpFile.isFile()){
						updateUserInfoParam.setUserpic(mCorpFile);				
			   }}
			LoginResult result = accessor.execute("http://api.vocabulary.example/Api/User/UpdateUserInfo", updateUserInfoParam,
					LoginResult.class);
				return result;
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			super.onPostExecute(result);
			// Dismissed first, so the dialog closes whether the request succeeded, failed or
			// returned an error code.
			mProgressDialog.dismiss();
		    if (result != null) {  
				// Only code 1 stores the returned user info, and only when it is present; any
				// other code shows the server message.
				if(result.getCode()==1){
			    	 if(result.getUserInfo()!=null)
			    	   {
					   VocabularyApplication.mUserInfo.saveUserInfo(result
									.getUserInfo());
					 }
				} else {
					CommonUtils.showToast(SelfCenterActivity.this, result.getMessage());
				}			
           } else {
			   // A null result means the request failed. For a gender change the radios are set
			   // to the opposite of myGender, which undoes the selection the click made before
			   // the request.
			   if(tag == 4) {
			   if(myGender.equals("1"))
		      {
				maleImage.setBackgroundResource(R.drawable.radiobutton_pressed);
				femaleImage.setBackgroundResource(R.drawable.radiobutton);
			}
				else
				{
				maleImage.setBackgroundResource(R.drawable.radiobutton);
				femaleImage.setBackgroundResource(R.drawable.radiobutton_pressed);
			   }
			   }
			CommonUtils.showToast(SelfCenterActivity.this, getString(R.string.net_error));
			}
		}

	
		private void stop() {
			accessor.stop();
			// Cancels the task held in the field, which is this task because each launch assigns
			// the new task there before executing it.
			if (mUpdateUserInfoTask != null) {
			mUpdateUserInfoTask.cancel(true);
			}
		}
			
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Android calls onActivityResult just before onResume, so a non-null stored nick or
		// signature replaces the text that onActivityResult set.
		if(VocabularyApplication.mUserInfo.getNick() != null) {
   		 mNicknameText.setText(VocabularyApplication.mUserInfo.getNick());   //显示新改的昵称		
		}
		if(VocabularyApplication.mUserInfo.getPersonalSignature()  != null) {
   		 mSignatureText.setText(VocabularyApplication.mUserInfo.getPersonalSignature());   //显示新改的签名
		}
    }



}
