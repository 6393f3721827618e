package com.bradero.dc3;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Plays the native engine: counts the calls that reach nativeOnBackPressed. */
@Implements(GameActivity.class)
public class ShadowGameActivity extends ShadowActivity {
	int backPressedCalls;

	@Implementation
	protected void nativeOnBackPressed() {
		backPressedCalls++;
	}
}
