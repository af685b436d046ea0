/*
 * Lets the user change the name, category and comment of one item on the current local list, or
 * mark it for removal. onCreate reads the item id from the intent and the current local list id
 * from preferences, then loads the item through the list facade. It fills an auto-complete field,
 * a category spinner and a comment field from that item, with suggestions and categories read from
 * the categories database. Picking a suggestion moves the spinner to that suggestion's category
 * through setSpinnerByCatId. The accept and remove buttons both change the same listItem field,
 * store it, call the server facade sync for its list and close the activity.
 */
package se.syletor.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import se.syletor.android.R;
import se.syletor.android.application.AppApplication;
import se.syletor.android.application.dto.AutoSuggestItem;
import se.syletor.android.application.dto.CategoryMapItem;
import se.syletor.android.application.facade.ListFacade;
import se.syletor.android.application.facade.ServerFacade;
import se.syletor.android.application.impl.LogUtil;
import se.syletor.android.domain.model.ListItem;
import se.syletor.android.domain.model.UserSharedPreferences;
import se.syletor.android.infrastructure.util.CategoriesDatabaseHelper;
import se.syletor.android.ui.view.adapter.AddListItemAutoCompleteAdapter;
import se.syletor.android.ui.view.adapter.CategorySpinnerAdapter;

/**
 * This activity allows the user to edit items on a
 * local shopping list, which in turn is linked to a 
 * shopping list on the server
 */
public class EditListItemActivity extends Activity{
	
    private ListItem listItem;
    private ArrayList<AutoSuggestItem> autoSuggestItems;
    /**
     * mItemId comes from the intent; mLocalListId, read from preferences, scopes the item lookup
     * and appears in the log lines.
     */
    private long mItemId, mCurrentListId, mLocalListId;
    private ListFacade listFacade;
     		
    //UI elems
    private Button mAcceptChangesButton, mRemoveButton, mCancelButton;
    private TextView mTitleView;
    private AutoCompleteTextView autoSuggestListItemTextView;
    private Spinner mCategorySelectSpinner;
    /**
     * Category entries shared by the spinner adapter and by setSpinnerByCatId, which searches them
     * by catInt.
     */
    private ArrayList<CategoryMapItem> categoryMapItems;
    private CategorySpinnerAdapter mCategoriesSpinnerAdapter;
    private TextView mLastEditByUserTxt;
    private EditText mComment;
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id must arrive as an int extra named itemId; -1 marks a missing extra, since
        // getIntExtra returns its default when the key is absent or holds another type.
        mItemId = getIntent().getIntExtra("itemId", -1);
        if(mItemId == -1){
        	//Something went wrong. Go back
        	Toast.makeText(this, "Something went horribly wrong!", Toast.LENGTH_SHORT).show();
        	finish();
        }
        
        //Read from preferences
		UserSharedPreferences prefs = AppApplication.getPrefs();
		mCurrentListId = prefs.getCurrentServerListId();
		mLocalListId = prefs.getCurrentLocalListId();
		
		listFacade = AppApplication.getListFacade();
		// The item is looked up by its id within the local list currently selected in preferences,
		// so the same id under another list is not found here.
		listItem = listFacade.findListItemByLocalParentIdAndItemId(mItemId, mLocalListId);
		
		if(listItem == null){
			//Something went wrong. Go back
        	Toast.makeText(this, "Item not found. Edit not possible.", Toast.LENGTH_SHORT).show();
        	finish();
		}

        setContentView(R.layout.content_edit_list_item);
        
        //Get UI references
        mTitleView = 	(TextView) 		findViewById(R.id.addListItemTitle);
        autoSuggestListItemTextView = 	(AutoCompleteTextView)findViewById(R.id.addListItemEditText);
        mAcceptChangesButton = 		    (Button) 		findViewById(R.id.acceptChangesButton);
        mCancelButton = 			   	(Button) 		findViewById(R.id.cancelButton);
        mRemoveButton = 			   	(Button) 		findViewById(R.id.removeItemButton);
        mTitleView.setText(mTitleView.getText());

		//Get UI reference
        mCategorySelectSpinner =  		(Spinner)  					findViewById(R.id.category_spinner);
        mLastEditByUserTxt = 			(TextView)					findViewById(R.id.last_edit_by_user);
        mComment = 			    	    (EditText)				    findViewById(R.id.comment);
        
        //Read autoSuggest and category map from db
        CategoriesDatabaseHelper cdh = AppApplication.getCategoriesDbHelper();
        //autoSuggest
    	autoSuggestItems = cdh.findAutoSuggestItems();
    	//categories
    	categoryMapItems = cdh.findCategoryMapping();
    	
    	AddListItemAutoCompleteAdapter itemAutoSuggestAdapter = new AddListItemAutoCompleteAdapter(this, R.layout.drop_down_autosuggest, autoSuggestItems);
    	autoSuggestListItemTextView.setAdapter(itemAutoSuggestAdapter);
    	
        //category spinner drop down elements
		mCategoriesSpinnerAdapter = new CategorySpinnerAdapter(this, android.R.layout.simple_spinner_item, categoryMapItems);
    	mCategorySelectSpinner.setAdapter(mCategoriesSpinnerAdapter);
        
    	//Textview to edit
		if (listItem != null){
			autoSuggestListItemTextView.setText(listItem.getItemName());
			mComment.setText(listItem.getItemComment());
		}else{
			autoSuggestListItemTextView.setText("nooothing");
		}
    	
    	//Get category from listItem and update accodringly
		try{
	    	int itemCatIndex = listItem.getItemCategory();
	    	setSpinnerByCatId(itemCatIndex);
		}catch(Exception e){
			Log.e(""+getPackageName(),""+ e.getMessage());
		}
    	
