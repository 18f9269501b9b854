/*
 * Confirm-or-cancel dialog whose confirm button opens WrongExamActivity. Each showDialog call
 * builds a fresh AlertDialog, fills it with a custom layout, widens it to the configured display
 * width and wires both buttons to dismiss it.
 */
package com.telrilio.vocabulary.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.activity.WrongExamActivity;
import com.telrilio.vocabulary.common.Settings;

public class ErrorQuestionDialog {

	private Context mContext;
	private AlertDialog mDialog;

	public ErrorQuestionDialog(Context context) {
		mContext = context;
	}

	/**
	 * The dialog is shown before its content view is set, and the buttons are looked up only after
	 * that. A second call replaces mDialog, so only the newest dialog is reachable from this
	 * object.
	 */
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		mDialog = builder.create();
		mDialog.show();
		mDialog.setContentView(R.layout.error_question_dialog);
		WindowManager.LayoutParams layoutParams = mDialog.getWindow()
				.getAttributes();
		layoutParams.width = Settings.DISPLAY_WIDTH;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Button confirm = (Button) mDialog.findViewById(R.id.confirm);
		Button cancel = (Button) mDialog.findViewById(R.id.cancel);

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// mContext starts the activity, so it must be able to launch activities.
				mContext.startActivity(new Intent(mContext,
						WrongExamActivity.class));
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

}
