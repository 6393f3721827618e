// Stand-in for the game engine's Java side (org.bradero.lib), which is not part of this project:
// just what GameActivity and NativeShareReceiver use, so that the game screen can start.
package org.bradero.lib;

import android.app.ActivityManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import java.lang.ref.WeakReference;

public class GF2Activity extends ComponentActivity
{
	public static WeakReference<GF2Activity> mainActivity = new WeakReference<>(null);

	protected AudioManager audio;
	protected GF2Music backgroundMusicPlayer;
	protected GF2Sound soundPlayer;
	protected AssetManager assetManager;
	protected ActivityManager.MemoryInfo minfo;
	protected GF2Accelerometer accelerometer;
	protected String externalFilesDir;
	protected String externalOBBDir;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mainActivity = new WeakReference<>(this);
		OnCreateGeneric();
	}

	/** Sets up audio, assets and directories; the game's activity overrides it. */
	protected void OnCreateGeneric()
	{
	}

	/** The engine hands assetManager to native code here. */
	protected void finishAssetManager()
	{
	}

	/** Shows the engine's game view; the native renderer is not part of the stand-in. */
	protected void finishOnCreate()
	{
		setContentView(new GLSurfaceView(this));
	}

	protected void postMessage(String buffer, String buttonId, String externalId, String message, String status, String type)
	{
	}
}
