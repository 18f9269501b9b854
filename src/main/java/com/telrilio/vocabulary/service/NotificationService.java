/*
 * Posts one notification built from intent extras and then closes. This Activity is started by
 * PushReceiver for type-2 pushes. It reads title, descrip and username, posts notification 100
 * with vibration and auto-cancel that opens SelfCenterActivity, and calls finish() in onCreate so
 * no screen remains.
 */
package com.telrilio.vocabulary.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.activity.SelfCenterActivity;

public class NotificationService extends Activity{

	private String title;
	private String descrip;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private String username;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		descrip = intent.getStringExtra("descrip");
		username = intent.getStringExtra("username");
		Log.i("hdas", username);
		mNotificationManager = (NotificationManager) 
				getSystemService(Context.NOTIFICATION_SERVICE);

		mNotification = new Notification();

		mNotification.icon = R.drawable.vocabulary_logo;
		mNotification.when = System.currentTimeMillis();
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotification.defaults = Notification.DEFAULT_VIBRATE;
		mNotification.tickerText = "您有一条新消息...";

	Intent selfCenterIntent = new Intent(this, SelfCenterActivity.class);

	selfCenterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	// With request code 0 and FLAG_UPDATE_CURRENT, an earlier pending intent for this target is
	// reused. CLEAR_TOP brings an existing SelfCenterActivity forward by closing the activities
	// above it.
	PendingIntent pi = PendingIntent.getActivity(
			this, 0, selfCenterIntent,
			PendingIntent.FLAG_UPDATE_CURRENT);

	// The body joins username and descrip with no separator, so "Ann" and "sent a challenge" give
	// "Annsent a challenge".
	mNotification.setLatestEventInfo(NotificationService.this,
			title,username+ descrip,
			pi);

	// Id 100 is shared with PushReceiver's version-update notice, so each replaces the other.
	mNotificationManager.notify(100, mNotification);
	finish();
	}



}
