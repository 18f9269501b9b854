/*
 * Fetches a title and body text from a remote endpoint and shows them on a screen with a back
 * button. onCreate binds the views, builds a cancelable progress dialog, wires the back button,
 * and then starts AboutUsTask. The task shows the dialog and posts an "AboutOur" action on a
 * background thread. On the UI thread it fills the two text views or shows a toast. Cancelling the
 * dialog calls the task's stop through the shared mAboutTask field, which halts the request and
 * cancels the task.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.adapter.Blank2ge;
import com.telrilio.vocabulary.net.data.AboutUsResult;
import com.telrilio.vocabulary.net.data.BaseParam;
import com.telrilio.vocabulary.net.data.LoginParam;
import com.telrilio.vocabulary.util.CommonUtils;

public class AboutUsActivity extends BaseActivity {

	private ImageView mBack;
	private TextView mContentTextView;
	private TextView mTitle;

	private ProgressDialog mProgressDialog;
	/**
	 * Running task, which the dialog's cancel listener reaches through this field; that listener
	 * sets it to null, so a second cancel does nothing.
	 */
	private AboutUsTask mAboutTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_layout);
		findView();
		// The dialog must exist before the task starts, because onPreExecute attaches its cancel
		// listener and shows it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMessage(getString(R.string.wating));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		addListener();
		// The task starts last, after findView, because onPostExecute writes to mTitle and
		// mContentTextView.
		mAboutTask = new AboutUsTask();
		mAboutTask.execute();
	}

	private void addListener() {
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void findView() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		mContentTextView = (TextView) findViewById(R.id.aboutus_content);
		mTitle = (TextView) findViewById(R.id.title1);
	}

	private class AboutUsTask extends AsyncTask<BaseParam, Void, AboutUsResult> {
		JSONAccessor accessor = new JSONAccessor(AboutUsActivity.this, 1);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (mAboutTask != null) {
								mAboutTask.stop();
								mAboutTask = null;
							}
						}
					});
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}

		@Override
		protected AboutUsResult doInBackground(BaseParam... params) {
			// The params argument is ignored; every request is a new LoginParam that carries only
			// the action name.
			LoginParam mLoginParam = new LoginParam();
			mLoginParam.setAction("AboutOur");
			AboutUsResult mResult = accessor
					.execute("http://vocab-api.example/Api/Common/AboutOur", mLoginParam, AboutUsResult.class);
			return mResult;
		}

		@Override
		protected void onPostExecute(AboutUsResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// A null result counts as a network failure, and code 1 is success. Any other code
			// shows the server's message. With a non-null result body, an empty title or content
			// clears its view instead of keeping the layout's text.
			if (result != null) {
				if(result.getCode() == 1){
					if (result.getAboutOur() != null){
						if(TextUtils.isEmpty(result.getAboutOur().getTitle())){
							mTitle.setText("");
						}else{
							Log.e("title", result.getAboutOur().getTitle());
							mTitle.setText(result.getAboutOur().getTitle());
						}
						
						if(TextUtils.isEmpty(result.getAboutOur().getContent())){
							mContentTextView.setText("");
						}else{
							Log.e("cneoe", result.getAboutOur().getContent());
							mContentTextView.setText(
									Blank2ge.Blank(result.getAboutOur().getContent()));
						}
					}
									
				}else{
					CommonUtils.showToast(AboutUsActivity.this,
							result.getMessage());
				}
			}else{
				CommonUtils.showToast(AboutUsActivity.this,
						getString(R.string.net_error));
			}
		}
		
		/**
		 * Cancels through mAboutTask rather than this task; the cancel listener nulls that field
		 * only after stop returns, so the check passes on that path.
		 */
		private void stop() {
			accessor.stop();
			if (mAboutTask != null) {
				mAboutTask.cancel(true);
			}
		}
	}

}
