/*
 * Hosts the native game and bridges it to Android services: native code calls the static methods,
 * and results flow back through the native transactionCallback with one of the tr* codes. In-app
 * billing binds to the Play Store billing service in onCreate and uses the static mService from
 * background threads and from activity results. Products are queued by registerProduct and then
 * queried in one batch. Play Games sign-in, achievements and the leaderboard go through the static
 * GameHelper, which the lifecycle methods feed. onCreate must run first, since it sets _activity
 * and PACKAGE_NAME, which nearly every static method reads.
 */
package com.obretia.hercules4;

import android.app.NativeActivity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.pgs.GameHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends NativeActivity implements GameHelper.GameHelperListener {

	/**
	 * RC_UNUSED is the request code for the Games achievement and leaderboard screens, so their
	 * results fall to the default case of onActivityResult.
	 */
	static final int RC_RESOLVE = 5000, RC_UNUSED = 5001;
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	/**
	 * Result codes passed as the first argument of transactionCallback, so native code must use
	 * the same numbers. trComplete reports an owned or purchased product, and trProductDesc
	 * reports a product id with its price.
	 */
	private static final int trFailed = 0;
	private static final int trComplete = 1;
	private static final int trRestoreFailure = 2;
	private static final int trRestoreSuccess = 3;
	private static final int trRestoredCurrency = 4;
	private static final int trProductDesc = 5;

	private static String VERSION_STRING;
	private static String PACKAGE_NAME;

	/**
	 * Set in onCreate. Static methods dereference it, so calling them before any instance exists
	 * throws a NullPointerException.
	 */
	private static GameActivity _activity = null;
	/**
	 * Static, so it survives activity recreation. onCreate builds it only once, and a repeated
	 * setup call throws IllegalStateException, which onCreate catches.
	 */
	private static GameHelper mHelper = null;

	// For IAB
	private static IInAppBillingService mService;
	private static ServiceConnection mServiceConn;
	/**
	 * Product ids gathered by registerProduct. Duplicates are kept and the list only grows, so
	 * each batch query asks for every id registered so far.
	 */
	private static ArrayList<String> mSkuList;

	private String obbFile;
	private StorageManager storageManager;

	// Leaderboard ID
	private static final String sLeaderboard = "CgkIw5Sb5rAGEAIQFg";
	// Achievement IDs
	private static final String sAchNames[] = {
			"CgkIw5Sb5rAGEAIQAA",
			"CgkIw5Sb5rAGEAIQAQ",
			"CgkIw5Sb5rAGEAIQAg",
			"CgkIw5Sb5rAGEAIQAw",
			"CgkIw5Sb5rAGEAIQBA",
			"CgkIw5Sb5rAGEAIQBQ",
			"CgkIw5Sb5rAGEAIQBg",
			"CgkIw5Sb5rAGEAIQBw",
			"CgkIw5Sb5rAGEAIQCA",
			"CgkIw5Sb5rAGEAIQCQ",
			"CgkIw5Sb5rAGEAIQCg",
			"CgkIw5Sb5rAGEAIQCw",
			"CgkIw5Sb5rAGEAIQDA",
			"CgkIw5Sb5rAGEAIQDQ",
			"CgkIw5Sb5rAGEAIQDg",
			"CgkIw5Sb5rAGEAIQDw",
			"CgkIw5Sb5rAGEAIQEA",
			"CgkIw5Sb5rAGEAIQEQ",
			"CgkIw5Sb5rAGEAIQEg",
			"CgkIw5Sb5rAGEAIQEw",
			"CgkIw5Sb5rAGEAIQFA",
			"CgkIw5Sb5rAGEAIQFQ",
	};

	static {
		// Loads the native library when the class loads, before any instance exists; the native
		// transactionCallback is resolved from it.
		System.loadLibrary("game");
	}

	private static final String TAG = "game";
	public static GameActivity Get() {
		return _activity;
	}

	static String getObbPath() {
		return _activity.getExternalFilesDir(null).getAbsolutePath();
	}

	static String getPackageId() {
		return PACKAGE_NAME;
	}

	/**
	 * Reads RESPONSE_CODE whatever its boxed type. A missing value gives 0, an Integer is returned
	 * as is, a Long is narrowed to int, and any other type throws RuntimeException.
	 */
	private static int getResponseCodeFromBundle(Bundle bundle) {
		Object object = bundle.get("RESPONSE_CODE");
		if (object == null) {
			Log.d(TAG, "Bundle with null response code, assuming OK (known issue)");
			return 0;
		} else if (object instanceof Integer) {
			return ((Integer) object).intValue();
		} else if (object instanceof Long) {
			return (int) ((Long) object).longValue();
		} else {
			Log.e(TAG, "Unexpected type for bundle response code.");
			Log.e(TAG, object.getClass().getName());
			throw new RuntimeException("Unexpected type for bundle response code: " + object.getClass().getName());
		}
	}
	private static String getResponseDesc(int code) {
		String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
				+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
		String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/"
				+ "-1002:Bad response received/"
				+ "-1003:Purchase signature verification failed/"
				+ "-1004:Send intent failed/"
				+ "-1005:User cancelled/"
				+ "-1006:Unknown purchase response/"
				+ "-1007:Missing token/"
				+ "-1008:Unknown error/"
				+ "-1009:Subscriptions not available/"
				+ "-1010:Invalid consumption attempt").split("/");

	       // Helper error codes start at -1000
	       if (code <= -1000) {
	           // Helper codes index the second table by their distance below -1000: -1003 gives
	           // index 3 and "-1003:Purchase signature verification failed", while -1011 gives
	           // index 11, past the end, so "-1011:Unknown Error". Codes from -999 to -1 fall to
	           // the else branch and get ":Unknown".
	           int index = -1000 - code;
	           if (0 <= index && index < iabhelper_msgs.length) return iabhelper_msgs[index];
	           else return String.valueOf(code) + ":Unknown Error";
	       } else {
	           // Non-negative codes index the first table directly: 7 gives "7:Item Already
	           // Owned", and 12 gives "12:Unknown".
	           if (0 <= code && code < iab_msgs.length) return iab_msgs[code];
	           else return String.valueOf(code) + ":Unknown";
	       }
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public int getVersionCode()	{
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			return pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return 0;
	}

	public static String getVersionString() {
		return VERSION_STRING;
	}


	static void hideKeyboard() {
		Log.i(TAG, "HideKeyboard");
		InputMethodManager imm = (InputMethodManager)Get().getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(Get().getWindow().getDecorView().getWindowToken(), 0);
		
		// Posted to the main looper one second later, so the immersive flags are reapplied after
		// the keyboard has gone, whichever thread called this.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Get().setImmersiveMode();
			}
		};
		mainHandler.postDelayed(runnable, 1000);
	}

	static void logAnalytic(String analytic) {
	}

	static void logAnalyticParams(String analytic, int paramName, int paramValue) {
	}
	public static boolean isTablet() {
		DisplayMetrics dm = new DisplayMetrics();
		_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixels divided by dots per inch give the physical width and height, and the diagonal
		// follows by Pythagoras. For example, 1920 by 1200 pixels at 320 dpi is 6 by 3.75 inches,
		// a diagonal of about 7.08, so the result is true.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		double screenInches = Math.sqrt(x+y);

		return (screenInches > 6.9);
	}
	public static void rateGame() {
		Uri uri = Uri.parse("market://details?id=" + PACKAGE_NAME);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		_activity.startActivity(intent);
	}

	public static void vibrate(int duration) {
	}
	/**
	 * Runs on the query thread started by registerProduct, so these native callbacks arrive off
	 * the UI thread.
	 */
	private static void onSkuDetails(Bundle skuDetails) {
    	int response = getResponseCodeFromBundle(skuDetails);
        if (response == 0) {
            if (skuDetails.containsKey("DETAILS_LIST")) {
                ArrayList<String> skuList = skuDetails.getStringArrayList("DETAILS_LIST");
                // Each entry is a JSON string. An entry that fails to parse or lacks productId or
                // price is logged and skipped, and the rest still reach native code as
                // trProductDesc, with the id as the message and the price as the parameter.
                for (String detail : skuList) {
                	try {
						JSONObject object = new JSONObject(detail);
						String id = object.getString("productId");
						String price = object.getString("price");
						Log.i(TAG, "sku detail: " + id + " " + price);
						transactionCallback(trProductDesc, id, price, 0);
					} catch (JSONException e) {
						Log.e(TAG, "JSONException: " + e.getMessage());
					}
                }
                Log.i(TAG, "done");
            } else {
                // This case is only logged and not retried, unlike a non-zero response below.
                Log.e(TAG, "getSkuDetails() returned a bundle with neither an error nor a detail list.");
            }
        } else {
            Log.e(TAG, "getSkuDetails() failed: " + getResponseDesc(response));
            // Schedules the whole batch query again after a delay.
            reRegister();
        }
	}

	static void showKeyboard() {
		Log.i(TAG, "ShowKeyboard");
		InputMethodManager imm = (InputMethodManager)Get().getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(Get().getWindow().getDecorView(), 0);
	}
	/**
	 * Any exception, including a failed package lookup, is rethrown unchecked, so onCreate stops
	 * before super.onCreate runs.
	 */
	private void verifyPackageSignature() {
		try {
			// Expected hash code of the signing certificate; on mismatch the process is killed.
			final int OfficialSignature = 1961694519;

			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if( OfficialSignature != packageInfo.signatures[0].hashCode() )
			{
				android.os.Process.killProcess(android.os.Process.myPid());
				int crash = 0/0;
			}
		} catch( Throwable e ) {
			throw rethrow(e);
		}
	}

	public static void presentPromo() {
	}

	public static int isProductPurchased(String productId) {
		Log.i(TAG, "isProductPurchased " + productId);
		return 0;
	}

	/**
	 * Waits 15 seconds on the main looper, then calls registerProduct with an empty id, which
	 * starts a new query thread. This repeats on each RemoteException, NullPointerException or
	 * non-zero response.
	 */
	private static void reRegister() {
		Handler mainHandler = new Handler(Looper.getMainLooper());

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				registerProduct("");
			}
		};
		mainHandler.postDelayed(runnable, 15000);
    }

	/**
	 * A non-empty id is only queued. An empty id sends every queued id in one getSkuDetails call
	 * on a new thread, because the billing call blocks. Always returns 0; results arrive later
	 * through onSkuDetails.
	 */
	public static int registerProduct(String productId) {
		Log.i(TAG, "registerProduct " + productId);
		if (mSkuList == null) {
			mSkuList = new ArrayList<String>();
		}
		if (!productId.isEmpty()) {
			mSkuList.add(productId);
		} else {
			final Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", mSkuList);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Log.i(TAG, "getSkuDetails() for " + PACKAGE_NAME);
						Bundle skuDetails = mService.getSkuDetails(3, PACKAGE_NAME, ITEM_TYPE_INAPP, querySkus);
						Log.i(TAG, "onSkuDetails()");
						onSkuDetails(skuDetails);
					} catch (RemoteException e) {
						Log.e(TAG, "getSkuDetails() R exception: " + e.getMessage());
                    	reRegister();
					} catch (NullPointerException e) {
						Log.e(TAG, "getSkuDetails() NP exception: " + e.getMessage());
						reRegister();
					}
				}
			}).start();

		}
		return 0;
	}

	public static int reportAchievementProgress(int index, float progress) {
		if( mHelper.isSignedIn() ) {
			// Only a progress of 100 or more unlocks, so 99.9 does nothing. The index must lie
			// from 0 to 21 in sAchNames, and nothing is sent while signed out.
			if( progress >= 100.f )
				Games.Achievements.unlock(mHelper.getApiClient(), sAchNames[index]);
		}
		return 0;
	}


	public static int reportHiscore(int score) {
		if( mHelper.isSignedIn() )
		{
			Games.Leaderboards.submitScore(mHelper.getApiClient(), sLeaderboard, score);
		}
		return 0;
	}
	public static int restorePurchases() {
	    Log.i(TAG, "restorePurchases");
		try {

			// Runs synchronously on the caller's thread, unlike the product query.
			Bundle ownedItems = mService.getPurchases(3, PACKAGE_NAME, ITEM_TYPE_INAPP, null);

			Log.i(TAG, "getPurchases");
			// A non-zero response reports nothing to native code and still returns 0.
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				Log.i(TAG, "checkList");
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				if( ownedSkus == null )
				{
					return 0;
				}
				Log.i(TAG, "checkItems");

				for (int i = 0; i < ownedSkus.size(); ++i) {
					String sku = ownedSkus.get(i);
					Log.i(TAG, "sku " + sku);
					// Each owned product is reported as trComplete, the same code a new purchase
					// gives, so native code handles restores and purchases alike.
					transactionCallback(trComplete, sku, "", 0);
				}
				Log.i(TAG, "done");

			}
		} catch (Exception e) {
			// Any failure here, including mService still being null, reports trRestoreFailure.
			Log.e(TAG, "getBuyIntent() exception: " + e.getMessage());
			transactionCallback(trRestoreFailure, "", "", 0);
		}
		return 0;
	}

	public static void showAchievements() {
		if( mHelper.isSignedIn() )
		{
			_activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), RC_UNUSED);
		}
		else
		{
			// While signed out, the screen is not shown; a sign-in flow starts instead, and the
			// caller must ask again.
			mHelper.beginUserInitiatedSignIn();
		}
	}

	public static void showLeaderboard() {
		if( mHelper.isSignedIn() )
		{
			_activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(), sLeaderboard), RC_UNUSED);
		}
		else
		{
			mHelper.beginUserInitiatedSignIn();
		}
	}
	/**
	 * Implemented in the native library. Depending on the path, it is called from a billing
	 * thread, the main thread or the caller's thread.
	 */
	private static native void transactionCallback(int result, String msg, String param, int amount);


	public static int tryPurchaseProduct(String productId) {
		Log.i(TAG, "tryPurchaseProduct " + productId);
		try {

			// productId also serves as the developer payload, the last argument.
			Bundle buyIntentBundle = mService.getBuyIntent(3, PACKAGE_NAME, productId, ITEM_TYPE_INAPP, productId);

			Log.i(TAG, "getParcelable");
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Without a buy intent, this falls back to restorePurchases, so native code hears
			// about owned products instead of this purchase.
			if (pendingIntent == null) {
				return restorePurchases();
			}
			Log.i(TAG, "startIntent");
			// Request code 1001 routes the result to the billing case of onActivityResult.
			_activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);

		} catch (Exception e) {
			// Failures here are only logged; native code gets no callback for them.
			Log.e(TAG, "tryPurchaseProduct exception: " + e.getMessage());
		}
		return 0;
	}
	public void FinishMe() {
		// Posted to the UI thread, so native code can call this from its own thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "FinishMe");
				finish();
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.i(TAG, "dispatchKeyEvent");
		// The super result is returned unchanged; unknown keys are only logged.
		boolean default_return = super.dispatchKeyEvent(event);

		if(event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN)
		{
			Log.i(TAG, "RepeatCount " + Integer.toString(event.getRepeatCount()));
		}
		return default_return;
	}
