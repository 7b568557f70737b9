/*
 * Handles JPush broadcasts by logging every intent's extras. Registration and plain notification
 * events are only logged. An opened notification is reported back to JPush and starts GameActivity
 * with the same extras. Custom messages go through processCustomMessage, which checks the stored
 * push configuration and, when the message's type is switched on, starts NotifyActivity to post a
 * local notification. JSON errors from that check are caught and logged, so a malformed message is
 * dropped.
 */
package com.pellavia.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.pellavia.legend.GameActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));


		// 接收Registration Id将它打印出来
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: "	+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			try {
				processCustomMessage(context, bundle);
			} catch (JSONException e) {
				Log.e(TAG,"json报错啦");
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
		
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
			
			//打开自定义的Activity
			Intent i = new Intent(context, GameActivity.class);
			i.putExtras(bundle);
			// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int, so it is read with getInt; every other key
			// is read as a string.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}

		}
		return sb.toString();
	}

	// 按推送配置决定是否显示通知
	private void processCustomMessage(Context context, Bundle bundle) throws JSONException
	{
		
		Log.d(TAG,"GameActivity.isForeground"+GameActivity.isForeground);
		String type="";
		boolean need = false;
		String extrasTemp = bundle.getString(JPushInterface.EXTRA_EXTRA);
		JSONObject extraJsonTemp = new JSONObject(extrasTemp);
		JSONObject json = NotificationUtility.getNotification();
		
		
		 String platform = extraJsonTemp.getString("platform");
		Log.d(TAG,"platform:"+platform);
		 String server = extraJsonTemp.getString("server");	   
		Log.d(TAG,"server:"+server);
		 // Both fields are required, and their concatenation names the config entry; for example,
		 // platform "a" and server "1" select the entry under "a1".
		 String key = platform+server;
		Log.d(TAG,"platform+server:"+key);
		
		 // getJSONObject throws when the key is absent or not an object, so a message for an
		 // unconfigured platform and server ends in the JSONException logged by onReceive.
		 if(json.getJSONObject(key)!=null)
		 {
			 
			 JSONObject pushConfig = json.getJSONObject(key);
			 Log.d(TAG,"得到推送配置:"+pushConfig);
			 Log.d(TAG,"得到推送配置1:"+pushConfig.toString());
			 
			 type = extraJsonTemp.getString("type");
			 Log.d(TAG,"type:"+type);
			 
			 // Each of type1 to type4 maps to one boolean switch in the config; any other type
			 // leaves need false, and nothing is shown.
			 if(type.equals("type1"))
			 {
				 need = pushConfig.getBoolean("noontl");
			 }else if(type.equals("type2"))
			 {
				 need = pushConfig.getBoolean("nighttl");
			 }else if(type.equals("type3"))
			 {
				 need = pushConfig.getBoolean("noonStore");
			 }else if(type.equals("type4"))
			 {
				 need = pushConfig.getBoolean("nightStore");
			 }
			 
			 
			  Log.d(TAG,"need:"+need);
			  if(need)
			  {
		   		 
		    	boolean isForeground = GameActivity.isForeground;
		        
		        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		        Log.d(TAG,"message"+message);
		        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		        Log.d(TAG,"extras"+extras);
		        Intent msgIntent = new Intent("com.pellavia.legend.MESSAGE_RECEIVED_ACTION");
		        msgIntent.putExtra("message", message);
		        // The extras string is attached only when it parses to a non-empty object; a parse
		        // failure is ignored.
		        if (!isEmpty(extras)) {
		            try {
		                JSONObject extraJson = new JSONObject(extras);
		                if (null != extraJson && extraJson.length() > 0) {
		                	Log.d(TAG,"extras内容"+extras);
		                    msgIntent.putExtra("extras", extras);
		                }
		            } catch (JSONException e) {

		            }
		        }
		        
		        Intent i = new  Intent();
		        // A new task is required to start an activity from a receiver; NotifyActivity
		        // reads the "message" extra placed in the bundle below.
		        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        i.setClass(context,NotifyActivity.class);
		        Bundle messageBundle = new Bundle();
		        messageBundle.putString("message", message);
		        i.putExtras(messageBundle);
		        context.startActivity(i);
			 }
			 
		 }
	}
	
	
	/**
	 * True for null, empty or whitespace-only strings.
	 */
	private boolean isEmpty(String s) {
        return null == s || s.length() == 0 || s.trim().length() == 0;
    }
	

}
