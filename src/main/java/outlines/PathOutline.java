/*
 * Sets an Outline's shape from an arbitrary path via setPath.
 */
package outlines;

import android.graphics.Outline;
import android.graphics.Path;

public abstract class PathOutline
{
	public static void applyPath(Outline outline, Path path) {
		outline.setPath(path);
	}
}
