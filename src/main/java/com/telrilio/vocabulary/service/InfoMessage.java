/*
 * Shows toast messages from any thread by posting to the main looper. One shared Toast is reused,
 * so a new message replaces the one on screen instead of queuing behind it.
 */
package com.telrilio.vocabulary.service;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class InfoMessage {  
   
   
    /**
     * The handler is bound to the main looper when the class loads, so the toast is always created
     * and shown on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());  
   
    private static Toast toast = null;   
    private static Object synObj = new Object();   
    /**
     * The API level is parsed once from the string field Build.VERSION.SDK.
     */
    private static int sysVersion = Integer.parseInt(Build.VERSION.SDK);   
       
    public static void showMessage(final Context act, final String msg) {   
    	showMessage(act, msg, Toast.LENGTH_SHORT);   
    }   
   
    /**
     * The int overload takes a string resource id and resolves it through the given Context.
     */
    public static void showMessage(final Context act,final int msg) {   
    	showMessage(act, act.getResources().getString(msg), Toast.LENGTH_SHORT);   
    }   
       
    public static void showMessage(final Context act, final String msg, final int len) {   
        handler.post(new Runnable() {   
            @Override   
            public void run() {   
                synchronized(synObj) {   
                    // The first call creates the toast with that call's Context and gravity. Later
                    // calls only change its text and duration, and on API 14 and below they cancel
                    // the old toast first.
                    if(toast != null) {
                        if (sysVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {   
                            toast.cancel();   
                        }   
                        toast.setText(msg);   
                        toast.setDuration(len);   
                    }else {   
                        toast = Toast.makeText(act, msg, len);   
                        toast.setGravity(Gravity.BOTTOM, 0, 0);   
                    }   
                    toast.show();   
                }   
            }   
        });   
    }   
}
