// Stand-in for the AppsFlyer SDK's purchase validator listener (not served).
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener
{
	void onValidateInApp();

	void onValidateInAppFailure(String error);
}