		//Get user from list item
		String lastModifiedUser = getResources().getString(R.string.edit_list_you_string);
		try{
			if(listItem.getLastModifiedUserId() != null && 
					!listItem.getLastModifiedUserId().equals("") &&
							!listItem.getLastModifiedUserId().equals(prefs.getEmail())){
				lastModifiedUser = listItem.getLastModifiedUserId();
			}
		}catch(Exception e){
			Log.e(""+getPackageName(),""+ e.getMessage());
		}
		mLastEditByUserTxt.setText(lastModifiedUser);

		//AutoCompleteTextView on click listener to change category
		autoSuggestListItemTextView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try{
					//Get the underlying objects for the text view
		    		AutoSuggestItem asi = (AutoSuggestItem) view.getTag();
		    		int itemCatIndex = asi.getItemCatInt();
		    		setSpinnerByCatId(itemCatIndex);
		    		// Hide software keyboard
	        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        		imm.hideSoftInputFromWindow(autoSuggestListItemTextView.getWindowToken(), 0);
	        		//Try to set focus somewhere else
	        		findViewById(R.id.hiddenFocus).requestFocus();
	        		
				}catch(Exception e){
					Log.e(getClass().toString(),e.getMessage());
				}
				
			}
		});
    	
    	//Change button
		mAcceptChangesButton.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			// The category comes from the spinner's current selection, which may have been set
    			// from the item, from a suggestion or by hand.
    			CategoryMapItem categoryMapItem = (CategoryMapItem)mCategorySelectSpinner.getSelectedItem(); 
    			int category = categoryMapItem.getCatInt();
    			String itemName = autoSuggestListItemTextView.getText().toString();
    			String comments = mComment.getText().toString();
    			// Only store items with a name
        		if(itemName.length() > 0){
        			// With an empty name the click does nothing and the activity stays open;
        			// otherwise the save and sync run before finish().
        			updateListItem(itemName, category, comments);
        			finish();
        		}  			
    		}
		});
		
		//Remove item
		mRemoveButton.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			// Removal does not delete anything here; removeListItem marks and stores the item,
    			// then the activity closes.
    			removeListItem();
    			finish();
    		}
		});
		
		//Cancel
		mCancelButton.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			finish();
    		}
		});
    	
        //Hide virtual keyboard on return/done
    	autoSuggestListItemTextView.setOnEditorActionListener(new TextView.OnEditorActionListener(){
    		@Override
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  			
    			// IME_NULL covers the Enter key and IME_ACTION_DONE the keyboard's done action;
    			// for both the keyboard is hidden and focus moved away.
    			if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE){
    				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            		imm.hideSoftInputFromWindow(autoSuggestListItemTextView.getWindowToken(), 0);
            		findViewById(R.id.hiddenFocus).requestFocus();
    		    }
    		    // Returning false leaves the event unconsumed, so the view's default handling
    		    // still runs.
    		    return false;
    		}
   		});
    }
    
    /**
     * Finds the adapter position of the category whose catInt equals catId and selects it with
     * animation. The loop has no break, so if several entries share the id the last one wins; if
     * none matches, the selection is left as it was. For example, with catInts 1, 3, 5 in adapter
     * order and catId 3, position 1 is selected.
     */
    private void setSpinnerByCatId(int catId){

		//Set spinner to listItem
        if (mCategorySelectSpinner != null) {

    		int catItemNoInArray = -1;
    		for(CategoryMapItem cmi : categoryMapItems){
    			if(catId == cmi.getCatInt()){
    				catItemNoInArray = mCategoriesSpinnerAdapter.getPosition(cmi);
    			}
    		}
    		
    		if(catItemNoInArray != -1){
        		//Update the spinner according to auto suggest
    			mCategorySelectSpinner.setSelection(catItemNoInArray, true);
        	}
        }
    }
    
    /**
     * Marks the item instead of deleting it: the date is set to now and the remove sync flag to 1,
     * the item is stored through the list facade, and then ServerFacade.syncListItemsUpOnlyAndPush
     * is called with the item's own local list id.
     */
    private void removeListItem(){

    	//Mark list item for removal
    	listItem.setDate(Calendar.getInstance().getTime());
    	listItem.setRemoveServerSyncFlag(1);
    	
    	//Store in DB
    	listFacade = AppApplication.getListFacade();
    	listFacade.listItemStore(listItem);
    	
    	//Sync
		ServerFacade.syncListItemsUpOnlyAndPush(listItem.getLocalListId());
		
		LogUtil.d(this.getClass(),"Remove ListItem in DB to the list: " + mLocalListId +" name: " + listItem.getItemName());
    }
    
    /**
     * Writes the edited name, category and comment onto the loaded item, records the email from
     * preferences as last modifier with the current time, sets the update sync flag to 1, stores
     * it and calls the same sync as removal. It relies on listItem having been loaded in onCreate.
     */
    private void updateListItem(String itemName, int catId, String comments){
    	   	
    	listItem.setItemName(itemName);
    	listItem.setItemCategory(catId);
    	listItem.setItemComment(comments);
    	listItem.setLastModifiedUserId(AppApplication.getPrefs().getEmail());
    	listItem.setDate(Calendar.getInstance().getTime());
    	listItem.setUpdateServerSyncFlag(1);
    	
    	//Store in DB
    	listFacade = AppApplication.getListFacade();
    	listFacade.listItemStore(listItem);
    	
    	//Sync
		ServerFacade.syncListItemsUpOnlyAndPush(listItem.getLocalListId());
		
		LogUtil.d(this.getClass(),"Updated ListItem in DB to the list: " + mLocalListId +" name: " + listItem.getItemName());
    }
}
