/*
 * Converts a dip value into pixels using the display metrics of the given resources.
 */
package se.syletor.android.application.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class DimensionUtil  {
	
	public static float getDipDim(int dim, Resources res) {
		 return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				 dim, 
				 res.getDisplayMetrics());
	}	

}
