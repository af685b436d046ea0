/*
 * Holds one suggestion row for the item-name field; AddListItemActivity reads its itemCatInt to
 * select the matching category in the spinner.
 */
package se.syletor.android.application.dto;

/**
 * An item name suggested when adding a list item, with its category.
 */
public class AutoSuggestItem {

	private int id;
	private String itemName;
	/**
	 * Category code, compared with CategoryMapItem.getCatInt.
	 */
	private int itemCatInt;

	public void setId(int id) {
		this.id = id;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getItemCatInt() {
		return itemCatInt;
	}

	public void setItemCatInt(int itemCatInt) {
		this.itemCatInt = itemCatInt;
	}
}
