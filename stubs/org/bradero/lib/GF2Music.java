// Stand-in for the game engine's GF2Music (org.bradero.lib), which is not part of this project.
package org.bradero.lib;

import android.content.Context;

public class GF2Music
{
	public GF2Music(Context context)
	{
	}
}
