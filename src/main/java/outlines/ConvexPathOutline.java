/*
 * Hands a path to an Outline as its convex outline shape.
 */
package outlines;

import android.graphics.Outline;
import android.graphics.Path;

public abstract class ConvexPathOutline
{
	public static void applyConvexPath(Outline outline, Path path)
	{
		outline.setConvexPath(path);
	}
}
