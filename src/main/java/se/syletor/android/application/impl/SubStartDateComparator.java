package se.syletor.android.application.impl;

import java.util.Comparator;

import se.syletor.android.domain.model.Subscription;

/*
 * Use this comparator to sort subscriptions of the list, based on their
 * subscription start date, latest first.
 */
public class SubStartDateComparator implements Comparator<Subscription>{

	@Override
	public int compare(Subscription sub1, Subscription sub2) {
		
		int compare = 0;
		
		// A null subscription or null start date compares equal to everything.
		if (!(sub1 == null || sub2 == null)) {
			
			if (!(sub1.getSubscriptionStartDate() == null || sub2.getSubscriptionStartDate() == null)) {
	     
		        // For example, start dates of 1000 and 2000 ms give 1000, so the later sub2 sorts
		        // first.
		        long compareLong = sub2.getSubscriptionStartDate().getTime()-sub1.getSubscriptionStartDate().getTime();
		        
		        if (compareLong > 0) {
		        	compare = 1;
		        }
		        else if(compareLong < 0){
		        	compare = -1;
		        }
		        else {
		        	compare = 0;
		        }
		    }
		}
		
		
		return compare; //switched around for sub1 - so the latest start date comes first
	}


	
}
