/*
 * Base fragment that passes local model-update broadcasts to onModelEvent. It listens from
 * onCreate to onDestroy, turns each broadcast's extras into a value list and the event id, and
 * does nothing with them here.
 */
package se.syletor.android.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

import se.syletor.android.application.broadcastmanaging.DataModelUpdateNotifier;
import se.syletor.android.application.broadcastmanaging.IModelListener;

public class ModelListeningFragment extends BaseFragment implements IModelListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The receiver is registered with the local broadcast manager under MODEL_UPDATE_EVENT
	    // only, so it gets events from this app alone.
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mEventReceiver, new IntentFilter(DataModelUpdateNotifier.MODEL_UPDATE_EVENT));
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mEventReceiver);
	}
	
	private final BroadcastReceiver mEventReceiver = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        Bundle extras = intent.getExtras();
	        
	        // Collect the extras "Value1", "Value2", ... in order
	        ArrayList<Object> objects = new ArrayList<Object>();
	        // The loop runs once per value key, "eventId" skipped. So extras eventId, Value1 and
	        // Value2 give [Value1, Value2].
	        int i = 1;
	        for (String key : extras.keySet()) {
	        	if (key.equals(DataModelUpdateNotifier.EVENT_ID)) continue;
	        	String valueKey = "Value" + i;
	        	Object object = extras.get(valueKey);
	            objects.add(object);
	            i++;
	        }

	        // A missing event id reads as 0.
	        onModelEvent(extras.getInt(DataModelUpdateNotifier.EVENT_ID), objects);
	    }
	};

	/**
	 * Subclasses override this; the base version ignores events.
	 */
	@Override
	public void onModelEvent(int eventId, ArrayList<Object> objects) {
		
	}
}
