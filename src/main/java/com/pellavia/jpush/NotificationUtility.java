/*
 * Keeps the push configuration as one JSON object in notify_config.json at the root of external
 * storage. Each change reads the whole file through getNotification, edits the object in memory,
 * and writes it back with saveNotification, which replaces the file contents.
 */
package com.pellavia.jpush;

import android.os.Environment;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtility {
	private static String NotificationFileName = "notify_config.json";

	/**
	 * Starts from the default {"keyInfo": "", "message": {}}. The text is replaced only if the
	 * file is read, and if it fails to parse the same default is rebuilt, so a missing or corrupt
	 * file yields an object rather than an error.
	 */
	public static JSONObject getNotification() throws JSONException {
		JSONObject temp = new JSONObject();
		temp.put("keyInfo", new String());
		temp.put("message", new JSONObject());
		
		String msg = temp.toString();
		try{
			FileInputStream fin = new FileInputStream(Environment.getExternalStorageDirectory() + "/" + NotificationFileName);
			// The buffer is sized from available() and filled with a single read.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			msg = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		}catch(Exception e){
		}
		
		JSONObject json;
		try{
			json = new JSONObject(msg);
		}catch(Exception e){
			json = new JSONObject();
			json.put("keyInfo", new String());
			json.put("message", new JSONObject());
		}
		return json;
	}	
	public static void addNotification(String title, String message) throws JSONException {
		JSONObject item = new JSONObject();
		item.put("keyInfo", title);
		// The message text must itself be JSON; it is parsed here, then read back as a string and
		// parsed again by the overload below.
		JSONObject json = new JSONObject(message);
		item.put("message", json);
		addNotification(item);
	}
	
	/*
	 * @param item: 
	 *	{ "keyInfo": "", 
	 *		"message": json
	 *	}
	 * */
	public static void addNotification(JSONObject item) throws JSONException {
		// The entry is stored under the keyInfo value, replacing any entry with the same key; for
		// example, keyInfo "a1" becomes the key that processCustomMessage looks up.
		JSONObject obj = getNotification();
		
		String key = item.getString("keyInfo");
		String str = item.getString("message");
		JSONObject message = new JSONObject(str);
		
		obj.put(key, message);
		
		saveNotification(obj);
	}
	
	/**
	 * Only the "message" field is reset, to an empty array; all other keys are kept.
	 */
	public static void clearNotification() throws JSONException {
		JSONObject obj = getNotification();
		JSONArray messages = new JSONArray();
		obj.put("message", messages);
		
		saveNotification(obj);
	}
	
	public static void saveNotification(JSONObject jsonObj) throws JSONException {
		try{
			FileOutputStream fout = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + NotificationFileName);
			byte[] bytes = jsonObj.toString().getBytes();
			fout.write(bytes);
			fout.close();
		}catch(Exception e){
			// File errors are rethrown as JSONException, so callers handle one exception type.
			throw new JSONException(e.toString());
		}
	}
}
