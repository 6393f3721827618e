package com.bradero.gdpr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows one of three dialogs, chosen by the GDPRActivityEnum carried in the launching intent. It
 * reports the player's choice through setResult and then finishes.
 */
public class GDPRActivity extends AppCompatActivity {

	public static final int GDPR_ACTIVITY_CODE = 1;
	/**
	 * Callers compare resultCode against these values, so keep them distinct, and apart from
	 * Activity.RESULT_CANCELED (0), which an activity left without a choice returns.
	 */
	public static int GDPR_CONSENT_OK     = 5;
	public static int GDPR_CONSENT_NOK    = 1;
	public static int GDPR_OPT_OUT_OK     = 2;
	public static int GDPR_OPT_OUT_NOK    = 3;
	public static int GDPR_ASK_AGAIN_OK   = 4;

	private static final String		TAG									                                           = "GDPRActivity";

	/**
	 * Single-button dialog that stores nothing. Agree is the only way out, and it returns
	 * GDPR_ASK_AGAIN_OK.
	 */
	private void createGDPRAskAgain() {
		// The dialog uses the Holo Light theme rather than the activity's own theme.
		ContextThemeWrapper cw = new ContextThemeWrapper( this, android.R.style.Theme_Holo_Light );
		new AlertDialog.Builder( cw )
				.setTitle( R.string.gdpr_consent_title )
				.setMessage( R.string.disagree_optIn )
				.setIcon( android.R.drawable.ic_dialog_alert )
				.setPositiveButton( R.string.agree, new DialogInterface.OnClickListener() {

					@Override
					public void onClick( DialogInterface dialog, int which ) {
						Intent intent = new Intent();
						setResult( GDPR_ASK_AGAIN_OK, intent );
						finish();
					}

				} )
				.setCancelable( false )
				.show();
	}

	/**
	 * Agree is the only way out because the dialog is not cancelable. It stores consent as true
	 * and returns GDPR_CONSENT_OK.
	 */
	private void createGDPRConsent() {
		/* Let's create a SpannableString, so we can later create hiperlinks */
		SpannableString spanString_consentGdpr = new SpannableString( this.getText( R.string.gdpr_consent_message ) );
		// Linkify.ALL turns web addresses, e-mail addresses and phone numbers in the message into
		// link spans.
		Linkify.addLinks( spanString_consentGdpr, Linkify.ALL );

		/* Now the Alert Dialog with the Agree option */
		ContextThemeWrapper cw = new ContextThemeWrapper( this, android.R.style.Theme_Holo_Light );
		AlertDialog alert_consent_gdpr = new AlertDialog.Builder( cw )
				.setTitle( R.string.gdpr_consent_title )
				.setMessage( spanString_consentGdpr )
				.setIcon( android.R.drawable.ic_dialog_alert )
				.setPositiveButton( R.string.agree, new DialogInterface.OnClickListener() {

					@Override
					public void onClick( DialogInterface dialog, int which ) {
						// The flag is written before finish() so that BraderoGDPR.validate
						// reports true on its next call. apply() writes to disk asynchronously.
						GDPRStorage.setGdprConsent( getApplicationContext(), true );
						Log.d( TAG, "[GDPR][GDPRActivity] Player pressed Agree" );
						Intent intent = new Intent();
						setResult( GDPR_CONSENT_OK, intent );
						finish();
					}

				} )
				.setCancelable( false )
				.show();

		/* NOTE: HAS TO BE AFTER THE SHOW() FOR THE LINKS TO BE CLICKABLE */
		( ( TextView ) alert_consent_gdpr.findViewById( android.R.id.message ) ).setMovementMethod( LinkMovementMethod.getInstance() );
	}

	/**
	 * Agree stores consent as false and returns GDPR_OPT_OUT_OK with EXTRA_TEXT "OPT-OUT".
	 * Disagree leaves storage untouched.
	 */
	private void createGDPROptOut() {
		/* Let's create a SpannableString, so we can later create hiperlinks */
		SpannableString spanString_optOutGdpr = new SpannableString( this.getText( R.string.gdpr_optout_message ) );
		Linkify.addLinks( spanString_optOutGdpr, Linkify.ALL );

		/* Now the Alert Dialog with the two options: Agree or Disagree */
		ContextThemeWrapper cw = new ContextThemeWrapper( this, android.R.style.Theme_Holo_Light );
		AlertDialog alert_optOut_gdpr = new AlertDialog.Builder( cw )
				.setTitle( R.string.gdpr_optout_title )
				.setMessage( spanString_optOutGdpr )
				.setIcon( android.R.drawable.ic_delete )
				.setPositiveButton( R.string.agree_opt_out, new DialogInterface.OnClickListener() {

					@Override
					public void onClick( DialogInterface dialogInterface, int which ) {
						GDPRStorage.setGdprConsent( getApplicationContext(), false );
						Log.d( TAG, "[GDPR][GDPRActivity] Player wants to Opt-Out!" );
						Intent intent = new Intent();
						intent.putExtra( Intent.EXTRA_TEXT, "OPT-OUT" );
						setResult( GDPR_OPT_OUT_OK, intent );
						finish();
					}

				} )
				.setNegativeButton( R.string.disagree_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick( DialogInterface dialogInterface, int which ) {
						// The stored consent is not changed here, so the previous choice stays in
						// force.
						Log.d( TAG, "[GDPR][GDPRActivity] Player pressed Disagree when opt-out" );
						Intent intent = new Intent();
						intent.putExtra( Intent.EXTRA_TEXT, "CANCEL-OPT-OUT" );
						setResult( GDPR_OPT_OUT_NOK, intent );
						finish();
					}

				} )
				.setCancelable( false )
				.show();

		/* Now, let's get the Positive button and change it to Red, because it is a risky button */
		Button positiveButton = alert_optOut_gdpr.getButton( DialogInterface.BUTTON_POSITIVE );
		// getButton only returns a button once show() has run, so this must stay after show().
		positiveButton.setTextColor( Color.RED );

		/* NOTE: HAS TO BE AFTER THE SHOW() FOR THE LINKS TO BE CLICKABLE */
		( ( TextView ) alert_optOut_gdpr.findViewById( android.R.id.message ) ).setMovementMethod( LinkMovementMethod.getInstance() );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		/* Call setContentView() with your layout (nothing will show if you don't) */
		setContentView( R.layout.activity_gdpr );

		/* What does your intent tell you? */
		GDPRActivityEnum gdprae = GDPRActivityEnum.detachFrom( getIntent() );
		// For any other value, no dialog is shown and no result is set. The activity stays open
		// with the bare layout.
		switch ( gdprae ) {
			case GDPR_CONSENT:
				createGDPRConsent();
				break;
			case GDPR_OPT_OUT:
				createGDPROptOut();
				break;
			case GDPR_ASK_AGAIN:
				createGDPRAskAgain();
				break;
			default:
				break;
		}
	}

}