/**
 * Consumes a purchase by its token on a new thread. A missing token, a non-zero response or a
 * RemoteException each becomes a RuntimeException that the outer catch logs, so no failure leaves
 * the thread and native code is told nothing either way.
 */
void doConsumeProduct(final String sku, final String token) {
	new Thread(new Runnable() {
		@Override
		public void run() {
		try {
			try {
				if (token == null || token.equals("")) {
					Log.e(TAG, "Can't consume " + sku + ". No token.");
					throw new RuntimeException("PurchaseInfo is missing token for " + sku);
				}
				int response = mService.consumePurchase(3, PACKAGE_NAME, token);
				if (response == 0) {
					Log.i(TAG, "Successfully consumed " + sku);
				} else {
					Log.e(TAG, "Error consuming consuming " + sku + ". " + getResponseDesc(response));
					throw new RuntimeException("Error consuming " + sku);
				}
			} catch (RemoteException e) {
	            Log.e(TAG, e.getLocalizedMessage());
				throw new RuntimeException("Remote exception while consuming");
			}
		} catch (Exception e) {
		Log.e(TAG, e.getLocalizedMessage());
		}
		}
	}).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded first, so the helper sees its sign-in resolution results; billing results pass
		// through it as well.
		mHelper.onActivityResult(requestCode, resultCode, data);
		
		Log.i(TAG, "onActivityResult " + String.valueOf(requestCode) + " " + String.valueOf(resultCode));

		switch( requestCode )
		{
		// A result of RESULT_OK with data parses INAPP_PURCHASE_DATA and reports its productId as
		// trComplete. Unparsable data, or a cancelled or empty result, reports trFailed.
		case 1001:
			// BILLING
			if (resultCode == RESULT_OK && data != null) {
		        if (resultCode == RESULT_OK) {
		            try {
						Log.i(TAG, "getExtra");
		                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		            	String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		            	String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		            	Log.i(TAG, "responseCode " + String.valueOf(responseCode) + " " + purchaseData + " " + dataSignature);
		            	try {
							JSONObject jo = new JSONObject(purchaseData);
							String productId = jo.getString("productId");
							Log.i(TAG, "Validating purchase of " + productId);
							transactionCallback(trComplete, productId, "", 0);
							
						} catch (JSONException e) {
		            		Log.e(TAG, "Failed to parse purchase data.");
		            		transactionCallback(trFailed, "", "", 0);
		                	e.printStackTrace();
		            	}
		            }
		            catch (Exception e) {
		            	// An exception outside the JSON parsing is only logged, with no callback.
		            	Log.e(TAG, "Unknown Exception " + e.getMessage());
					}
		        }

			} else {
				Log.e(TAG, "request not completed");
				transactionCallback(trFailed, "", "", 0);
			}
		    break;
		default:
			Log.e(TAG, "unknown result");
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so a mismatch ends the process before the native activity
		// starts.
		verifyPackageSignature();
		
		super.onCreate(savedInstanceState);

		_activity = this;

		// Must be set before any billing call, since every billing request passes it.
		PACKAGE_NAME = getApplicationContext().getPackageName();

		try {
			PackageInfo info = getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
			VERSION_STRING = info.versionName;
			Log.i(TAG, "Running version " + VERSION_STRING + " build " + info.versionCode);
		} catch (Exception e) {
		}
		// Create the IAB Service API Connection to Play Store
		ServiceConnection serviceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
				Log.i(TAG, "serviceDisconnected");
			}
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// mService becomes usable only here, asynchronously after bindService; billing
				// calls made earlier see null.
				mService = IInAppBillingService.Stub.asInterface(service);
				Log.i(TAG, "serviceConnected");

				// also check for support for v3 API calls (needed to query inventory)
				try {
					int response = mService.isBillingSupported(3, PACKAGE_NAME, ITEM_TYPE_INAPP);
					// A failed support check is only logged, and mService stays set.
					if (response != 0) {
						Log.e(TAG, "Error checking for billing v3 support");
					}
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException while setting up in-app billing");
				}

			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Binds only when the Play Store package resolves the service. Otherwise mService stays
		// null, and billing calls fail through their catch paths.
		if (!getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			// Bind the service using BIND_AUTO_CREATE
			bindService(serviceIntent, serviceConn, BIND_AUTO_CREATE);
		} else {
			Log.e(TAG, "Billing service unavailable on device");
		}

		if( mHelper == null )
		{
			Log.i(TAG, "PlayServices request: " + Integer.toString(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getApplicationContext())));
			mHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
			mHelper.enableDebugLog(true);
		}
		try
		{
			mHelper.setup(this);
		} catch( IllegalStateException e )
		{
			Log.i(TAG, "GameHelper already initialized");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause()  {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setImmersiveMode();
	}

	@Override
	public void onSignInFailed() {
		Log.i(TAG, "SignInFailed");
	}

	@Override
	public void onSignInSucceeded() {
		Log.i(TAG, "SignInSucceeded");
	}

	@Override
	public void onStart()  
	{
		super.onStart();
		// The helper must see every start and stop to manage its connection.
		mHelper.onStart(this);
	}

	@Override
	protected void onStop() {
		// The helper is stopped before super.onStop runs.
		mHelper.onStop();
		super.onStop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flags are reapplied each time focus returns.
		if (hasFocus) {
			setImmersiveMode();
		}
	}

	/**
	 * Applies sticky immersive fullscreen on API 19 and newer; older versions keep their system
	 * bars. Called on resume, on focus gain and after the keyboard is hidden.
	 */
	void setImmersiveMode() {
		int currentapiVersion = Build.VERSION.SDK_INT;
		if(currentapiVersion >= Build.VERSION_CODES.KITKAT) {
			Window _window = getWindow();
			View _decor = _window.getDecorView();
			_decor.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Erasure makes the cast to T unchecked at run time, so a checked throwable escapes
		// without a throws clause. The declared return type lets callers write throw rethrow(e).
		throw (T) thrown;
	}
}
