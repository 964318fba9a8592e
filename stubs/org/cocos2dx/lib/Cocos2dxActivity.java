// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine library is not in the tree): an Activity
// whose content is an empty frame where the engine would put its GL view; it loads no native engine.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	protected FrameLayout mFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrameLayout = new FrameLayout(this);
		setContentView(mFrameLayout);
	}
}
