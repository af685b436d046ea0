/*
 * Orders subscriptions by last modified date, oldest first, turning the millisecond difference
 * into -1, 0 or 1.
 */
package se.syletor.android.application.impl;

import java.util.Comparator;

import se.syletor.android.domain.model.Subscription;

/*
 * Use this comparator to sort subscriptions of the list, based on their
 * last modified date.
 */
public class SubDateComparator implements Comparator<Subscription>{

	@Override
	public int compare(Subscription sub1, Subscription sub2) {
		
		int compare = 0;
		
		// A null subscription or a null date on either side makes the pair compare as equal.
		if (!(sub1 == null || sub2 == null)) {
			
			if (!(sub1.getLastModifiedDate() == null || sub2.getLastModifiedDate() == null)) {
	     
		        // Keeping the difference in a long avoids narrowing it to int.
		        long compareLong = sub1.getLastModifiedDate().getTime()-sub2.getLastModifiedDate().getTime();
		        
		        if (compareLong > 0) {
		        	compare = 1;
		        }
		        else if (compareLong < 0){
		        	compare = -1;
		        }
		        else {
		        	compare = 0;
		        }
		    }
		}
		
		
		return compare;
	}


	
}
