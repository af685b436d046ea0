/*
 * Settings screen for notifications, account state, category sorting and language choice. Views
 * and listeners are wired in onCreate. onResume restores the spinner from stored preferences and
 * calls refreshView, which shows either the logged-in or the logged-out block; a LOGIN_EVENT from
 * the model broadcast refreshes the same view. Every change is written back through
 * AppApplication's preference store.
 */
package se.syletor.android.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import se.syletor.android.R;
import se.syletor.android.application.AppApplication;
import se.syletor.android.application.broadcastmanaging.DataModelUpdateNotifier;
import se.syletor.android.application.facade.UserSharedPreferencesFacade;
import se.syletor.android.domain.model.UserSharedPreferences;
import se.syletor.android.infrastructure.util.CategoriesDatabaseHelper;

public class SettingsActivity extends ModelListeningActivity {

	private Button mLogOutButton;
	
	private Button mLogInButton;
	
	private Switch mNotificationsSwitch;
	
	private Button mSignUpButton;
	
	private View mIsLoggedInBlock;
	
	private View mIsLoggedOutBlock;
	
	private Button mSortCategoriesButton;
	
	private UserSharedPreferences mUserSharedPreferences;
	
	private UserSharedPreferencesFacade mUserSharedPreferencesFacade;
	
	private Activity mContext;
	
	private Spinner mSelectLangSpinner;
	
	private ArrayAdapter<CharSequence> langOptions;
	
	private String[] langCodes;

