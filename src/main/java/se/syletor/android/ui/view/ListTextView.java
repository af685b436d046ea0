/*
 * A RelativeLayout whose two-argument constructor applies the platform text view style, and whose
 * setHeight writes straight into its current layout params.
 */
package se.syletor.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ListTextView extends RelativeLayout {
    
    public ListTextView(Context context) {
        super(context);

    }
    
    public ListTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);

    }

    public void setHeight(int height) {
        // getLayoutParams returns null until params have been set, for example by inflation into a
        // parent, so call this only after that.
        getLayoutParams().height = height;
    }

}
