/*
 * Hosts the game screen: onCreate sets an empty FrameLayout as content, hands the activity and
 * layout to MooHelper, then initialises JPush; the static isForeground is true only between
 * onResume and onPause.
 */
package com.pellavia.legend;

import android.os.Bundle;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;

import com.pellavia.MooHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameActivity extends Cocos2dxActivity {
	public static boolean isForeground = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		setContentView(layout);
		MooHelper.setContent(this, layout);
		JPushInterface.init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}
}
