/*
 * Base activity that passes local model-update broadcasts on to a subclass hook. The receiver is
 * registered in onCreate and unregistered in onDestroy, so events arrive only while the activity
 * exists; each broadcast's extras are turned into an event id and an ordered value list for
 * onModelEvent.
 */
package se.syletor.android.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

import se.syletor.android.application.broadcastmanaging.DataModelUpdateNotifier;
import se.syletor.android.application.broadcastmanaging.IModelListener;

public class ModelListeningActivity extends Activity implements IModelListener{
	
	private final BroadcastReceiver mEventReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	      Bundle extras = intent.getExtras();
	      ArrayList<Object> values = new ArrayList<Object>();
	      int i = 1;
	      // Keys are only counted here, not read. For extras holding EVENT_ID, Value1 and Value2,
	      // the loop runs twice and builds [Value1, Value2] in numeric order, whatever order
	      // keySet returns.
	      for (String key : extras.keySet()) {
	        if (key.equals(DataModelUpdateNotifier.EVENT_ID)) continue;
	        Object value = extras.get("Value" + i);
	        values.add(value);
	        i++;
	      }
	      onModelEvent(extras.getInt(DataModelUpdateNotifier.EVENT_ID), values);
	    }
	};

	@Override
	public void onCreate(Bundle icicle) {
	  super.onCreate(icicle);
	  // Only broadcasts whose action is MODEL_UPDATE_EVENT reach the receiver, and only ones sent
	  // through the local broadcast manager.
	  LocalBroadcastManager.getInstance(this).registerReceiver(mEventReceiver, new IntentFilter(DataModelUpdateNotifier.MODEL_UPDATE_EVENT));
	}
	
	@Override
	public void onDestroy() {
	  super.onDestroy();
	  LocalBroadcastManager.getInstance(this).unregisterReceiver(mEventReceiver);
	}
	
	/**
	 * Empty default, so subclasses override only if they need model events.
	 */
	@Override
	public void onModelEvent(int eventId, ArrayList<Object> values) {
		
	}

}
