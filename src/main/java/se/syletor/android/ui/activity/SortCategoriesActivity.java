/*
 * Lets the user reorder category mappings by dragging in a DynamicListView. The list of
 * CategoryMapItem objects is loaded from the categories database helper and shared by the adapter
 * and the list view. On back or up navigation, every item is written back to the database.
 */
package se.syletor.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;

import se.syletor.android.R;
import se.syletor.android.application.AppApplication;
import se.syletor.android.application.dto.CategoryMapItem;
import se.syletor.android.infrastructure.util.CategoriesDatabaseHelper;
import se.syletor.android.ui.view.DynamicListView;
import se.syletor.android.ui.view.adapter.StableArrayAdapter;

public class SortCategoriesActivity extends Activity {

    private ArrayList<CategoryMapItem> mCategoryMapItems;
    
    private CategoriesDatabaseHelper mCategoriesDatabaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_categories);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
        mCategoriesDatabaseHelper = AppApplication.getCategoriesDbHelper();
        
        // The same list instance goes to both the list view and the adapter, so reordering updates
        // the objects that saveSorting later writes.
        mCategoryMapItems = mCategoriesDatabaseHelper.findCategoryMapping();
      
        final StableArrayAdapter adapter = new StableArrayAdapter(this, R.layout.text_view, mCategoryMapItems);

        final DynamicListView lv = (DynamicListView) findViewById(R.id.listview);
        
        lv.setCategoryList(mCategoryMapItems);
        lv.setAdapter(adapter);
        
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);        	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
                        // Saving runs before navigating up, because navigation ends this activity.
                        saveSorting();
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Sorting is saved before the default back handling finishes the activity. Leaving by any
		// other route does not save.
		saveSorting();
		super.onBackPressed();
	}
	
	/**
	 * Each item is written by its own update call, so every mapping is rewritten even if nothing
	 * moved.
	 */
	private void saveSorting() {
        	for(CategoryMapItem item : mCategoryMapItems){
			mCategoriesDatabaseHelper.updateCategoryMapping(item);
        	}
	}
	
}
