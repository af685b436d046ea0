/*
 * A ListView that makes two lookups tolerant of bad input: getPositionForView returns
 * INVALID_POSITION when ListView throws, and getChildAt returns null for an index outside 0 to
 * getChildCount() - 1. Its other overrides delegate straight to ListView. It also holds a
 * preventChildLayout flag behind a getter and setter.
 */
package se.syletor.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ShoppingListView extends ListView {

    public ShoppingListView(Context context) {
        super(context);
    }
    
    public ShoppingListView(Context context, AttributeSet attrs) {
        // Passes android.R.style.Widget_AbsListView as the default style to the three-argument
        // constructor.
        this(context, attrs, android.R.style.Widget_AbsListView);
    }
    
    public ShoppingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public int getPositionForView(View view) {
        // Starting at INVALID_POSITION (-1) means any exception from the superclass yields -1
        // instead of propagating to the caller.
        int listViewPosition = INVALID_POSITION;
        try {
            listViewPosition = super.getPositionForView(view);
        } catch (Exception ex) {
            // exception ignored, -1 is returned
        }
        return listViewPosition;
    }
    
    
    public View getChildAt (int index){
        // With 5 children, index 5 or -1 returns null here and never reaches the superclass.
        if (index < 0 || index >= getChildCount())
            return null; 
        return super.getChildAt(index);    
    }
    
    
    public void invalidate() {
        super.invalidate();
    } 

    
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        
    }
    
    /**
     * Only read and written through the two accessors below in this class.
     */
    private boolean mPreventChildLayout;
    
    public boolean isPreventChildLayout() {
        return mPreventChildLayout;
    }

    public void setPreventChildLayout(boolean preventChildLayout) {
        this.mPreventChildLayout = preventChildLayout;
    }

	@Override
    public void requestLayout() {
        super.requestLayout();
    }
    
    @Override
    public void onGlobalLayout() {
        super.onGlobalLayout();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    
    @Override
    public void invalidateViews() {
        super.invalidateViews();
    }
    
}
