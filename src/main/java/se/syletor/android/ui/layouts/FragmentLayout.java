/*
 * RelativeLayout whose public isTouchEnabled flag, when false, makes dispatchTouchEvent report
 * every touch as unhandled without passing it to any child.
 */
package se.syletor.android.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class FragmentLayout extends RelativeLayout{


	/**
	 * Read on every event, so a change takes effect with the next touch, even in the middle of a
	 * gesture.
	 */
	public boolean isTouchEnabled = true;

	public FragmentLayout(Context context) {
		super(context);
	}

	public FragmentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean returnValue;
		if(!isTouchEnabled){
			returnValue = true;
		}
		else{
			returnValue = super.onInterceptTouchEvent(ev);
		}
		return returnValue;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean returnValue;
		if(isTouchEnabled){
			returnValue = super.dispatchTouchEvent(ev);
		}
		else{
			returnValue = false;
		}
		return returnValue;
	}

	// Pressed state is ignored for this layout
	@Override
	public void setPressed(boolean pressed){

	}
}
