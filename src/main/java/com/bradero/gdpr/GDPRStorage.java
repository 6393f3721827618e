/*
 * Persists one consent flag in private SharedPreferences whose file name comes from the gdpr_prefs
 * string resource, so reads and writes meet in the same file.
 */
package com.bradero.gdpr;

import android.content.Context;
import android.content.SharedPreferences;

class GDPRStorage {
	
    private static final String		BRADERO_GDPR_CONSENT					            = "gh_gdpr_consent";

    public static boolean getGdprConsent( Context context ) {
        // Defaults to false when the key was never written.
        return getSharedPreferences( context ).getBoolean( BRADERO_GDPR_CONSENT, false );
    }
    private static SharedPreferences getSharedPreferences( Context context ) {
        return context.getSharedPreferences( context.getString( R.string.gdpr_prefs ), Context.MODE_PRIVATE );
    }
    public static void setGdprConsent( Context context, boolean consent ) {
        getSharedPreferences( context ).edit().putBoolean( BRADERO_GDPR_CONSENT, consent ).apply();
    }
    
}
