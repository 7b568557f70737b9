/*
 * Bridges string requests from the game engine to Android services: process parses a JSON request,
 * dispatches on its "type" field to a helper, and returns the helper's JSON result as a string, or
 * "" when there is none. Every helper reads the static context and frame layout stored by
 * setContent, so setContent has to run first, and sContext must be a Cocos2dxActivity for the
 * dialog and web view paths. Web view requests get an id from a counter in process and are handed
 * to a Handler by message code. The views are then built on the UI thread, and sViewMap links each
 * id to its view so a later remove request can find it.
 */
package com.pellavia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.pellavia.jpush.NotificationUtility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 消息处理助手
 *
 * 读取消息类型，执行对应操作，返回一个json字符串，如果返回空字符串，表示不提供返回结果
 * 
 * */


@SuppressLint("SetJavaScriptEnabled")
public class MooHelper{
	
	/**
	 * Log tag borrowed from Cocos2dxActivity's simple class name, so these entries appear under
	 * the engine's tag.
	 */
	private static final String TAG = Cocos2dxActivity.class.getSimpleName();
	
	/**
	 * Set only by setContent; every request path reads sContext, and the web view paths add views
	 * to or remove them from sFrameLayout.
	 */
	static FrameLayout sFrameLayout;
	static Context sContext;
	
	public static void setContent(Context context, FrameLayout layout){
		sContext = context;
		sFrameLayout = layout;
	}

	/**
	 * Returns {"version": name} from the package info; a null or empty versionName, or any lookup
	 * failure (which is only logged), gives an empty string instead.
	 */
	private static JSONObject getGameVersion() throws JSONException{
		JSONObject ret = new JSONObject();
		String  version = "";
		 try {   
	        PackageManager manager = sContext.getPackageManager();
	        PackageInfo info = manager.getPackageInfo(sContext.getPackageName(), 0);
	         version = info.versionName;
	         if(version == null || version.length() <= 0){
	             version = "";
	         }
	          
	         
	     } catch (Exception e) {
	         Log.e("VersionInfo", "Exception", e);
	     }
	     ret.put("version", version);
		return ret;
	}
	
	/**
	 * Hands the "url" field to whatever activity handles ACTION_VIEW; returns null, so process
	 * answers with an empty string.
	 */
	private static JSONObject openUrl(JSONObject json) throws JSONException{
		String url = json.getString("url");
		Uri uri = Uri.parse(url); 
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		sContext.startActivity(it);
		return null;
	}
	
	/**
	 * Concatenating with "" turns a null device id into the text "null" rather than failing.
	 */
	private static JSONObject getDevieId() throws JSONException{
		JSONObject ret = new JSONObject();
		TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
		ret.put("id", tm.getDeviceId()+"");
		return ret;
		
	}
	// 极光推送的ID
	private static JSONObject getJPushId() throws JSONException{
		JSONObject ret = new JSONObject();
		ret.put("id",JPushInterface.getRegistrationID(sContext)+"");
		return ret;
	}
	/**
	 * Collects the "tag" array into a set, so duplicate tags are sent once, and passes it to
	 * JPush; the callback only logs the response code. Returns an empty object, so process replies
	 * "{}" without waiting for the result.
	 */
	private static JSONObject setJPushTags(JSONObject json) throws JSONException{
		JSONObject ret = new JSONObject();
		
		Set<String> set = new HashSet<String>();  
		JSONArray arr= json.getJSONArray("tag");
		
		for (int i = 0; i < arr.length(); i++) {
			String str = arr.getString(i);
			set.add(str);
			Log.i("JPush", "Jpush str: "+str);
		}
		JPushInterface.setTags(sContext, set, new TagAliasCallback() {
			
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				Log.i("JPush", "Jpush status: "+responseCode);
			}
		});
		
