/*
 * Uploads the push device token for the current user to the server, off the main thread.
 * doInBackground builds an uploadDevice request from the token given to the constructor and the
 * application's stored user id. It posts the request through JSONAccessor and hands the parsed
 * BaseResult to onPostExecute on the main thread.
 */
package com.telrilio.vocabulary.net.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.net.data.BaseResult;
import com.telrilio.vocabulary.net.data.UploadDeviceParam;

public class UpdateDeviceInfoTask extends AsyncTask<Void, Void, BaseResult> {

	private String mDeviceToken;
	private Context mContext;
	public UpdateDeviceInfoTask (Context context,String deviceToken) {

		mDeviceToken = deviceToken;
		mContext = context;
	}
	@Override
	protected BaseResult doInBackground(Void... params) {

		JSONAccessor accessor = new JSONAccessor(mContext, 1);
		UploadDeviceParam param = new UploadDeviceParam();
		param.setAction("uploadDevice");
		param.setDevicetoken(mDeviceToken);
		// The user id is read when the task runs, not when it is constructed.
		param.setUserid(VocabularyApplication.mUserInfo.getUserid());
		// The device type is always sent as the fixed value 1.
		param.setDevicetype(1);
		String url = "http://api.wordapp.example/Api/Common/uploadDevice";
		BaseResult result = accessor.execute(url, param,BaseResult.class);
		return result;
	}
	@Override
	protected void onPostExecute(BaseResult result) {

		super.onPostExecute(result);
		// JSONAccessor may return no result, so the code is read only when a result exists.
		if (result!=null) {
			int code = result.getCode();
		}

	}

}
