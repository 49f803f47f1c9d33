/*
 * Wraps single platform calls introduced in API level 26 as static methods, so callers can reach
 * them behind one class.
 */
package tasks;

import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

public abstract class Api26Impl
{
	public static void setInstallReason(PackageInstaller.SessionParams params) {
		// Marks the install session as started by the user.
		params.setInstallReason(PackageManager.INSTALL_REASON_USER);
	}

	public static void setImportantForAutofill(TextInputLayout layout)
	{
		layout.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
	}

    public static void setFontVariationSettings(TextPaint paint, String settings)
	{
        paint.setFontVariationSettings(settings);
	}

	/**
	 * Removes the rectangle from the current clip, so later drawing inside it is suppressed until
	 * the clip is restored.
	 */
	public static void clipOutRect(Canvas canvas, RectF rect)
	{
		canvas.clipOutRect(rect);
	}

	/**
	 * A plain field write; nothing is notified or applied to resources by it.
	 */
	public static void setColorMode(Configuration configuration, int colorMode)
	{
		configuration.colorMode=colorMode;
	}
}
