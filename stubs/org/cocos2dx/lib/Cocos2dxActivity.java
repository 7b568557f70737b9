/*
 * Stand-in for the Cocos2d-x engine's activity, which is not rebuilt here:
 * a plain Activity that draws nothing.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
