/*
 * Base for the app's screens. Each instance adds itself to the application's mActivityList on
 * create and removes itself on destroy, so the last element is the newest live screen. Each
 * instance also registers its own receiver for "INTENT_ACTION_PK", which shows an InviteDialog on
 * that newest screen. A ScreenObserver clears Constants.BG_STATE when the screen turns off. A
 * touch that no view consumes hides the soft keyboard.
 */
package com.telrilio.vocabulary.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.broadcast.ScreenObserver;
import com.telrilio.vocabulary.common.Constants;
import com.telrilio.vocabulary.util.InviteDialog;

public class BaseActivity extends FragmentActivity {
	/**
	 * Static, so every subclass shares it, and each onCreate assigns it again.
	 */
	public static VocabularyApplication mApplication;
	private GetReceiver mGetReceiver;
	private ScreenObserver mScreenObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (VocabularyApplication) getApplication();
		mApplication.mActivityList.add(this);
	    registerReceiver();
	    mScreenObserver = new ScreenObserver(this);
	    mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener(){

			@Override
			public void onScreenOn() {
				
			}

			@Override
			public void onScreenOff() {
				Constants.BG_STATE = false;				
			}		
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A missing "check" key defaults to 1, so music is on; any stored value other than 1 means
		// off.
		Constants.MUSIC_STATE = getSharedPreferences("music", Context.MODE_PRIVATE).getInt("check", 1) == 1;
		if(!Constants.BG_STATE){
			if(Constants.MUSIC_STATE){   
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApplication.mActivityList.remove(this);
		// Undoes both registrations from onCreate, which always makes them, so the unregister
		// calls are paired with it.
		unregisterReceiver(mGetReceiver);
		mScreenObserver.stopScreenStateUpdate();
	}

	private void registerReceiver() {
		mGetReceiver = new GetReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("INTENT_ACTION_PK");
		registerReceiver(mGetReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
        ActivityManager am=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        am.getRunningTasks(1);
	}

	/**
	 * Every live screen has its own receiver, so one broadcast reaches them all. The
	 * Constants.PK_ID check lets only the first receiver act. For example, with three screens open
	 * and id 7, the first receiver stores 7 and shows the dialog, and the other two skip. A repeat
	 * of the same id is also ignored.
	 */
	private class GetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("INTENT_ACTION_PK".equals(intent.getAction())) {
				// A missing type extra reads as 0, so only an explicit type 1 is handled.
				int type = intent.getIntExtra("PUSH_FLAG_TYPE_TYPE", 0);
				if (type == 1) {
					int PK_id = intent.getIntExtra("PUSH_FLAG_TYPE_ID", 0);
					String PK_name = intent
							.getStringExtra("PUSH_FLAG_TYPE_NAME");
					String PK_content = intent
							.getStringExtra("PUSH_FLAG_TYPE_CONTENT");
					if (Constants.PK_ID != PK_id) {
						Constants.PK_ID = PK_id;
						int size = mApplication.mActivityList.size();
						Log.i("info", "mApplication.mActivityList.get(size - 1)" + mApplication.mActivityList.get(size - 1)) ;
						// The dialog goes on the last list entry, which need not be the activity
						// whose receiver runs. It is skipped if that entry is finishing.
						if (mApplication.mActivityList.get(size - 1) != null && !mApplication.mActivityList.get(size - 1).isFinishing()) {
							// show the invitation on the topmost activity
							InviteDialog mInviteDialog = new InviteDialog(
									mApplication.mActivityList.get(size - 1));
							mInviteDialog.setDialog(PK_name, PK_content, PK_id,
									false);
						}
					}
				}
			} 
		}
	}
	

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager manager =((InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE));
        // Activity.onTouchEvent receives only touches that no view consumed, and it acts only on
        // ACTION_DOWN when a focused view has a window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
