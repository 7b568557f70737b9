/*
 * Stand-in for the JPush SDK's callback type (see JPushInterface): told the result of setting tags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
