/*
 * A TextView that always draws its text in the font asset named by AppApplication.SECOND_FONT.
 * Every constructor ends by calling createFont, which loads the typeface from assets once and then
 * reuses it from a cache shared by all instances.
 */
package se.syletor.android.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.widget.TextView;

import se.syletor.android.application.AppApplication;

public class HandwritingTextView extends TextView {

    /**
     * Static, so one loaded Typeface serves every instance of this view. Only the one key is ever
     * stored here, well under the 12-entry limit.
     */
    private static LruCache<String, Typeface> sTypefaceCache =
         new LruCache<String, Typeface>(12);

    private Typeface mTypeface;

    public HandwritingTextView(Context context) {
        super(context);
        createFont();
    }

    public HandwritingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createFont();
    }

    public HandwritingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createFont();
    }

    public void createFont() {

        mTypeface = sTypefaceCache.get(AppApplication.SECOND_FONT);
        // On a miss the asset is read and parsed, then cached so that later views skip that cost.
        if (mTypeface == null)
        {
            mTypeface = Typeface.createFromAsset(getContext().getAssets(), AppApplication.SECOND_FONT);
            sTypefaceCache.put(AppApplication.SECOND_FONT, mTypeface);
        }
        setTypeface(mTypeface);
    }

}
