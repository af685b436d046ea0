/*
 * Orders list items by a rank and then by name. With a map, the rank is the position mapped from
 * each item's category; without one, it is the category number itself. Equal ranks fall back to
 * String.compareTo on the item names.
 */
package se.syletor.android.application.impl;

import java.util.Comparator;
import java.util.HashMap;

import se.syletor.android.domain.model.ListItem;

public class ListItemIdComparator implements Comparator<ListItem> {

	HashMap<Integer, Integer> mSortMapIndex;
	
	public ListItemIdComparator(HashMap<Integer, Integer> sortMapIndex) {
		mSortMapIndex = sortMapIndex;
	}
	
	public ListItemIdComparator() {}
	
	@Override
	public int compare(ListItem item1, ListItem item2) {
		
		int item1Idx = 0;
		int item2Idx = 0;
		int itemCompare = 0;
		
		if (mSortMapIndex != null) {
			try {
				item1Idx = mSortMapIndex.get(item1.getItemCategory()).intValue();
				item2Idx = mSortMapIndex.get(item2.getItemCategory()).intValue();
				
				if (item1Idx == item2Idx) {
					itemCompare = item1.getItemName().compareTo(item2.getItemName());
				} else {
					// Example: ranks 4 and 1 give 3, so item1 sorts after item2.
					itemCompare = item1Idx - item2Idx;
				}
				
			//A category was not found in the map, so the items are treated as equal
			} catch (Exception e) {
			}
		} else {
			item1Idx = item1.getItemCategory();
			item2Idx = item2.getItemCategory();
			
			if (item1Idx == item2Idx) {
				itemCompare = item1.getItemName().compareTo(item2.getItemName());
			} else {
				itemCompare = item1Idx - item2Idx;
			}
		}
		
		return itemCompare;
		
	}
}
