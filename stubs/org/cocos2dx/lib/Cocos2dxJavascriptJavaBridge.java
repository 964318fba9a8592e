// Stand-in for the Cocos2d-x engine's Cocos2dxJavascriptJavaBridge: there is no script engine, so
// evalString prints each script string the app sends to the game and keeps it in SCRIPTS in order.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
	public static final List<String> SCRIPTS = new CopyOnWriteArrayList<String>();

	public static void evalString(String script) {
		SCRIPTS.add(script);
		System.out.println("[script] " + script);
	}
}
