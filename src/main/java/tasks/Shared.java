/*
 * Holds state shared between tasks: an activity and dialog reference, a single-thread executor
 * that runs submitted jobs one at a time, a main-thread handler, and a helper that turns
 * percent-marked text into bold spans.
 */
package tasks;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.nh.aex.MainActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.appcompat.app.AlertDialog;

public abstract class Shared
{
	public static MainActivity activity;

	public static final ExecutorService executor = Executors.newSingleThreadExecutor();

	/** Handler bound to the main thread.*/
	public static final Handler handler = new Handler(Looper.getMainLooper());

	public static AlertDialog dialog;

	/** Makes each {@code %text%} bold and drops the percent signs around it.*/
	public static SpannableStringBuilder formatBold(String text)
	{
		SpannableStringBuilder builder=new SpannableStringBuilder();
		builder.append(text);
		// The lazy match takes the shortest %...% holding at least one character, so %% alone is
		// left untouched.
		Matcher matcher=Pattern.compile("%.+?%").matcher(text);
		int removed=0;
		while(matcher.find())
		{
			// For "a %b% c" the match spans 2 to 5: index 2 is deleted, then index 3, now the
			// closing percent, leaving "a b c" with b bold; removed grows by two because match
			// positions refer to the unedited text.
			builder.delete(matcher.start() - removed, matcher.start() + 1 - removed);
			builder.delete(matcher.end() - 2 - removed, matcher.end() - 1 - removed);
			builder.setSpan(new StyleSpan(Typeface.BOLD), matcher.start() - removed, matcher.end() - 2 - removed, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			removed+=2;
		}
		return builder;
	}
}
