/*
 * Handles push broadcasts of two kinds. For a pass-through message, it parses the JSON payload
 * into PushData and stores it through PkNotifyDao. It then either rebroadcasts the message inside
 * the app, if the app's package owns the top running task, or posts a notification that opens
 * PkingActivity. Payload type 2 also starts NotificationService, and type 3 also posts a
 * version-update notice. For a successful bind result, it saves the returned user and channel ids
 * as one token and uploads it with UpdateDeviceInfoTask.
 */
package com.telrilio.vocabulary.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.gson.Gson;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.activity.PkingActivity;
import com.telrilio.vocabulary.activity.VersionUpdateActivity;
import com.telrilio.vocabulary.data.PushData;
import com.telrilio.vocabulary.db.dao.PkNotifyDao;
import com.telrilio.vocabulary.net.task.UpdateDeviceInfoTask;
import com.telrilio.vocabulary.service.NotificationService;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	/**
	 * A new DAO is assigned on every message, on the application's shared database helper.
	 */
	public PkNotifyDao mPkNotifydao;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("info", "intent.getAction():"+intent.getAction());

		// 透传消息
		if(intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")){
			// 获取消息内容
			String message = intent.getExtras().getString(
					"message_string");
			Log.i("info", "message:"+message);
			// A message broadcast without the "message_string" extra does nothing.
			if (message !=null) {
				try {
					mPkNotifydao= new PkNotifyDao(VocabularyApplication.mDataBaseHelper);

				} catch (SQLException e) {

					e.printStackTrace();
				}
				// 解析JSON数据
				Gson gson = new Gson();
				// The type field decides the extra steps below: 2 starts NotificationService, and
				// 3 posts the version-update notice.
				PushData data = gson.fromJson(message, PushData.class);
				// The record is stored before any notification is shown, so it is kept whether the
				// app is in front or not.
				try {
					// 保存数据
					mPkNotifydao.createOrUpdate(data);

				} catch (SQLException e) {

					e.printStackTrace();
				}


				// 发送通知
				ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
				// Only the topmost task is requested, and the package of its top activity decides
				// which branch runs.
				List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
				if(tasks.size()>0){
					String topActivityString = tasks.get(0).topActivity.getPackageName();

					if("com.telrilio.vocabulary".equals(topActivityString)){

						// When the app is in front, the four fields go out as an INTENT_ACTION_PK
						// broadcast for receivers inside the app, and no PK notification is
						// posted.
						Intent pushIntent = new Intent("INTENT_ACTION_PK");
						pushIntent.putExtra("PUSH_FLAG_TYPE_ID", data.getDataid());
						pushIntent.putExtra("PUSH_FLAG_TYPE_TYPE", data.getType());
						pushIntent.putExtra("PUSH_FLAG_TYPE_NAME", data.getUsername());
						pushIntent.putExtra("PUSH_FLAG_TYPE_CONTENT", data.getDescription());
						context.sendBroadcast(pushIntent);

						if (data.getType()==2) {
							// NotificationService is an Activity, so it is started with
							// startActivity. FLAG_ACTIVITY_NEW_TASK is needed to start an activity
							// from a receiver's context.
							Intent serviceIntent = new Intent(context, NotificationService.class);
							Log.i("username", data.getUsername());
							serviceIntent.putExtra("username", data.getUsername());
							serviceIntent.putExtra("descrip", data.getDescription());
							serviceIntent.putExtra("title", data.getTitle());
							serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(serviceIntent);
						}
						//更新通知
						if (data.getType()==3) {
							NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							Notification mNotification = new Notification();
							mNotification.icon = R.drawable.vocabulary_logo;
							mNotification.when = System.currentTimeMillis();
							mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
							mNotification.defaults = Notification.DEFAULT_VIBRATE;
							mNotification.tickerText = "您有一条新消息...";
							Intent updateIntent = new Intent(context, VersionUpdateActivity.class);
							updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PendingIntent pi = PendingIntent.getActivity(
									context, 0, updateIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
							mNotification.setLatestEventInfo(context,
									"版本更新", "Lexi记单词有版本更新，点击查看",pi);
							// Id 100 is also the id NotificationService posts with, so the update
							// notice and the type-2 notice replace each other rather than stack.
							mNotificationManager.notify(100, mNotification);
						}
					}
					else{
						// When the app is in the background, every message gets this notification,
						// built from its title and description, with sound, vibration and lights.
						NotificationCompat.Builder mBuilder =
								new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.vocabulary_logo)
						.setContentTitle(data.getTitle())
						.setContentText(data.getDescription())
						.setAutoCancel(true);
						mBuilder.setDefaults(Notification.DEFAULT_SOUND |
								Notification.DEFAULT_VIBRATE |
								Notification.DEFAULT_LIGHTS);

						// A tap opens PkingActivity with the same four extras that the foreground
						// branch broadcasts.
						Intent resultIntent = new Intent(context, PkingActivity.class);

						if (data.getType()==2) {
							Intent serviceIntent = new Intent(context, NotificationService.class);
							Log.i("username", data.getUsername());
							serviceIntent.putExtra("username", data.getUsername());
							serviceIntent.putExtra("descrip", data.getDescription());
							serviceIntent.putExtra("title", data.getTitle());
							serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(serviceIntent);
						}
						//更新通知
						if (data.getType()==3) {
							NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							Notification mNotification = new Notification();
							mNotification.icon = R.drawable.vocabulary_logo;
							mNotification.when = System.currentTimeMillis();
							mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
							mNotification.defaults = Notification.DEFAULT_VIBRATE;
							mNotification.tickerText = "您有一条新消息...";
							Intent updateIntent = new Intent(context, VersionUpdateActivity.class);
							updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PendingIntent pi = PendingIntent.getActivity(
									context, 0, updateIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
							mNotification.setLatestEventInfo(context,
									"版本更新", "Lexi记单词有版本更新，点击查看",pi);
							mNotificationManager.notify(100, mNotification);
						}
						resultIntent.putExtra("PUSH_FLAG_TYPE_ID", data.getDataid());
						resultIntent.putExtra("PUSH_FLAG_TYPE_TYPE", data.getType());
						resultIntent.putExtra("PUSH_FLAG_TYPE_NAME", data.getUsername());
						resultIntent.putExtra("PUSH_FLAG_TYPE_CONTENT", data.getDescription());
						// NEW_TASK is needed because the launch comes from outside an activity.
						// CLEAR_TOP closes any activities above an existing PkingActivity.
						resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
								Intent.FLAG_ACTIVITY_CLEAR_TOP);


						TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
						stackBuilder.addNextIntent(resultIntent);
						// Request code 0 with FLAG_UPDATE_CURRENT puts the new extras into any
						// earlier pending intent, so the notification opens the latest push.
						PendingIntent resultPendingIntent =
								stackBuilder.getPendingIntent(
										0,
										PendingIntent.FLAG_UPDATE_CURRENT
										);
						mBuilder.setContentIntent(resultPendingIntent);
						// The fixed id 101 means each background push replaces the previous
						// notification rather than adding another.
						NotificationManager mNotifyMgr =
								(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						// mId allows you to update the notification later on.
						mNotifyMgr.notify(101, mBuilder.build());

					}
				}
			}
		}

		// 绑定请求返回
		else if(intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")){
			// Handles the push service's reply to a request. Only bind replies are acted on.
			Log.i("info", "上传设备-------------------------");
			// 获取消息类型
			String method = intent.getStringExtra("method");
			// 获取绑定请求结果
			int errorCode = intent.getIntExtra("error_msg", 0);
			// 获取返回内容
			String content = new String(intent.getByteArrayExtra("content"));
			// The error code comes from the "error_msg" extra, and 0 (also the default when it is
			// absent) counts as success.
			if("method_bind".equals(method)){		// 绑定
				if(errorCode==0){				// 绑定成功
					// 获取userId和channelId
					try {
						// The content is expected to be
						// {"response_params":{"user_id":…,"channel_id":…}}. A missing key throws,
						// the exception is caught below, and nothing is saved or uploaded.
						JSONObject mJSONObject = new JSONObject(content);

						String deviceInfo = mJSONObject.getString("response_params");

						JSONObject deviceInfoJSONObject = new JSONObject(deviceInfo);

						String uid = deviceInfoJSONObject.getString("user_id");

						String channelid = deviceInfoJSONObject.getString("channel_id");
						Log.i("info", "uid:"+uid);
						Log.i("info", "channelid:"+channelid);

						// 保存userId和channelId
						// 初始化SharedPreferences为存入用户数据做准备
						SharedPreferences preferences = context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();


						// The token joins both ids with a comma, so user_id "123" and channel_id
						// "456" give "123,456". The same string is uploaded below.
						editor.putString("token", uid+","+channelid);
						editor.commit();

						// The upload runs only when the stored user id is not -1. Otherwise the
						// token is only kept in preferences.
						if (VocabularyApplication.mUserInfo.getUserid()!=-1) {
							UpdateDeviceInfoTask uploadDeviceTask = new UpdateDeviceInfoTask(
									context,uid+","+channelid);
							uploadDeviceTask.execute();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	}
}
