/*
 * Stand-in for the native game library's side of GameActivity on Robolectric: the game's transactionCallback
 * records what GameActivity tells the game, for the tests and the start to read.
 */
package com.obretia.hercules4;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameActivity.class)
public class ShadowGameActivity extends ShadowNativeActivity {
	// What the game was told, "result,msg,param,amount" each
	public static final List<String> sTransactions = new CopyOnWriteArrayList<String>();

	@Implementation
	protected static void transactionCallback(int result, String msg, String param, int amount) {
		sTransactions.add(result + "," + msg + "," + param + "," + amount);
	}
}
