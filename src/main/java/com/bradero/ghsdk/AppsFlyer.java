/*
 * Drives the AppsFlyer SDK entirely through reflection, so this code builds and runs whether or
 * not the SDK is present. Each public method looks up the class named by _className, gets the SDK
 * singleton from its static getInstance, and invokes an SDK method with Util.getMainActivity() or
 * a given Context. Every exception is caught and passed to Logger.error, so a missing class,
 * method or field stops only that one call. Purchase validation first registers, once, a
 * dynamic-proxy listener that logs the SDK's validation results.
 */
package com.bradero.ghsdk;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

class AppsFlyer {
	/**
	 * Set only after registration succeeds, so a failed attempt is retried on the next validation
	 * call. Changing _className later does not clear it, so no second listener is registered.
	 */
	private static boolean				_listenerRegistered									= false;
	/**
	 * Each method reads this at call time, so setAppsFlyerLibClassName redirects every later
	 * lookup.
	 */
	private static String				_className											= "com.appsflyer.AppsFlyerLib";
	private static final String			_tag												= "appsflyer";

	/**
	 * Backs a dynamic proxy of the SDK's validator listener interface. It matches calls by method
	 * name alone and returns null for every call. On failure it logs the first argument when that
	 * is a String, otherwise an empty string.
	 */
	private static class AppsFlyerInAppPurchaseValidatorListenerWrapper implements InvocationHandler {
		@Override
		public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable {
			if ( method.getName().equals( "onValidateInApp" ) ) {
				Logger.info( AppsFlyer._tag, "validateAndTrackInAppPurchase succeeded" );
			} else if ( method.getName().equals( "onValidateInAppFailure" ) ) {
				Logger.warn( AppsFlyer._tag, "validateAndTrackInAppPurchase error: "
						+ ( args != null && args[ 0 ] != null && args[ 0 ] instanceof String ? args[ 0 ] : "" ) );
			}
			return null;
		}
	};

	/**
	 * Registers the proxy with the SDK at most once per process; the proxy is built from the
	 * listener interface's own class loader so the SDK accepts it as that type.
	 */
	@SuppressWarnings("unchecked")
	private static void _registerValidationListener() {
		if ( !_listenerRegistered ) {
			try {
				Class< ? > appsFlyerLib = Class.forName( _className );
				Class< ? > inAppValidatorListener = Class.forName( "com.appsflyer.AppsFlyerInAppPurchaseValidatorListener" );

				// Class.forName throws rather than returning null, so a missing SDK class ends in
				// the catch below.
				if ( appsFlyerLib != null && inAppValidatorListener != null ) {
					Object afLibInstance = appsFlyerLib.getMethod( "getInstance" ).invoke( null );
					Method registerValidatorListener = appsFlyerLib.getMethod( "registerValidatorListener", Context.class, inAppValidatorListener );
					Object validationListener = Proxy.newProxyInstance( inAppValidatorListener.getClassLoader(), new Class[] { inAppValidatorListener },
							new AppsFlyerInAppPurchaseValidatorListenerWrapper() );

					registerValidatorListener.invoke( afLibInstance, Util.getMainActivity(), validationListener );
					_listenerRegistered = true;
				}
			} catch ( Exception e ) {
				Logger.error( _tag, e );
			}
		}
	}

	public static String getAppsFlyerLibClassName() {
		Logger.error( _tag, "getAppsFlyerLibClassName: this function is intended to be called only when testing" );
		return _className;
	}

	/**
	 * Logs through Logger.error on every call, as does the getter above.
	 */
	public static void setAppsFlyerLibClassName( String className ) {
		Logger.error( _tag, "setAppsFlyerLibClassName: this function is intended to be called only when testing" );
		_className = className;
	}

