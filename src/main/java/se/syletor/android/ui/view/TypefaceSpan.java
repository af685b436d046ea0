/*
 * Loads a font asset once per name into a process-wide cache of up to 12 entries. It applies the
 * font both when text is measured and when it is drawn, so widths and glyphs agree.
 */
package se.syletor.android.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A span that draws its text in a typeface from the app's assets.
 */
public class TypefaceSpan extends MetricAffectingSpan {

	// Holds cached typefaces so we don't need to create a new one from assets each time.
	private static LruCache<String, Typeface> sTypefaceCache =
			new LruCache<String, Typeface>(12);

	private Typeface mTypeface;

	public TypefaceSpan(Context context, String typefaceName) {
		// A cache miss, including a name evicted from the cache, loads the asset again through the
		// application context.
		mTypeface = sTypefaceCache.get(typefaceName);
		if (mTypeface == null) {
			mTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), typefaceName);
			sTypefaceCache.put(typefaceName, mTypeface);
		}
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(mTypeface);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setTypeface(mTypeface);
	}
}
