/*
 * Drives GameActivity under Robolectric, with the signature check skipped by
 * ShadowOfficialGameActivity, and checks what it does for the game. That covers its window flags
 * and keyboard, the intents it starts, the scores and achievements kept in the Games classes'
 * statics, and the lines the game receives through sTransactions. Main-looper work is advanced
 * with idleFor on Robolectric's clock. Work on GameActivity's own threads is polled for with
 * await.
 */
package com.obretia.hercules4;

import static android.os.Looper.getMainLooper;
import static com.obretia.hercules4.ShadowGameActivity.sTransactions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.games.Games;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOfficialGameActivity.class)
public class GameActivityTest {
	/**
	 * These are the three bits immersiveFlags keeps, so a check reads 0 when none is set and
	 * IMMERSIVE only when all three are.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	private PlayStoreService store;
	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	@Before
	public void launch() {
		// GameActivity's statics outlive a test in the sandbox
		ReflectionHelpers.setStaticField(GameActivity.class, "mHelper", null);
		ReflectionHelpers.setStaticField(GameActivity.class, "mSkuList", null);
		sTransactions.clear();
		// The store is installed before the activity is built, so a billing bind made while the
		// activity starts reaches this instance and its two priced products.
		store = PlayStoreService.install();
		store.mCatalogue.put("gems", "$0.99");
		store.mCatalogue.put("coins", "$1.99");
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void launchReadsThePackageAndGoesImmersive() {
		assertEquals("com.obretia.hercules4", GameActivity.getPackageId());
		assertEquals("1.0", GameActivity.getVersionString());
		assertEquals(1, activity.getVersionCode());
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), GameActivity.getObbPath());
		assertEquals(IMMERSIVE, immersiveFlags());
	}

	@Test
	public void isTabletFromTheScreenDiagonal() {
		// 360x640dp is 2.25 by 4 inches, a diagonal of about 4.6, and 800x1280dp is 5 by 8 inches,
		// about 9.4; GameActivity's threshold must lie between the two.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
		assertFalse(GameActivity.isTablet());
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi");
		assertTrue(GameActivity.isTablet());
	}

	@Test
	public void keyboardShowsAndHidesThenImmersiveComesBackASecondLater() {
		InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
		GameActivity.showKeyboard();
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// The flags are cleared here so the test can see hideKeyboard's delayed step set them
		// again.
		activity.getWindow().getDecorView().setSystemUiVisibility(0);
		GameActivity.hideKeyboard();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// After 999 ms of looper time the flags are still clear, and after one more they are back,
		// so immersive mode returns 1000 ms after hideKeyboard.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals(0, immersiveFlags());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(IMMERSIVE, immersiveFlags());
	}

	@Test
	public void rateGameOpensTheStorePage() {
		GameActivity.rateGame();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.obretia.hercules4", intent.getDataString());
	}

	@Test
	public void finishMeFinishes() {
		activity.FinishMe();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leaderboardSignsInFirstThenTakesTheScoreAndOpens() {
		// Before sign-in the score 10 is not submitted, and the first showLeaderboard only begins
		// the sign-in, so afterwards no leaderboard entry exists and no screen was started.
		GameActivity.reportHiscore(10);
		GameActivity.showLeaderboard();
		assertFalse(Games.Leaderboards.sBestScores.containsKey("CgkIw5Sb5rAGEAIQFg"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// Once signed in, the score goes straight to Games.Leaderboards, and the second
		// showLeaderboard opens its screen with request code RC_UNUSED.
		GameActivity.reportHiscore(1200);
		assertEquals(Long.valueOf(1200), Games.Leaderboards.sBestScores.get("CgkIw5Sb5rAGEAIQFg"));
		GameActivity.showLeaderboard();
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("CgkIw5Sb5rAGEAIQFg", screen.intent.getStringExtra("leaderboardId"));
		assertEquals(GameActivity.RC_UNUSED, screen.requestCode);
	}

	@Test
	public void achievementsUnlockAtFullProgressWhileSignedIn() {
		// Progress 0 before sign-in is dropped and showAchievements begins the sign-in; 99.9 is
		// below full, so achievement 1 stays locked.
		GameActivity.reportAchievementProgress(0, 100);
		GameActivity.showAchievements();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		GameActivity.reportAchievementProgress(1, 99.9f);
		// Stopping disconnects the helper, so achievement 2 at 100 is lost; restart() runs onStart
		// again and reconnects because a sign-in was begun, so only achievement 3 ends up in
		// sUnlocked.
		controller.pause().stop();
		GameActivity.reportAchievementProgress(2, 100);
		controller.restart();
		GameActivity.reportAchievementProgress(3, 100);
		assertEquals(List.of("CgkIw5Sb5rAGEAIQAw"), List.copyOf(Games.Achievements.sUnlocked));
		GameActivity.showAchievements();
		assertEquals(GameActivity.RC_UNUSED, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void catalogueTellsTheGameEachPriceAndAsksAgainWhileTheStoreIsAway() throws Exception {
		GameActivity.registerProduct("gems");
		GameActivity.registerProduct("coins");
		ServiceConnection connection = storeConnection();
		// With the store disconnected, the next registerProduct leaves GameActivity to queue
		// another attempt on the main looper; await polls until that task exists, since
		// getNextScheduledTaskTime is zero while none is queued.
		connection.onServiceDisconnected(PlayStoreService.COMPONENT);
		GameActivity.registerProduct("");
		await(() -> shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
		connection.onServiceConnected(PlayStoreService.COMPONENT, store);
		// Fifteen seconds of looper time run the queued attempt against the reconnected store, and
		// the empty product id is not in the catalogue, so only gems and coins come back.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
		await(() -> sTransactions.size() == 2);
		// Each line reads result, product id, price, amount, so a price reaches the game as result
		// 5 with the price in the third field.
		assertEquals(List.of("5,gems,$0.99,0", "5,coins,$1.99,0"), sTransactions);
	}

	@Test
	public void purchaseCompletesOnlyWhenPaidAndRestoresWhatIsOwned() {
		GameActivity.tryPurchaseProduct("gems");
		// Request 1001 opens the buy screen; the cancelled answer reaches the game as 0 with empty
		// fields, and the paid one as 1 with the product id.
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		store.answerBuyScreen(activity);
		assertEquals(List.of("0,,,0"), sTransactions);
		GameActivity.tryPurchaseProduct("gems");
		store.pay(activity);
		assertEquals(List.of("0,,,0", "1,gems,,0"), sTransactions);
		shadowOf(activity).clearNextStartedActivities();
		// mOwned already holds gems, so getBuyIntent answers code 7 with no buy screen, and the
		// game is told 1,gems again instead of a second purchase starting.
		GameActivity.tryPurchaseProduct("gems");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(List.of("0,,,0", "1,gems,,0", "1,gems,,0"), sTransactions);
	}

	@Test
	public void restoreTellsEachOwnedProductOrTheFailure() {
		for (String sku : List.of("gems", "coins")) {
			GameActivity.tryPurchaseProduct(sku);
			store.pay(activity);
		}
		sTransactions.clear();
		GameActivity.restorePurchases();
		// The first restore has listed both owned products in purchase order, since mOwned keeps
		// insertion order; with the store disconnected, the second restore reports only result 2.
		storeConnection().onServiceDisconnected(PlayStoreService.COMPONENT);
		GameActivity.restorePurchases();
		assertEquals(List.of("1,gems,,0", "1,coins,,0", "2,,,0"), sTransactions);
	}

	@Test
	public void consumeTakesThePurchaseByItsTokenAndNothingWithoutOne() throws Exception {
		GameActivity.tryPurchaseProduct("gems");
		store.pay(activity);
		// pay() builds the token as product id, dot, purchase count, so here it is gems.1, and it
		// stays owned until a consume names it.
		String token = store.mOwned.keySet().iterator().next();
		// An empty token consumes nothing: GameActivity logs the failure under tag game from its
		// own thread, hence await, and the purchase is kept.
		activity.doConsumeProduct("gems", "");
		await(() -> ShadowLog.getLogsForTag("game").stream().anyMatch(log -> log.msg.startsWith("Can't consume gems")));
		assertTrue(store.mOwned.containsKey(token));
		activity.doConsumeProduct("gems", token);
		await(() -> store.mOwned.isEmpty());
	}

	private int immersiveFlags() {
		return activity.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE;
	}

	private static ServiceConnection storeConnection() {
		// Index 0 is the first service connection the application bound, which is the one
		// GameActivity made to the billing store.
		return shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
	}

	// Waits for what GameActivity's own threads do
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// This makes at most 500 checks 10 ms apart, about five seconds of real time, and then the
		// assertion fails the test if the condition still does not hold.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}
}