	/**
	 * Sends a custom event named ghsdk_backend_error carrying six values. The int and long
	 * arguments are boxed into the map, and nothing is sent when getInstance returns null.
	 */
	@SuppressWarnings("unchecked")
	public static void trackBackendError( String module, String url, String lastError, int lastHttpCode, int nextRetryNumber, long nextRetryWaitMs ) {
		try {
			Class< ? > appsFlyerLib = Class.forName( _className );

			if ( appsFlyerLib != null ) {
				Object afLibInstance = appsFlyerLib.getMethod( "getInstance" ).invoke( null );
				if ( afLibInstance != null ) {
					Method trackEvent = appsFlyerLib.getMethod( "trackEvent", Context.class, String.class, Map.class );
					Map< String, Object > eventValues = new HashMap< String, Object >();
					eventValues.put( "module", module );
					eventValues.put( "url", url );
					eventValues.put( "last_error", lastError );
					eventValues.put( "last_http_code", lastHttpCode );
					eventValues.put( "next_retry_number", nextRetryNumber );
					eventValues.put( "next_retry_wait_ms", nextRetryWaitMs );
					trackEvent.invoke( afLibInstance, Util.getMainActivity(), "ghsdk_backend_error", eventValues );
					Logger.info( _tag, "trackBackendError method invoked: module=" + module + ", url=" + url + ", last_error=" + lastError + ", last_http_code="
							+ Integer.toString( lastHttpCode ) + ", next_retry_number=" + Integer.toString( nextRetryNumber ) + ", next_retry_wait_ms="
							+ Long.toString( nextRetryWaitMs ) );
				}
			}
		} catch ( Exception e ) {
			Logger.error( _tag, e );
		}
	}

	/**
	 * The event name and parameter keys are read from public static fields of the SDK's classes
	 * with get(null), so the map keys are whatever strings the SDK defines. getField throws
	 * NoSuchFieldException for an absent field, which ends in the catch.
	 */
	@SuppressWarnings("unchecked")
	public static void trackInitiatedCheckout( String product, double price, String currency ) {
		try {
			Class< ? > appsFlyerLib = Class.forName( _className );
			Class< ? > appsFlyerEventType = Class.forName( "com.appsflyer.AFInAppEventType" );
			Class< ? > appsFlyerEventParameterName = Class.forName( "com.appsflyer.AFInAppEventParameterName" );

			if ( appsFlyerLib != null && appsFlyerEventType != null && appsFlyerEventParameterName != null ) {
				Object afLibInstance = appsFlyerLib.getMethod( "getInstance" ).invoke( null );
				Field AFInAppEventType_INITIATED_CHECKOUT = appsFlyerEventType.getField( "INITIATED_CHECKOUT" );
				Field AFInAppEventParameterName_CONTENT_ID = appsFlyerEventParameterName.getField( "CONTENT_ID" );
				Field AFInAppEventParameterName_PRICE = appsFlyerEventParameterName.getField( "PRICE" );
				Field AFInAppEventParameterName_CURRENCY = appsFlyerEventParameterName.getField( "CURRENCY" );
				Method trackEvent = appsFlyerLib.getMethod( "trackEvent", Context.class, String.class, Map.class );

				if ( trackEvent != null && AFInAppEventType_INITIATED_CHECKOUT != null && AFInAppEventParameterName_CONTENT_ID != null ) {
					Map< String, Object > eventValues = new HashMap< String, Object >();
					eventValues.put( ( String ) AFInAppEventParameterName_CONTENT_ID.get( null ), product );
					eventValues.put( ( String ) AFInAppEventParameterName_PRICE.get( null ), price );
					eventValues.put( ( String ) AFInAppEventParameterName_CURRENCY.get( null ), currency );
					trackEvent.invoke( afLibInstance, Util.getMainActivity(), AFInAppEventType_INITIATED_CHECKOUT.get( null ), eventValues );
					// Only this log narrows price to float; the event map keeps the double.
					Logger.info( _tag,
							"trackInitiatedCheckout method invoked: product=" + product + ", price=" + Float.toString( ( float ) price ) + ", currency="
									+ currency );
				}
			}
		} catch ( Exception e ) {
			Logger.error( _tag, e );
		}
	}

