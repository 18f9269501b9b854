/*
 * PK invitation dialog: shows who invited and the message, and offers accept, refuse or ignore.
 * setDialog shows the dialog and starts a one-second timer that closes it when countDown reaches
 * zero. countDown is shared by the timer and the buttons. Accept and refuse post the reply through
 * ReplayPkStateTask, whose result decides whether PkingActivity is opened.
 */
package com.telrilio.vocabulary.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.activity.BaseActivity;
import com.telrilio.vocabulary.activity.PkingActivity;
import com.telrilio.vocabulary.common.Settings;
import com.telrilio.vocabulary.net.data.BaseResult;
import com.telrilio.vocabulary.net.data.InviteReplayParam;

import java.util.Timer;
import java.util.TimerTask;

/**
 * pk邀请和通知弹框
 */
public class InviteDialog {

	private Context mContext;
	private AlertDialog mDialog;
	/**
	 * Ticks left before the timer dismisses the dialog. Any button sets it to 5, so the
	 * still-running timer stops five ticks after a press; a timeout resets it to 20.
	 */
	private int countDown = 20;

	public InviteDialog(Context context) {
		mContext = context;
	}

	/**
	 * pkid identifies the match in the reply. When ispush is true, a successful accept does not
	 * open PkingActivity.
	 */
	public void setDialog(String name, String content, final int pkid,final boolean ispush) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		mDialog = builder.create();
		mDialog.show();
		mDialog.setContentView(R.layout.pk_invite_dialog);
		WindowManager.LayoutParams layoutParams = mDialog.getWindow()
				.getAttributes();
		layoutParams.width = Settings.DISPLAY_WIDTH;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Fires at once and then every second. Each tick runs on the UI thread, so mContext must
		// be a BaseActivity. Starting from 20, the dialog is dismissed, mDialog cleared and the
		// timer stopped on the 20th tick.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				((BaseActivity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						countDown--;
						if (countDown == 0) {
							if (mDialog != null) {
								mDialog.dismiss();
							}
							mDialog = null;
							countDown = 20;
							timer.cancel();
						}
					}
				});
			}
		}, 0, 1000);

		Button argee = (Button) mDialog.findViewById(R.id.argee);
		Button refuse = (Button) mDialog.findViewById(R.id.refuse);
		Button ignore = (Button) mDialog.findViewById(R.id.ignore);
		TextView nameText = (TextView) mDialog.findViewById(R.id.name);
		TextView contentText = (TextView) mDialog.findViewById(R.id.content);
		nameText.setText(name);
		// A null content leaves the layout's own text. Longer than 12 characters, only the part
		// after the first 12 is shown, e.g. a 20-character string shows its last 8.
		if (content != null) {
			if (content.length() > 12) {
				contentText.setText(content.substring(12));
			} else {
				contentText.setText(content);
			}
		}

		// Accept replies with state 1, refuse with state 0, and ignore sends no reply.
		argee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				countDown = 5;
				new ReplayPkStateTask(pkid, 1,ispush).execute();
			}
		});
		refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				countDown = 5;
				new ReplayPkStateTask(pkid, 0,ispush).execute();
			}
		});

		ignore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				countDown = 5;
			}
		});
	}

	/**
	 * 回复邀请pk
	 */
	private class ReplayPkStateTask extends AsyncTask<InviteReplayParam, Void, BaseResult> {
		/**
		 * Copied from setDialog so the background call and onPostExecute use the same values.
		 */
		int pkid;
		int state;
		boolean ispush;
		ReplayPkStateTask(int pkid, int state,boolean ispush) {
			this.pkid = pkid;
			this.state = state;
			this.ispush = ispush;
		}

		@Override
		protected BaseResult doInBackground(InviteReplayParam... params) {
			JSONAccessor mAccessor = new JSONAccessor(mContext, 1);
			InviteReplayParam param = new InviteReplayParam();
			// The request carries only action, pkid and state; the varargs params passed to
			// execute are not read.
			param.setAction("MatchInviteReplay");
			param.setPkid(pkid);
			param.setState(state);
			BaseResult result = mAccessor.execute("http://api.vocab.example/Api/Match/MatchInviteReplay",param,BaseResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			// Code 1 means success. A null result or any other code shows the net_error toast;
			// only an accepted, non-push reply opens PkingActivity with the pkid extra.
			if (result == null || result.getCode() != 1) {
				CommonUtils.showToast(mContext,
						mContext.getString(R.string.net_error));
			}else{
				if(state==1 && !ispush){
					Intent intent = new Intent(mContext, PkingActivity.class);
					intent.putExtra("pkid", pkid);
					mContext.startActivity(intent);
				}
			}
		}
	}

}
