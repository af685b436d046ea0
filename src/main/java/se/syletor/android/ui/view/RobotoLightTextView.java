/*
 * A TextView that replaces its typeface with one of the light font assets named in AppApplication.
 * It picks the italic variant when the typeface already set by the superclass constructor, for
 * example from XML style attributes, is italic, and the regular variant otherwise. Loaded
 * typefaces go into a cache shared across instances, so each asset is read at most once while it
 * stays cached.
 */
package se.syletor.android.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.widget.TextView;

import se.syletor.android.application.AppApplication;

public class RobotoLightTextView extends TextView {
	
	// Holds cached typefaces so we don't need to create a new one from assets each time.
    private static LruCache<String, Typeface> sTypefaceCache =
         new LruCache<String, Typeface>(12);

	public RobotoLightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createFont();
	}

	public RobotoLightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createFont();
	}

	public RobotoLightTextView(Context context) {
		super(context);
		createFont();
	}

	public void createFont() {
		
		// Skip custom font loading in the layout editor
		if (isInEditMode()){
			// Returning before any asset access leaves the layout editor with the default
			// typeface.
			return;
		}
		Typeface typeface = null;
		// The check relies on running after super(), since that is when style attributes have set
		// the starting typeface. A null typeface, as with the one-argument constructor, falls
		// through to the regular light font.
		if ((this.getTypeface() != null) && this.getTypeface().isItalic())
        {
			typeface = sTypefaceCache.get(AppApplication.LIGHT_FONT_ITALIC);
			if (typeface == null)
			{
				typeface = Typeface.createFromAsset(getContext().getAssets(), AppApplication.LIGHT_FONT_ITALIC);
				sTypefaceCache.put(AppApplication.LIGHT_FONT_ITALIC, typeface);
			}
        }
        else
        {
        	typeface = sTypefaceCache.get(AppApplication.LIGHT_FONT);
            if (typeface == null)
            {
                typeface = Typeface.createFromAsset(getContext().getAssets(), AppApplication.LIGHT_FONT);
                sTypefaceCache.put(AppApplication.LIGHT_FONT, typeface);
            }
        }
		
		setTypeface(typeface);
	}
}
