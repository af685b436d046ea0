/*
 * Turns a model event into a local broadcast with action MODEL_UPDATE_EVENT, an integer EVENT_ID
 * extra and the event's values as string extras. Listeners registered with LocalBroadcastManager
 * for that action read the event id back out.
 */
package se.syletor.android.application.broadcastmanaging;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import se.syletor.android.application.AppApplication;

/**
 * This class is for managing the update broadcasts to, or from, any listener in the data model layer
 */
public class DataModelUpdateNotifier {

    //Constants    
    public static final String MODEL_UPDATE_EVENT = "modelUpateEvent";
    public static final String NEW_VALUE = "newValue";
    public static final String OLD_VALUE = "oldValue";
    public static final String EVENT_ID = "eventId";


    //////////////////////////////
    //Events

    public static final int LOGIN_EVENT = 0;
    public static final int CHANGE_LOCAL_LIST_ID_EVENT = 1;
    public static final int LIST_UPDATE = 4;
    public static final int LIST_ITEM_UPDATE = 5;
    public static final int LIST_ITEM_REMOVE = 6;
    public static final int LIST_ITEM_ADD = 7;
    public static final int SYNCING_LISTITEMS_UP = 8;
    public static final int SYNCING_LISTITEMS_DOWN = 9;
    public static final int SHOPPINGLIST_ADD = 10;
    public static final int SHOPPINGLIST_UPDATE = 11;
    public static final int SUBSCRIPTION_SHARED_OK_NG = 12;
    public static final int ARE_THERE_LISTS = 13;

    /**
     * Values are stored as extras "Value1", "Value2" and so on, in argument order, each as
     * toString(), so every argument must be non-null. Example: dispatchEvent(SYNCING_LISTITEMS_UP,
     * true, 42L) gives eventId 8, Value1 "true" and Value2 "42".
     */
    public static void dispatchEvent(int eventId, Object... objects){

        Intent intent = new Intent(MODEL_UPDATE_EVENT);
        intent.putExtra(EVENT_ID, eventId);

        int i=1;
        for(Object object : objects){
            intent.putExtra("Value"+i, object.toString());
            i++;
        }

        // sendBroadcastSync runs the matching receivers before returning, so listeners see the
        // event on the calling thread.
        LocalBroadcastManager.getInstance(AppApplication.getAppContext()).sendBroadcastSync(intent);
    }

}
