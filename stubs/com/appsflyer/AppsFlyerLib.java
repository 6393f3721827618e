// Stand-in for the AppsFlyer SDK's AppsFlyerLib (an ad-attribution service, not served): it writes
// each event it gets to android.util.Log, and purchase validation always answers failure.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib
{
	private static final String TAG = "AppsFlyer";
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	private AppsFlyerInAppPurchaseValidatorListener validatorListener;

	public static AppsFlyerLib getInstance()
	{
		return instance;
	}

	public void logEvent(Context context, String eventName, Map<String, Object> eventValues)
	{
		Log.i(TAG, "event " + eventName + " " + eventValues);
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues)
	{
		logEvent(context, eventName, eventValues);
	}

	public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener)
	{
		validatorListener = listener;
	}

	public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
			String price, String currency, Map<String, String> additionalParameters)
	{
		// publicKey, signature and additionalParameters are ignored in this stub, while the
		// AppsFlyer SDK uses the key and signature to verify the purchase.
		Log.i(TAG, "validate purchase " + purchaseData + " price=" + price + " currency=" + currency);
		if (validatorListener != null)
		{
			validatorListener.onValidateInAppFailure("purchase validation is not available in this stand-in");
		}
	}
}
