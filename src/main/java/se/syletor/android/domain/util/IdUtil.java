/*
 * Picks a random local id from 0 to 999 that no other item in the same local list uses, then
 * stores it on the item and returns it. It loads the list's items through ListFacade.
 */
package se.syletor.android.domain.util;

import java.util.List;

import se.syletor.android.application.AppApplication;
import se.syletor.android.application.facade.ListFacade;
import se.syletor.android.domain.model.ListItem;

public class IdUtil {
	
	public IdUtil(){	
	}
	
	 /**
	   * Generates a new id for the ListItem.
	   *
	   * @param listItem ListItem to create the id for.
	   * 
	   * @return the generated id
	   */	
	public static int generateLocalListItemId(ListItem listItem){
		ListFacade listFacade = AppApplication.getListFacade();	
		List<ListItem>listItems = listFacade.findListItemByLocalShoppingListId(listItem.getLocalListId());
		int[]ids = new int[listItems.size()];
		int i = 0;
		for(ListItem li: listItems){
			ids[i++]= li.getLocalListItemId();
		}
		// Math.random() is in [0, 1), so 0.4567 * 1000 becomes 456 after the int cast.
		int newId = (int) (Math.random()*1000);
		while(idExists(ids, newId)){
			newId = (int) (Math.random()*1000);
		}
		listItem.setLocalListItemId(newId);
		return newId;
	}
	
	/**
	 * A linear scan; an empty array returns false.
	 */
	public static boolean idExists(int[]ids, int newId){
		boolean idExists = false;
		for (int id: ids){
			if(id == newId){
				idExists = true;
				break;
			}
		}
		return idExists;
	}

}
