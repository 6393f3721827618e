package com.bradero.gdpr;

import android.content.Intent;

/**
 * Which dialog GDPRActivity shows, carried as an extra of the intent that opens it.
 */
public enum GDPRActivityEnum {
	GDPR_CONSENT,
	GDPR_OPT_OUT,
	GDPR_ASK_AGAIN;

	private static final String EXTRA_NAME = GDPRActivityEnum.class.getName();

	public void attachTo( Intent intent ) {
		intent.putExtra( EXTRA_NAME, ordinal() );
	}

	public static GDPRActivityEnum detachFrom( Intent intent ) {
		return values()[ intent.getIntExtra( EXTRA_NAME, -1 ) ];
	}
}
