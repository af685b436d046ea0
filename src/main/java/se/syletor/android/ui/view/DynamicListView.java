/*
 * Drag state lives in mMobilePosition: a long press sets it, each move onto another row moves the
 * data and follows the row, and lifting or cancelling clears it. While it is set, touch events
 * bypass ListView, so the list neither scrolls nor clicks. setCategoryList must be given the list
 * the adapter displays, and the adapter must be a BaseAdapter.
 */
package se.syletor.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import se.syletor.android.application.dto.CategoryMapItem;

/**
 * A ListView whose rows are reordered by dragging: a long press picks a row up, and moving over
 * another row moves it there. The list handed to setCategoryList is reordered with it, and the
 * items keep the sorting indexes of their new places.
 */
public class DynamicListView extends ListView {

	private ArrayList<CategoryMapItem> mCategoryList;
	/**
	 * INVALID_POSITION means no row is being dragged.
	 */
	private int mMobilePosition = INVALID_POSITION;

	public DynamicListView(Context context) {
		super(context);
		init();
	}

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mMobilePosition = position;
				// Checking the row marks it as the one being moved; returning true stops a normal
				// click from following the long press.
				setItemChecked(position, true);
				return true;
			}
		});
	}

	public void setCategoryList(ArrayList<CategoryMapItem> categoryList) {
		mCategoryList = categoryList;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMobilePosition == INVALID_POSITION) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			// Points off any row, and the row already held, are ignored, so small moves within a
			// row do nothing.
			if (position != INVALID_POSITION && position != mMobilePosition) {
				moveElement(mMobilePosition, position);
				mMobilePosition = position;
				setItemChecked(position, true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMobilePosition = INVALID_POSITION;
			break;
		}
		return true;
	}

	/**
	 * The sorting indexes stay in their places while the items move past them.
	 */
	private void moveElement(int from, int to) {
		// Example: items A, B and C with indexes 3, 5 and 7, moved from 0 to 2, become B, C and A
		// with indexes 3, 5 and 7, so B now sorts first.
		int[] sortingIndexes = new int[mCategoryList.size()];
		for (int i = 0; i < sortingIndexes.length; i++) {
			sortingIndexes[i] = mCategoryList.get(i).getSortingIndex();
		}
		mCategoryList.add(to, mCategoryList.remove(from));
		for (int i = 0; i < sortingIndexes.length; i++) {
			mCategoryList.get(i).setSortingIndex(sortingIndexes[i]);
		}
		((BaseAdapter) getAdapter()).notifyDataSetChanged();
	}
}