	/**
	 * Works like trackInitiatedCheckout, but sends the PURCHASE event with four values and logs
	 * nothing on success.
	 */
	@SuppressWarnings("unchecked")
	public static void trackPurchase( String product, double revenue, String currency, String contentType ) {
		try {
			Class< ? > appsFlyerLib = Class.forName( _className );
			Class< ? > appsFlyerEventType = Class.forName( "com.appsflyer.AFInAppEventType" );
			Class< ? > appsFlyerEventParameterName = Class.forName( "com.appsflyer.AFInAppEventParameterName" );

			if ( appsFlyerLib != null && appsFlyerEventType != null && appsFlyerEventParameterName != null ) {
				Object afLibInstance = appsFlyerLib.getMethod( "getInstance" ).invoke( null );
				Field AFInAppEventType_PURCHASE = appsFlyerEventType.getField( "PURCHASE" );
				Field AFInAppEventParameterName_CONTENT_ID = appsFlyerEventParameterName.getField( "CONTENT_ID" );
				Field AFInAppEventParameterName_REVENUE = appsFlyerEventParameterName.getField( "REVENUE" );
				Field AFInAppEventParameterName_CONTENT_TYPE = appsFlyerEventParameterName.getField( "CONTENT_TYPE" );
				Field AFInAppEventParameterName_CURRENCY = appsFlyerEventParameterName.getField( "CURRENCY" );
				Method trackEvent = appsFlyerLib.getMethod( "trackEvent", Context.class, String.class, Map.class );

				if ( trackEvent != null && AFInAppEventType_PURCHASE != null && AFInAppEventParameterName_CONTENT_ID != null
						&& AFInAppEventParameterName_REVENUE != null && AFInAppEventParameterName_CONTENT_TYPE != null && AFInAppEventParameterName_CURRENCY != null ) {
					Map< String, Object > eventValues = new HashMap< String, Object >();
					eventValues.put( ( String ) AFInAppEventParameterName_CONTENT_ID.get( null ), product );
					eventValues.put( ( String ) AFInAppEventParameterName_REVENUE.get( null ), revenue );
					eventValues.put( ( String ) AFInAppEventParameterName_CURRENCY.get( null ), currency );
					eventValues.put( ( String ) AFInAppEventParameterName_CONTENT_TYPE.get( null ), contentType );
					trackEvent.invoke( afLibInstance, Util.getMainActivity(), AFInAppEventType_PURCHASE.get( null ), eventValues );
				}
			}
		} catch ( Exception e ) {
			Logger.error( _tag, e );
		}
	}

	/**
	 * The listener is registered first so the SDK's validation result reaches the proxy handler.
	 */
	@SuppressWarnings("unchecked")
	public static void validateAndTrackInAppPurchase( Context context, String publicKey, String signature, String purchaseData, String price, String currency ) {
		_registerValidationListener();
		try {
			Class< ? > appsFlyerLib = Class.forName( _className );

			if ( appsFlyerLib != null ) {
				Object afLibInstance = appsFlyerLib.getMethod( "getInstance" ).invoke( null );
				Method validateAndTrackInAppPurchaseMethod = null;
				// First tries the signature whose last parameter is Map, then falls back to
				// HashMap. If neither exists, the second getMethod throws and the outer catch logs
				// it.
				try {
					validateAndTrackInAppPurchaseMethod = appsFlyerLib.getMethod( "validateAndTrackInAppPurchase", Context.class, String.class, String.class,
							String.class, String.class, String.class, Map.class );
				} catch ( Exception makeCompilerHappy ) {
					Logger.warn( _tag,
							"validateAndTrackInAppPurchase: could not get the current method's signature (version >= 4.8.8). Now trying with previous method's signature" );
				}
				if ( validateAndTrackInAppPurchaseMethod == null ) {
					validateAndTrackInAppPurchaseMethod = appsFlyerLib.getMethod( "validateAndTrackInAppPurchase", Context.class, String.class, String.class,
							String.class, String.class, String.class, HashMap.class );
				}
				// null is passed as the final map argument, so no extra values go with the
				// purchase.
				validateAndTrackInAppPurchaseMethod.invoke( afLibInstance, context, publicKey, signature, purchaseData, price, currency, null );
				Logger.info( _tag, "validateAndTrackInAppPurchase method invoked: purchaseData=" + purchaseData + ", signature=" + signature + ", price=" + price
						+ ", currency=" + currency );
			}
		} catch ( Exception e ) {
			Logger.error( _tag, e );
		}
	}
}
