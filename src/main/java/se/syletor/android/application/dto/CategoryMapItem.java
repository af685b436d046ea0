/*
 * Describes one category row that the spinner and the reorderable category list show; the fields
 * are plain state with no checks, so any code may set any value.
 */
package se.syletor.android.application.dto;

/**
 * A category as shown to the user: its name, its code, the code of its icon and its place in
 * the sorting.
 */
public class CategoryMapItem {

	private int id;
	private String catName;
	/**
	 * The code stored on list items and suggestions; AddListItemActivity matches on it, not on the
	 * row position.
	 */
	private int catInt;
	private int drawableInt;
	/**
	 * DynamicListView keeps these values tied to list positions, so after a drag the item now
	 * first carries the index the first item had.
	 */
	private int sortingIndex;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public int getCatInt() {
		return catInt;
	}

	public void setCatInt(int catInt) {
		this.catInt = catInt;
	}

	public int getDrawableInt() {
		return drawableInt;
	}

	public void setDrawableInt(int drawableInt) {
		this.drawableInt = drawableInt;
	}

	public int getSortingIndex() {
		return sortingIndex;
	}

	public void setSortingIndex(int sortingIndex) {
		this.sortingIndex = sortingIndex;
	}
}
