/*
 * Opens GDPRActivity in each of its three dialog modes, presses dialog buttons and checks the
 * result code, the result text and the stored consent that BraderoGDPR.validate reads back. The
 * backend tests swap the static consent URL by reflection, pointing it at a local HTTP server or
 * at a closed port. The request runs off the test thread, so the tests wait on the BraderoGDPR log
 * tag for its outcome.
 */
package com.bradero.gdpr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GDPRTest {

	/**
	 * The mode travels as an extra on the launch intent, and setup takes the activity to resumed,
	 * which shows the dialog.
	 */
	private Activity open( GDPRActivityEnum mode ) {
		Intent intent = new Intent( RuntimeEnvironment.getApplication(), GDPRActivity.class );
		mode.attachTo( intent );
		return Robolectric.buildActivity( GDPRActivity.class, intent ).setup().get();
	}

	private AlertDialog dialog() {
		return ( AlertDialog ) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * A click runs the button's listener, and idling lets posted work such as finishing complete
	 * before the asserts.
	 */
	private void click( int button ) {
		dialog().getButton( button ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/**
	 * Reads the stored consent through the singleton, using the activity as context.
	 */
	private boolean validate( Activity activity ) {
		return BraderoGDPR.getInstance().validate( activity );
	}

	@Test
	public void consentAgreeStoresConsent() {
		Activity activity = open( GDPRActivityEnum.GDPR_CONSENT );
		// No consent is stored before the player agrees.
		assertFalse( validate( activity ) );
		// The consent dialog cannot be dismissed and hides its negative button, so agreeing is the
		// only way to close it.
		assertFalse( shadowOf( dialog() ).isCancelable() );
		assertEquals( View.GONE, dialog().getButton( DialogInterface.BUTTON_NEGATIVE ).getVisibility() );
		TextView message = dialog().findViewById( android.R.id.message );
		// The message holds exactly one URL span, made clickable by the link movement method.
		assertTrue( message.getMovementMethod() instanceof LinkMovementMethod );
		assertEquals( 1, ( ( Spanned ) message.getText() ).getSpans( 0, message.length(), URLSpan.class ).length );
		click( DialogInterface.BUTTON_POSITIVE );
		assertEquals( GDPRActivity.GDPR_CONSENT_OK, shadowOf( activity ).getResultCode() );
		assertTrue( activity.isFinishing() );
		assertTrue( validate( activity ) );

		// Finishing without pressing a button leaves a result code other than OK.
		activity = open( GDPRActivityEnum.GDPR_CONSENT );
		activity.finish();
		assertNotEquals( GDPRActivity.GDPR_CONSENT_OK, shadowOf( activity ).getResultCode() );
	}

	@Test
	public void optOutAgreeWithdrawsConsentAndDisagreeKeepsIt() {
		Activity activity = open( GDPRActivityEnum.GDPR_OPT_OUT );
		// Consent is stored first so that each branch shows whether consent is withdrawn or kept.
		GDPRStorage.setGdprConsent( activity, true );
		// The opt-out button is drawn in red.
		assertEquals( Color.RED, dialog().getButton( DialogInterface.BUTTON_POSITIVE ).getCurrentTextColor() );
		click( DialogInterface.BUTTON_NEGATIVE );
		assertEquals( GDPRActivity.GDPR_OPT_OUT_NOK, shadowOf( activity ).getResultCode() );
		// Disagreeing still returns a result with a text marker, and the stored consent stays.
		assertEquals( "CANCEL-OPT-OUT", shadowOf( activity ).getResultIntent().getStringExtra( Intent.EXTRA_TEXT ) );
		assertTrue( validate( activity ) );

		activity = open( GDPRActivityEnum.GDPR_OPT_OUT );
		// The new activity reads the same preferences, so agreeing here withdraws the consent
		// stored earlier.
		click( DialogInterface.BUTTON_POSITIVE );
		assertEquals( GDPRActivity.GDPR_OPT_OUT_OK, shadowOf( activity ).getResultCode() );
		assertEquals( "OPT-OUT", shadowOf( activity ).getResultIntent().getStringExtra( Intent.EXTRA_TEXT ) );
		assertTrue( activity.isFinishing() );
		assertFalse( validate( activity ) );
	}

	@Test
	public void askAgainAgreeStoresNothing() {
		Activity activity = open( GDPRActivityEnum.GDPR_ASK_AGAIN );
		assertFalse( shadowOf( dialog() ).isCancelable() );
		click( DialogInterface.BUTTON_POSITIVE );
		assertEquals( GDPRActivity.GDPR_ASK_AGAIN_OK, shadowOf( activity ).getResultCode() );
		assertTrue( activity.isFinishing() );
		// Agreeing in this mode writes nothing to the GDPR preferences file.
		assertTrue( activity.getSharedPreferences( activity.getString( R.string.gdpr_prefs ), 0 ).getAll().isEmpty() );
	}

	@Test
	public void consentUpdateIsPostedAsJson() throws Exception {
		// The handler runs on the server's thread, so each request is passed to the test through a
		// queue.
		BlockingQueue< String > requests = new ArrayBlockingQueue<>( 4 );
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/", exchange -> {
			requests.add( exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst( "Content-Type" )
					+ " " + new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 ) );
			// A 200 status with no body (length -1) is enough for the client to log success.
			exchange.sendResponseHeaders( 200, -1 );
			exchange.close();
		} );
		server.start();
		try {
			// The player id is appended to this base as the last path segment.
			ReflectionHelpers.setStaticField( BraderoGDPR.class, "urlGDPR", "http://127.0.0.1:" + server.getAddress().getPort() + "/consent/" );
			for ( boolean consent : new boolean[] { true, false } ) {
				BraderoGDPR.getInstance().gdprUpdateBackend( consent, "player-1" );
				// The request arrives on another thread, hence the timed poll. The split stops at
				// four parts so that spaces inside the JSON stay in the body part.
				String[] request = requests.poll( 10, TimeUnit.SECONDS ).split( " ", 4 );
				assertEquals( "POST", request[ 0 ] );
				assertEquals( "/consent/player-1", request[ 1 ] );
				assertEquals( "application/json", request[ 2 ] );
				JSONObject body = new JSONObject( request[ 3 ] );
				assertEquals( consent, body.getBoolean( "consent" ) );
				// Granting consent sends consentDate, and withdrawing sends optOutDate, never
				// both; the milliseconds follow a colon.
				String date = body.getString( consent ? "consentDate" : "optOutDate" );
				assertTrue( date, date.matches( "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:\\d{3}" ) );
				assertFalse( body.has( consent ? "optOutDate" : "consentDate" ) );
				// A match also clears the log, so the second round cannot match the line left by
				// the first.
				awaitLog( "Response sucessfull from the server: 200" );
			}
		} finally {
			server.stop( 0 );
		}
	}

	@Test
	public void refusedConsentUpdateIsOnlyLogged() throws Exception {
		int closedPort;
		// Binding and then closing a socket gives a port that refuses connections.
		try ( ServerSocket socket = new ServerSocket( 0 ) ) {
			closedPort = socket.getLocalPort();
		}
		ReflectionHelpers.setStaticField( BraderoGDPR.class, "urlGDPR", "http://127.0.0.1:" + closedPort + "/consent/" );
		BraderoGDPR.getInstance().gdprUpdateBackend( true, "player-1" );
		// A refused connection is only logged, with code 0, and no exception reaches the test.
		awaitLog( "Response failed with code : 0" );
	}

	/**
	 * Polls up to 200 times with 50 ms sleeps, about ten seconds. Each round idles the main looper
	 * in case the outcome is posted there.
	 */
	private void awaitLog( String text ) throws InterruptedException {
		for ( int i = 0; i < 200; i++ ) {
			shadowOf( Looper.getMainLooper() ).idle();
			for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "BraderoGDPR" ) ) {
				if ( item.msg.contains( text ) ) {
					ShadowLog.clear();
					return;
				}
			}
			Thread.sleep( 50 );
		}
		fail( "not logged: " + text );
	}
}
