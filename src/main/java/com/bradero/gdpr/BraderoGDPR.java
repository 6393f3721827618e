/*
 * Keeps the player's GDPR consent in step between the device and a backend. validate reports the
 * flag that GDPRStorage holds and GDPRActivity writes, and gdprUpdateBackend posts the player's
 * choice as JSON to a consent endpoint, logging the outcome. Both are reached through the shared
 * instance from getInstance.
 */
package com.bradero.gdpr;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BraderoGDPR extends Application {
	
	/**
	 * Has the same value, 1, as GDPRActivity.GDPR_ACTIVITY_CODE.
	 */
	public  static final int		GDPR_ACTIVITY_CODE					            	= 1;	
    
	private static BraderoGDPR ourInstance 								            = null;

    private static String urlGDPR                                                       = "https://api.example/playerprofile/consent/";

	private static final String	TAG									                	= BraderoGDPR.class.getSimpleName();

	/**
	 * Uses local device time with milliseconds after a colon, so a clock time of 14:05:09.007 ends
	 * the string in "14:05:09:007".
	 */
	private String getFormatedDate()
	{
		Date current = Calendar.getInstance().getTime();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss:SSS" );

		return simpleDateFormat.format( current );
	}
	/**
	 * The instance is created with new on first use, not by the system, and the static field keeps
	 * it for the life of the process.
	 */
	public static BraderoGDPR getInstance() {
		if ( ourInstance == null ){
			ourInstance = new BraderoGDPR();
		}
		return ourInstance;
    }

    /**
     * consent must be non-null, because the branch below unboxes it. The body is
     * {"consent":true,"consentDate":...} or {"consent":false,"optOutDate":...}. The post runs
     * asynchronously, so the method returns before any reply, and callers learn of the outcome
     * only through the log.
     */
    public void gdprUpdateBackend( Boolean consent, String uri ) throws JSONException, UnsupportedEncodingException
    {
        AsyncHttpClient client = new AsyncHttpClient();

        client.addHeader( "Content-Type", "application/json" );

        JSONObject jsonParams = new JSONObject();

		jsonParams.put( "consent", consent );

		if ( consent )
		{
			jsonParams.put( "consentDate", getFormatedDate() );
		}
		else
		{
			jsonParams.put( "optOutDate", getFormatedDate() );
		}

		StringEntity entity = new StringEntity( jsonParams.toString() );

		client.post( this, urlGDPR+uri, entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess( int statusCode, Header[] headers, byte[] bytes ) {
				Log.d( TAG, "[GDPR][BraderoGDPR] Response sucessfull from the server: " + statusCode );
			}

			@Override
			public void onFailure( int statusCode, Header[] headers, byte[] bytes, Throwable throwable ) {
				Log.d( TAG, "[GDPR][BraderoGDPR] Response failed with code : " + statusCode + " Err desc: " + throwable.getLocalizedMessage() );
			}
		} );
	}

	/**
	 * Returns the stored flag. false also covers a player who was never asked, because GDPRStorage
	 * reads false when nothing was saved.
	 */
	public Boolean validate( Activity mainActivity )
	{
		Boolean result = true;

		/* Have we already shown this before? Or should we send back to it? */
		if ( GDPRStorage.getGdprConsent( mainActivity.getApplicationContext() ) )
		{
			Log.d( TAG, "[GDPR][BraderoGDPR] Had the consent before, so nothing to do here..." );
			result = true;
		}
		else
		{
			Log.d( TAG, "[GDPR][BraderoGDPR] Consent not found, so asking the user for consent" );
			result = false;
		}

		return result;
	}

}