		return ret;
	}
	
	/**
	 * Stores the whole request object through NotificationUtility, which reads its keyInfo and
	 * message fields.
	 */
	public static void push(JSONObject obj) throws JSONException {
		NotificationUtility.addNotification(obj);
	}
	
	/**
	 * All four text fields are required, and a missing one throws before anything is shown. The
	 * dialog is built inside runOnUiThread because it must be created on the UI thread.
	 */
	public static void showAlertBox(JSONObject json) throws JSONException {
		
		final String title = json.getString("title");
		final String message = json.getString("message");
		final String positive = json.getString("positive");
		final String negative = json.getString("negative");
		final Cocos2dxActivity act = (Cocos2dxActivity)sContext;
		
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
				builder.setMessage(message);
				builder.setTitle(title);
				builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The positive button ends the app: it finishes the activity and then
						// exits the process, while the negative button only dismisses.
						act.finish();
						System.exit(0);

					}
		        });
		        
		        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
		        	@Override
		        	public void onClick(DialogInterface dialog, int which) {
		        		dialog.dismiss();
		        		
		        	}
		        });
		        
		        builder.create().show();
			}
		});
	}
	
	/**
	 * Same shutdown as the dialog's positive button, without asking first.
	 */
	public static void closeApp() {
		((Activity)sContext).finish();
		System.exit(0);
	}
	public static void clearPush() throws JSONException
	{
		NotificationUtility.clearNotification();
	}
	
	/**
	 * Counter that hands out web view ids; process pre-increments it, so the first id is 1.
	 * sViewMap holds the views by id and is filled on the UI thread.
	 */
	private static int sWebViewCount = 0;
	static Map<Integer, View>sViewMap = new HashMap<Integer, View>();
	
	/**
	 * Uses the id the caller sends back, as returned earlier by show_webview.
	 */
	public static void removeWebView(JSONObject json) throws JSONException {
		final int id = json.getInt("id");
		View view = sViewMap.get(id);
		sFrameLayout.removeView(view);
		sViewMap.remove(id);
	}
	
	public static void showWebView(JSONObject json) throws JSONException {
		final int id = json.getInt("id");
		float x = (float)json.getDouble("x");
		float y = (float)json.getDouble("y");
		
		float width = (float)json.getDouble("width");
		float height = (float)json.getDouble("height");
		final String url = json.getString("url");
		
		
		JSONObject wsObj = json.getJSONObject("winSize");
		double wsWidth = wsObj.getDouble("width");
		double wsHeight = wsObj.getDouble("height");
		
		JSONObject ssObj = json.getJSONObject("originalSize");
		double ssWidth = ssObj.getDouble("width");
		double ssHeight = ssObj.getDouble("height");
		// Example: an originalSize width of 1280 and a winSize width of 640 give a scale of 2, so
		// a requested 300x200 view is laid out at 600x400 pixels.
		double scale= ssWidth/ wsWidth;	//比例，用于矫正真实/预期的大小
		
		// wsHeight cancels out, so top equals 480 - height - y; with height 200 and y 100 the top
		// margin is 180.
		final int top 	= (int)( wsHeight - height - y - (wsHeight - 480));
		// The x value is applied below as the left margin.
		final int right = (int)x;
		
		final double nwidth = width * scale;
		final double nheight = height * scale;
		
		((Cocos2dxActivity)sContext).runOnUiThread(new Runnable() {
			
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)nwidth, (int)nheight);
				layoutParams.setMargins(right, top, 0, 0);
				WebView webView = new WebView( sContext );
				webView.setLayoutParams(layoutParams);
				// Color 0 is fully transparent, so the page sits over the game without a backdrop.
				webView.setBackgroundColor(0);
				
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webView.setWebViewClient(new WebViewClient(){
					// Keeps every link the page follows inside this same view instead of handing
					// it to another app.
					public boolean shouldOverrideUrlLoading(WebView view, String url) {  
			             view.loadUrl(url);  
			             return true;  
			     } 
				});
				
				webView.loadUrl(url);

				sFrameLayout.addView(webView);
				
				// The view becomes reachable by removeWebView only once this line has run.
				sViewMap.put(id, webView);
			}
		}
		);
	}
	
	/**
	 * Routes web view requests from process: what 1 shows a view, what 2 removes one. JSON errors
	 * are printed and dropped here because process has already returned.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler handler = new Handler(){  
        
		@Override  
		public void handleMessage(Message msg) {  
			switch(msg.what){  
				case 1:  {
					JSONObject json = (JSONObject)msg.obj;
					try {
						showWebView(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}  
					break;
				}
				case 2:  {
					JSONObject json = (JSONObject)msg.obj;
					try {
						removeWebView(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}  
					break;
				}
			}  
		}  
          
	};
	
	/**
	 * Unrecognized types fall through every branch and yield "". JSON errors from parsing or from
	 * a helper propagate to the caller.
	 */
	public static String process (String content) throws JSONException{
		JSONObject ret = null;
		JSONObject json = new JSONObject(content);
		String type = json.getString("type");
		Log.d(TAG, "process type =" + type);
		if(type.equals("game_version")){
			ret = getGameVersion();
		}else if(type.equals("open_url")){
			ret = openUrl(json);
		}else if(type.equals("get_deviceid")){
			ret = getDevieId();
		}else if(type.equals("get_JPushID")){
			ret = getJPushId();
		}else if(type.equals("setTag")){
			ret = setJPushTags(json);
		}else if(type.equals("push")){
			push(json);
		}
		else if(type.equals("clear_push")){
			clearPush();
		}
		else if (type.equals("show_alertbox")) {
			showAlertBox(json);
		} else if (type.equals("close_app")) {
			closeApp();
		} else if (type.equals("show_webview")) {
			// The id is stored into the request so showWebView uses it, and it is returned at
			// once, before the view has been created.
			sWebViewCount++;
			json.put("id", sWebViewCount);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = json;
			handler.sendMessage(msg);
			ret = new JSONObject();
			ret.put("id", sWebViewCount);
		} else if (type.equals("remove_webview")) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = json;
			handler.sendMessage(msg);
		}
		return ret == null ? "": ret.toString();
	}
	
	/**
	 * Unlike getDevieId, returns the raw id as a string; StringBuilder turns a null id into
	 * "null".
	 */
	public static String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) sContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        StringBuilder sb = new StringBuilder();
        sb.append(tm.getDeviceId());
        Log.i("i", "http ---deviceId--" + sb.toString());
        return sb.toString();
    }
}
