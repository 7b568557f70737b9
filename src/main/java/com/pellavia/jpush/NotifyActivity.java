/*
 * Shows no screen of its own. When created, it reads the "message" extra and posts a system
 * notification with that text, whose tap launches GameActivity. It then finishes at once.
 */
package com.pellavia.jpush;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.tencent.tmgp.bzxx.R;

public class NotifyActivity extends Activity{
	ImageView image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the "message" extra that JPushReceiver puts in its bundle.
		String mes= this.getIntent().getExtras().getString("message");
		Log.d("JPush","message:"+mes);			
		
  	    Notification notification = new Notification(R.drawable.icon, mes,System.currentTimeMillis());
        notification.defaults =  Notification.DEFAULT_SOUND;
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent it = new Intent(Intent.ACTION_MAIN);
        it.setClassName(this, "com.pellavia.legend.GameActivity");
        it.addCategory(Intent.CATEGORY_LAUNCHER);

        // The MAIN action, launcher category and these flags make a tap start the game the way the
        // launcher does.
        it.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                  Intent.FLAG_ACTIVITY_NEW_TASK);
        
        PendingIntent pintent = PendingIntent.getActivity(this, 0, it, 0);    
        notification.setLatestEventInfo(this, "", mes, pintent);
        
   	     NotificationManager notificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
   	     // The fixed id R.string.app_name means each new message replaces the previous
   	     // notification instead of adding another.
   	     notificationManager.notify(R.string.app_name, notification);  
   	     // Finishing right away means the activity exists only to post the notification.
   	     finish();
	}
	
	//JPush统计消息
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

//JPush统计消息
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
