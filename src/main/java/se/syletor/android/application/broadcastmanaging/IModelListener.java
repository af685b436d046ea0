package se.syletor.android.application.broadcastmanaging;

import java.util.ArrayList;

/**
 * IModelListener interface class for handling broadcasted events from
 * any of the classes in the model layer
 */
public interface IModelListener 
{
    /**
     * Implementations receive an event id and the values broadcast with it.
     */
    void onModelEvent(int eventId, ArrayList<Object> list);
}
