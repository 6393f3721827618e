// Stand-in for the game engine's GF2Bitmap (org.bradero.lib), which is not part of this project.
package org.bradero.lib;

import android.content.Context;

public class GF2Bitmap
{
	public static void setContext(Context context)
	{
	}
}
