/*
 * Contract for hiding, showing and releasing a toolbar.
 */
package com.garnetix.manager;

import com.garnetix.utils.NotProguard;

public interface ToolBarManager extends NotProguard {
	void hide();
	void show();
	void release();
}
