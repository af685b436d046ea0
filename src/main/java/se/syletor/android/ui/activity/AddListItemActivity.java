/*
 * Builds a form from the categories helper: the name field suggests stored item names, the spinner
 * lists categories, and picking a suggestion moves the spinner to that item's category. The add
 * button stores the item in the current list through the list facade, starts an upward sync for
 * that list and clears the form for the next item. Only the close button ends the screen.
 */
package se.syletor.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import se.syletor.android.R;
import se.syletor.android.application.AppApplication;
import se.syletor.android.application.dto.AutoSuggestItem;
import se.syletor.android.application.dto.CategoryMapItem;
import se.syletor.android.application.facade.ServerFacade;
import se.syletor.android.domain.model.ListItem;
import se.syletor.android.infrastructure.util.CategoriesDatabaseHelper;
import se.syletor.android.ui.view.adapter.AddListItemAutoCompleteAdapter;
import se.syletor.android.ui.view.adapter.CategorySpinnerAdapter;

/**
 * Adds items with name, category and comment to the current list, as the add-item pane does.
 */
public class AddListItemActivity extends Activity {

	private AutoCompleteTextView mItemNameText;
	private Spinner mCategorySpinner;
	private EditText mComment;
	/**
	 * Handed to the spinner adapter and searched by the suggestion listener to turn a category
	 * code into a spinner position.
	 */
	private ArrayList<CategoryMapItem> mCategoryMapItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_add_list_item);

		mItemNameText = (AutoCompleteTextView) findViewById(R.id.addListItemEditText);
		mCategorySpinner = (Spinner) findViewById(R.id.category_spinner);
		mComment = (EditText) findViewById(R.id.comment);

		CategoriesDatabaseHelper categoriesDatabaseHelper = AppApplication.getCategoriesDbHelper();
		ArrayList<AutoSuggestItem> autoSuggestItems = categoriesDatabaseHelper.findAutoSuggestItems();
		mCategoryMapItems = categoriesDatabaseHelper.findCategoryMapping();

		mItemNameText.setAdapter(new AddListItemAutoCompleteAdapter(this, R.layout.drop_down_autosuggest, autoSuggestItems));
		mCategorySpinner.setAdapter(new CategorySpinnerAdapter(this, android.R.layout.simple_spinner_item, mCategoryMapItems));

		// Picking a suggestion also selects the category it was saved with.
		mItemNameText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on the drop-down row's tag being its AutoSuggestItem. Example: a
				// suggestion with code 7, and categories whose codes at indexes 0 to 3 are 2, 5, 9
				// and 7, selects index 3. The loop has no break, so if two rows share a code the
				// later one wins, and with no match the spinner stays where it was.
				int itemCatIndex = ((AutoSuggestItem) view.getTag()).getItemCatInt();
				for (int i = 0; i < mCategoryMapItems.size(); i++) {
					if (mCategoryMapItems.get(i).getCatInt() == itemCatIndex) {
						mCategorySpinner.setSelection(i);
					}
				}
			}
		});

		findViewById(R.id.addListItemButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String itemName = mItemNameText.getText().toString();
				// An empty name adds nothing and leaves the form as typed.
				if (itemName.isEmpty()) {
					return;
				}
				int category = ((CategoryMapItem) mCategorySpinner.getSelectedItem()).getCatInt();
				ListItem listItem = AppApplication.getListFacade().createListItem(itemName, category, mComment.getText().toString());
				ServerFacade.syncListItemsUpOnlyAndPush(listItem.getLocalListId());
				mItemNameText.setText("");
				mComment.getText().clear();
			}
		});

		findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
