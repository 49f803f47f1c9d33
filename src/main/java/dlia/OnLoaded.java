package dlia;

/**
 * Single-method callback that takes the loaded result.
 */
public interface OnLoaded {
	void onLoaded(androidx.emoji2.text.novyi_2 result);
}
