/*
 * Shows a shared list's name, its users, and when and by whom it was last changed, and lets the
 * user rename it. onCreate loads the subscription by the local id passed as the long extra listId,
 * then fills the views, showing the current user's nick as the localized 'you' string throughout.
 * The Ok button writes the edited name back onto the same subscription object, sets its update
 * sync flag and saves it through the list facade before closing; if no subscription was found it
 * only closes.
 */
package se.syletor.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import se.syletor.android.R;
import se.syletor.android.application.AppApplication;
import se.syletor.android.application.DateRepresentationUtil;
import se.syletor.android.application.facade.ListFacade;
import se.syletor.android.domain.model.Subscription;
import se.syletor.android.domain.model.UserSharedPreferences;
import se.syletor.android.ui.view.adapter.CategorySpinnerAdapter;

/**
 * This activity allows the user to edit shared shopping lists info, 
 * which in turn is linked to a shopping list on the server
 */
public class EditShoppingListActivity extends Activity{
	
    private long mListId, mCurrentListId, mLocalListId;
    private Subscription mSubscription;
    private ListFacade mListFacade;
    
    //UI elems
    private Button mAcceptChangesButton, mRemoveButton, mCancelButton, mOkButton;
    private TextView mTitleView;
    private TextView mListNameEditTextView;
    private CategorySpinnerAdapter mCategoriesSpinnerAdapter;
    private TextView mLastEditByUserTxt, mLastEditTimeTxt;
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListId = getIntent().getLongExtra("listId", -1);
        if(mListId == -1){
        	//Something went wrong. Go back
        	Toast.makeText(this, "Something went horribly wrong!", Toast.LENGTH_SHORT).show();
        	finish();
        }
        
        //Read from preferences
		UserSharedPreferences prefs = AppApplication.getPrefs();
		mCurrentListId = prefs.getCurrentServerListId();
		mLocalListId = prefs.getCurrentLocalListId();
		String currentUserNick = prefs.getUserNick();
		
		//Get facade
		mListFacade = AppApplication.getListFacade();
		// The subscription may be null here; the view setup and the Ok handler both check for that
		// before using it.
		mSubscription = mListFacade.findSubscriptionByLocalSubscriptionId(mListId);

        setContentView(R.layout.content_edit_shoppinglist);
        
        //Get UI references
        mTitleView = 	(TextView) 		findViewById(R.id.addListItemTitle);
        mLastEditByUserTxt = 			(TextView)					findViewById(R.id.last_edit_by_user);
        mLastEditTimeTxt = 			    (TextView)				    findViewById(R.id.last_edit_time);
        mListNameEditTextView = 				(TextView)				    findViewById(R.id.listNameEditText);
        mOkButton = 			    	    (Button) 		findViewById(R.id.okButton);
        
        if(mSubscription != null){
        	//Set list name
        	mTitleView.setText(mSubscription.getListName());
        	mListNameEditTextView.setText(mSubscription.getListName());
        	//See who's reading
        	String subUserNicksString = "";
        	// Nicks are joined with ', ' after every entry but the last, because i is counted up
        	// before it is compared with the size; for nicks x, y with y as the current user the
        	// text reads 'x, ' followed by the 'you' string.
        	ArrayList<String> nicks = mSubscription.getShoppingListUserNicks();
        	if(nicks != null){
        		int i = 0;
        		
        		for(String nick : nicks){
        			if(nick.equals(currentUserNick)){
        				subUserNicksString += getResources().getString(R.string.edit_list_you_string);
        			}else{
        				subUserNicksString += nick;
        			}
        			i++;
        			if(i < nicks.size()){
        				//We have more that one user, add comma..
        				subUserNicksString += ", ";
        			}
        		}
        	}
        	
        	//Show the users of the list
        	mLastEditByUserTxt.setText(subUserNicksString);
        			
        	String lastChangeNick = mSubscription.getShoppingListLastModifiedUser();
    		// A missing last modifier is shown as 'you' as well.
    		if(lastChangeNick == null || lastChangeNick.equals(currentUserNick)){
    			lastChangeNick = getResources().getString(R.string.edit_list_you_string);
    		}
        	//Last user and time modified
    		if(mSubscription.getShoppingListLastModifiedDate() != null){
	        	String lastModString = DateRepresentationUtil.getRelativeToNowString(mSubscription.getShoppingListLastModifiedDate());
	        	mLastEditTimeTxt.setText(lastModString + " " + getResources().getString(R.string.edit_list_by_string) + " " 
	        			+ lastChangeNick);
    		}else{
    			mLastEditTimeTxt.setText("-");
    		}
        }
    	
    	//Ok button
		mOkButton.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			
    			if (mSubscription != null) {
    				mSubscription.setListName(mListNameEditTextView.getText().toString());
    				// The update sync flag is set to 1 whenever Ok is pressed, even if the name
    				// was not changed.
    				mSubscription.setUpdateServerSyncFlag(1);
    				mListFacade.subscriptionUpdate(mSubscription);
    			}
    			
    			finish();
    		}
		});
    }
    
    private void updateShoppingList(String itemName, int catId){
    }
}
