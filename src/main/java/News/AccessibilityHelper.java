/*
 * Marks a node so accessibility traversal reaches it after the given view.
 */
package News;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class AccessibilityHelper {

	public static void setTraversalAfter(View view, AccessibilityNodeInfo node) {
		node.setTraversalAfter(view);
	}
}
