/*
 * Lets the user pick which shopping list the home-screen widget shows. On create it loads every
 * subscription through ListFacade, drops those flagged for removal, sorts the rest with
 * SubDateComparator and shows their names in a ListView. Tapping a row stores that list's local id
 * in the user shared preferences, sets the activity result for the widget id it was started with,
 * and broadcasts an update to ListWidget, which redraws each widget from the stored id. The
 * preference is stored before the broadcast so that the redraw reads the new choice.
 */
package se.syletor.android.ui.activity.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import se.syletor.android.R;
import se.syletor.android.application.facade.ListFacade;
import se.syletor.android.application.facade.UserSharedPreferencesFacade;
import se.syletor.android.application.impl.SubDateComparator;
import se.syletor.android.domain.model.Subscription;
import se.syletor.android.domain.model.UserSharedPreferences;

public class WidgetConfiguration extends Activity {

    /**
     * Holds the filtered, sorted subscriptions; the adapter is built on this same list, so a
     * clicked row position indexes straight into it.
     */
    private List<Subscription> mSubscriptions;
    /**
     * Widget id from the launch intent extras; if the intent has no extras it keeps the default 0,
     * and if only the extra is absent it becomes INVALID_APPWIDGET_ID.
     */
    private int mAppWidgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_widget_configuration);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Initiate facade for the user preferences
        final UserSharedPreferencesFacade userSharedPreferencesFacade = new UserSharedPreferencesFacade(this);

        // Get handle on listView lists
        final ListView listView = (ListView) findViewById(R.id.lists);

        final ListFacade listFacade = new ListFacade(this);

        mSubscriptions = listFacade.findAllSubscription();

        final Context context = this;

        // Cleanup entries already marked as removed
        if (mSubscriptions != null) {
            // Removal goes through the iterator because removing from the list inside a for-each
            // loop would throw ConcurrentModificationException.
            Iterator<Subscription> subIterator = mSubscriptions.iterator();

            while (subIterator.hasNext()) {
                Subscription sub = subIterator.next();
                // A removeServerSyncFlag of 1 hides the subscription from the picker; any other
                // value keeps it listed.
                if (sub.getRemoveServerSyncFlag() == 1) {
                    subIterator.remove();
                }
            }
        }

        // Sort if any subs were retrieved from the database
        if (mSubscriptions != null && mSubscriptions.size() > 0) {
            // A list of one is already in order, so only two or more entries are sorted.
            if (mSubscriptions.size() > 1) {
                // Sort the subscription (lists) by updated (date)-field
                Collections.sort(mSubscriptions, new SubDateComparator());
            }
        }

        // Adapter for our list view - onto which we will show
        // shopping lists
        ListNameAdapter adapter = new ListNameAdapter(this, android.R.layout.simple_list_item_1, mSubscriptions);
        listView.setAdapter(adapter);

        // On item click: store the chosen list for the widget and update the widget
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Preferences are read fresh at click time, the widget list id is replaced with
                // the clicked subscription's local id, and the whole object is stored back.
                UserSharedPreferences userSharedPreferences = userSharedPreferencesFacade.find();
                userSharedPreferences.setSetListForWidgetLocalId(mSubscriptions.get(position).getLocalId());
                userSharedPreferencesFacade.store(userSharedPreferences);

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                // This pushes the bare widget layout with no adapter or click listeners; the full
                // view is set when ListWidget handles the broadcast below.
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(mAppWidgetId, views);

                // Make sure we pass back the original appWidgetId
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // When started as the widget's configuration activity, returning RESULT_OK with
                // the same widget id tells the launcher to keep the widget; a cancelled result
                // would make it drop a newly placed widget.
                setResult(RESULT_OK, resultValue);

                // An explicit broadcast to ListWidget, whose onReceive redraws every widget of the
                // provider and notifies the list data changed, so WidgetService reloads items for
                // the new id.
                Intent i = new Intent(context, ListWidget.class);
                i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                context.sendBroadcast(i);

                WidgetConfiguration.this.finish();
            }

        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.widget_configuration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows each subscription by its list name in widget_config_list_item rows; the resource id
     * passed to the super constructor goes unused because getView inflates its own layout.
     */
    class ListNameAdapter extends ArrayAdapter<Subscription> {
        private final LayoutInflater mInflater;

        public ListNameAdapter(Context context, int textViewResourceId,
                               List<Subscription> subs) {
            super(context, textViewResourceId, subs);
            mInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflate simple row
            if (convertView == null) {
                // Recycled rows are reused as they are and only their text is reset; new rows are
                // inflated without a parent.
                convertView = mInflater.inflate(R.layout.widget_config_list_item,
                        null);
            }

            // Get handle on TextView
            TextView textView = (TextView) convertView
                    .findViewById(R.id.text1);

            // Populate TextView (name of list)
            Subscription subscription = getItem(position);
            textView.setText(subscription.getListName());

            return convertView;

        }

    }
}
