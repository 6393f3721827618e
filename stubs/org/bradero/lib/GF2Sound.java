// Stand-in for the game engine's GF2Sound (org.bradero.lib), which is not part of this project.
package org.bradero.lib;

import android.content.Context;

public class GF2Sound
{
	public GF2Sound(Context context)
	{
	}
}
