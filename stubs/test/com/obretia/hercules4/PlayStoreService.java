/*
 * Stand-in for the Play Store's in-app billing service on Robolectric: a catalogue of product ids with their prices,
 * and the purchases owned, by token. No one pays here: nothing is owned and its buy screen answers RESULT_CANCELED,
 * unless a test's own call to pay() buys the product. install() puts it on the device for the billing BIND intent.
 */
package com.obretia.hercules4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class PlayStoreService extends IInAppBillingService.Stub {
	static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	static final ComponentName COMPONENT = new ComponentName("com.android.vending", PlayStoreService.class.getName());

	// Product id -> price
	public final Map<String, String> mCatalogue = new HashMap<String, String>();
	// Purchase token -> product id
	public final Map<String, String> mOwned = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	private String mBuyScreenSku;
	private int mPurchases;

	public static PlayStoreService install() {
		Application application = RuntimeEnvironment.getApplication();
		ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
		packageManager.addServiceIfNotPresent(COMPONENT);
		packageManager.addIntentFilterForService(COMPONENT, new IntentFilter(BIND));
		PlayStoreService store = new PlayStoreService();
		Intent intent = new Intent(BIND).setPackage(COMPONENT.getPackageName());
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, COMPONENT, store);
		return store;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (mCatalogue.containsKey(sku)) {
				// Each detail carries only productId and price, whereas the Play Store also sends
				// the type, title, description and price in micros.
				details.add(new JSONObject(Map.of("productId", sku, "price", mCatalogue.get(sku))).toString());
			}
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (mOwned.containsValue(sku)) {
			return response(7);
		}
		mBuyScreenSku = sku;
		Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage(COMPONENT.getPackageName());
		Bundle bundle = response(0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = response(0);
		// Only product ids come back and the continuation token is ignored, whereas the Play Store
		// also returns the purchase data and signature lists.
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwned.values()));
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) != null ? 0 : 8;
	}

	// The buy screen, where no one pays: it answers the activity that opened it
	public void answerBuyScreen(Activity activity) {
		answer(activity, Activity.RESULT_CANCELED, null);
	}

	// A test's own call: pays on the buy screen the activity opened, records the purchase and answers with its data
	public void pay(Activity activity) {
		String token = mBuyScreenSku + "." + ++mPurchases;
		mOwned.put(token, mBuyScreenSku);
		String purchase = new JSONObject(Map.of("productId", mBuyScreenSku, "purchaseToken", token)).toString();
		// No INAPP_DATA_SIGNATURE is sent, and the purchase JSON holds only productId and
		// purchaseToken, whereas the Play Store adds order, time, state and payload.
		answer(activity, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase));
	}

	private static void answer(Activity activity, int resultCode, Intent data) {
		int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
		shadowOf(activity).callOnActivityResult(requestCode, resultCode, data);
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
