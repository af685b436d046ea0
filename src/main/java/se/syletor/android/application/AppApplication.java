/*
 * Holds app-wide state in static fields: the application context captured in onCreate, facades and
 * a database helper built lazily from that context, and flags and counters for list and
 * subscription syncing. The lazy getters pass the stored context to the objects they create, so
 * they give working objects only after onCreate has run. Setting a list's item-sync flag
 * recomputes an aggregate flag over all lists and broadcasts it through DataModelUpdateNotifier,
 * while the subscription sync setters only store their flag.
 */
package se.syletor.android.application;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;

import se.syletor.android.application.broadcastmanaging.DataModelUpdateNotifier;
import se.syletor.android.application.facade.ListFacade;
import se.syletor.android.application.facade.UserSharedPreferencesFacade;
import se.syletor.android.domain.model.Subscription;
import se.syletor.android.domain.model.UserSharedPreferences;
import se.syletor.android.infrastructure.util.CategoriesDatabaseHelper;

/**
 * Singleton Application Context for the global app.
 * 
 * The Singleton  also has the {@link UserSharedPreferences} object always accessible
 */
public class AppApplication extends Application {
    
	public static boolean FRESH_INSTALL = false, NEW_VERSION_INSTALL=false;
	public static final String TAG = "se.syletor.android";
	public static final boolean DEV_MODE = false;
	/**
	 * Set once in onCreate and null before it; every lazily built facade and helper below is
	 * constructed with this value.
	 */
	private static Context context;
    private static UserSharedPreferences userSharedPreferences;
    private static UserSharedPreferencesFacade userSharedPreferencesFacade;
    private static CategoriesDatabaseHelper categeoriesDatabaseHelper = null;

    //Fonts
    public static final String LIGHT_FONT = "fonts/Roboto-Light.ttf";
    public static final String LIGHT_FONT_ITALIC = "fonts/Roboto-LightItalic.ttf";
    public static final String SECOND_FONT = "fonts/GloriaHallelujah.ttf";
    
    public static ListFacade listFacade;
    public static HashMap<Long, Integer> status0ItemsInList= new HashMap<Long, Integer>();     //number of unchecked items per shopping list
    public static HashMap<Long, Integer> status1ItemsInList= new HashMap<Long, Integer>();     //number of checked items per shopping list
    public static boolean isAnyListItemsSyncingUp = false;
    public static boolean isAnyListItemsSyncingDown = false;
    /**
     * Keyed by list id; entries are set to false rather than removed, so containsValue(true) in
     * the setters below decides the aggregate flags.
     */
    public static HashMap<Long, Boolean> isListItemsSyncingUp = new HashMap<Long, Boolean>();
    public static HashMap<Long, Boolean> isListItemsSyncingDown = new HashMap<Long, Boolean>();
    public static HashMap<Long, Boolean> isListItemUpdatingUp = new HashMap<Long, Boolean>();
    /**
     * Keyed by Integer, unlike the Long-keyed list maps around it.
     */
    public static HashMap<Integer, Boolean> isListAdding = new HashMap<Integer, Boolean>();
    public static HashMap<Long, Boolean> isListSyncingDown = new HashMap<Long, Boolean>();
    public static HashMap<Long, Boolean> isListSyncingUp = new HashMap<Long, Boolean>();
    public static boolean isSubscriptionSyncingUp = false, isSubscriptionSyncingDown=false;
    
    @Override
    public void onCreate() {
        super.onCreate();
        // The application context outlives any activity, so keeping it in a static field does not
        // hold a finished activity.
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Creates the facade on the first call and reuses it afterwards; there is no locking, so two
     * threads racing on the first call could each build one.
     */
    public static ListFacade getListFacade() {
        if(listFacade == null)
            listFacade = new ListFacade(context);

        return listFacade;
    }
    /**
     * Example: lists 3 and 5 both marked true, then list 3 set to false gives an aggregate of true
     * because list 5 is still set. The broadcast carries that aggregate as Value1 and the list id
     * as Value2, not the per-list value.
     */
    public static void setListItemsSyncingUp(boolean pIsListItemsSyncingUp, long listId) {
    	// The global flag stays set while any list's entry is still set.
    	isListItemsSyncingUp.put(listId, pIsListItemsSyncingUp);
    	isAnyListItemsSyncingUp = isListItemsSyncingUp.containsValue(true);
        DataModelUpdateNotifier.dispatchEvent(DataModelUpdateNotifier.SYNCING_LISTITEMS_UP, isAnyListItemsSyncingUp, listId);
    }
    /**
     * Same scheme as the upward setter, over its own map, aggregate flag and event id.
     */
    public static void setListItemsSyncingDown(boolean pIsListItemsSyncingDown, long listId) {
    	isListItemsSyncingDown.put(listId, pIsListItemsSyncingDown);
    	isAnyListItemsSyncingDown = isListItemsSyncingDown.containsValue(true);
        DataModelUpdateNotifier.dispatchEvent(DataModelUpdateNotifier.SYNCING_LISTITEMS_DOWN, isAnyListItemsSyncingDown, listId);
    }
    /**
     * Only stores the flag; unlike the list item setters, no event is broadcast.
     */
    public static void setSubscriptionSyncingUp(boolean pIsSubscriptionSyncingUp) {
    	isSubscriptionSyncingUp = pIsSubscriptionSyncingUp;
    }
    public static void setSubscriptionSyncingDown(boolean pIsSubscriptionSyncingDown) {
    	isSubscriptionSyncingDown = pIsSubscriptionSyncingDown;		
	}
    /**
     * Passes the subscription's local list id, so the long overload's parameter holds a list id
     * here.
     */
    public static boolean isListSyncingUp(Subscription subscription) {
    	return isListSyncingUp(subscription.getLocalListId());
    }

    public static boolean isListSyncingUp(long subId) {
    	// The containsKey check keeps get from returning null for an unknown id, which would fail
    	// when unboxed; unknown ids report false.
    	if(isListSyncingUp.containsKey(subId) && isListSyncingUp.get(subId))
    		return true;
		return false;
	}


    
    /**************************************
    *
    * PREFERENCES
    *
    ***************************************/

	public static UserSharedPreferencesFacade getPrefsFacade() {
        if(userSharedPreferencesFacade == null)
        	userSharedPreferencesFacade = new UserSharedPreferencesFacade(context);

        return userSharedPreferencesFacade;

    }
    
	/**
	 * Reads the preferences from the facade on every call and overwrites the cached field, so
	 * callers get the stored values rather than an earlier snapshot.
	 */
	public static UserSharedPreferences getPrefs() {
        if(userSharedPreferencesFacade == null)
        	userSharedPreferencesFacade = new UserSharedPreferencesFacade(context);
        
        userSharedPreferences = userSharedPreferencesFacade.find();
        return userSharedPreferences;
    }
    
    /**
     * Updates the cached field and then persists through the facade, which is created first if
     * needed.
     */
    public static void storePrefs(UserSharedPreferences prefs) {
        if(userSharedPreferencesFacade == null)
        	userSharedPreferencesFacade = new UserSharedPreferencesFacade(context);

        userSharedPreferences = prefs;
        userSharedPreferencesFacade.store(prefs);
    }
    
	/**
	 * Built on first use from the stored context and shared afterwards.
	 */
	public static CategoriesDatabaseHelper getCategoriesDbHelper() {
		if(categeoriesDatabaseHelper == null) {
			categeoriesDatabaseHelper = new CategoriesDatabaseHelper(context);
		}
		return categeoriesDatabaseHelper;
	}

	
}