	/**
	 * Both this listener and the log-in and sign-up listeners pass isBoot=false, so the target
	 * screen knows it was opened from settings and not at startup.
	 */
	private final View.OnClickListener mOnSortCategoriesClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			        Intent intent = new Intent(mContext, SortCategoriesActivity.class );
				intent.putExtra("isBoot", false);
				startActivity(intent);
		}
 
	};
	
    private final View.OnClickListener mOnLogOutClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ApplicationLaunchActivity.setUserAsLoggedOut();
		}
 
	};

    private final View.OnClickListener mOnLogInClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				        Intent intent = new Intent(mContext, LoginActivity.class );
					intent.putExtra("isBoot", false);
					startActivity(intent);
			}
	 
		};

    private final View.OnClickListener mOnSignUpClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			        Intent intent = new Intent(mContext, SignUpActivity.class );
				intent.putExtra("isBoot", false);
				startActivity(intent);
		}
 
	};
	
    private final CompoundButton.OnCheckedChangeListener mNotificationOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			// Preferences are reloaded before the flag is set so that the store does not overwrite
			// values saved elsewhere since the last load. Calling setChecked in refreshView also
			// fires this listener when the state changes, so a refresh can trigger a store.
			mUserSharedPreferences = mUserSharedPreferencesFacade.find();
			mUserSharedPreferences.setSettingsShowNotifications(isChecked);
			mUserSharedPreferencesFacade.store(mUserSharedPreferences);
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setupActionBar();
		setContentView(R.layout.activity_settings);
		
		// The anonymous listeners need the activity as an Intent context, and inside them "this"
		// is the listener, not the activity.
		mContext = this;
		
		mNotificationsSwitch = (Switch) findViewById(R.id.notificationsSwitch);	
		
		mIsLoggedInBlock = findViewById(R.id.isLoggedInBlock);
				
		mIsLoggedOutBlock = findViewById(R.id.isLoggedOutBlock);
		
		mLogOutButton = (Button) findViewById(R.id.logOutButton);
		
		mLogInButton = (Button) findViewById(R.id.logInButton);
		
		mSignUpButton = (Button) findViewById(R.id.signUpButton);
		
		mSelectLangSpinner = (Spinner) findViewById(R.id.selectLanguage);

		// Readable names and codes come from two parallel arrays, so position i in the spinner
		// maps to langCodes[i]; both arrays must stay the same length and order.
		langOptions = ArrayAdapter.createFromResource(this, R.array.lang_readable, R.layout.popup_list_item);
		langCodes = getResources().getStringArray(R.array.lang_code);
		mSelectLangSpinner.setAdapter(langOptions);
		
		mSortCategoriesButton = (Button) findViewById(R.id.sortCategoriesButton);
		
		mNotificationsSwitch.setOnCheckedChangeListener(mNotificationOnCheckedChange);
				
		mLogOutButton.setOnClickListener(mOnLogOutClick);
		
		mLogInButton.setOnClickListener(mOnLogInClick);
		mSignUpButton.setOnClickListener(mOnSignUpClick);
		
		mSortCategoriesButton.setOnClickListener(mOnSortCategoriesClick);
		
		mUserSharedPreferencesFacade = AppApplication.getPrefsFacade();
		mUserSharedPreferences = AppApplication.getPrefs();
		
		mSelectLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View view, int position, long id){
		        // Position 0 means "follow the device". Any other position pins the language to
		        // that code and marks it as set manually; for example, position 2 stores
		        // langCodes[2].
		        if(position != 0){
		        	UserSharedPreferences prefs = AppApplication.getPrefs();
					prefs.setLangSetManually(true);
					prefs.setLanguage(langCodes[position]);
					AppApplication.storePrefs(prefs);
					// These calls run only after storePrefs, so anything they read from
					// preferences already sees the new language.
					AppApplication.getCategoriesDbHelper();
					CategoriesDatabaseHelper.getDbNameByLocaleAndLanguage();
		        } else {
		        	UserSharedPreferences prefs = AppApplication.getPrefs();
					prefs.setLangSetManually(false);
					// With no manual choice, the language is taken from the current configuration
					// locale, for example "sv" for a Swedish device.
					prefs.setLanguage(getResources().getConfiguration().locale.getLanguage());
					AppApplication.storePrefs(prefs);
					AppApplication.getCategoriesDbHelper();
					CategoriesDatabaseHelper.getDbNameByLocaleAndLanguage();
		        }
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		    	UserSharedPreferences prefs = AppApplication.getPrefs();
				prefs.setLangSetManually(false);
				AppApplication.storePrefs(prefs);
		    }

		});		
		
	}
	
        @Override
	protected void onResume() {
		super.onResume();
		// The selection is looked up by matching the stored code against langCodes. If no code
		// matches, the spinner keeps its current position. Setting the selection fires
		// onItemSelected, which stores the same choice again.
		if(AppApplication.getPrefs().isLangSetManually()){
			int i = 0;
	        for(String curLang : langCodes){
	        	if(curLang.equals(AppApplication.getPrefs().getLanguage())){
	        		mSelectLangSpinner.setSelection(i);
	        	}
	        	i++;
	        }
		} else {
			mSelectLangSpinner.setSelection(0);
		}
		
		this.refreshView();
	}
	
	/**
	 * Set up the {@link android.app.ActionBar}, if the API is available.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		// The action bar with an up arrow exists only from Honeycomb on; older devices skip the
		// call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home item is the up arrow set in setupActionBar; it goes to the parent activity
			// in the same task.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
	public void onModelEvent(int eventId, ArrayList<Object> values) {
		
    	switch(eventId){
    	
    	// Only login events are handled; all other event ids are ignored.
    	case DataModelUpdateNotifier.LOGIN_EVENT:
    		this.refreshView();
    	break;
    	
    	}
		
	}

	/**
	 * Preferences are read again on every refresh so that the email and notification flag reflect
	 * changes made by other screens.
	 */
	private void refreshView() {
		
		mUserSharedPreferences = AppApplication.getPrefs();		
		
		// Exactly one of the two blocks is visible at a time: the logged-in block with the email,
		// or the logged-out block.
		if(this.mUserSharedPreferencesFacade.userIsLoggedIn()){
			
			mIsLoggedInBlock.setVisibility(View.VISIBLE);
			mIsLoggedOutBlock.setVisibility(View.GONE);
			
			TextView idTextView = (TextView) findViewById(R.id.loggedInAsId);
			idTextView.setText( mUserSharedPreferences.getEmail());
			
		}
		else
		{
			mIsLoggedInBlock.setVisibility(View.GONE);
			mIsLoggedOutBlock.setVisibility(View.VISIBLE);
		}
		
		mNotificationsSwitch.setChecked(mUserSharedPreferences.isSettingsShowNotifications());
		
	}

	@SuppressWarnings("unused")
	private static final boolean ALWAYS_SIMPLE_PREFS = false;

	
}
