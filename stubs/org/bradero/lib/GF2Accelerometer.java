// Stand-in for the game engine's GF2Accelerometer (org.bradero.lib), which is not part of this project.
package org.bradero.lib;

import android.content.Context;

public class GF2Accelerometer
{
	public GF2Accelerometer(Context context)
	{
	}
}
