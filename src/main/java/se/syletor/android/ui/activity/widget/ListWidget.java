package se.syletor.android.ui.activity.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import se.syletor.android.R;
import se.syletor.android.application.facade.ListFacade;
import se.syletor.android.application.facade.UserSharedPreferencesFacade;
import se.syletor.android.domain.model.Subscription;
import se.syletor.android.domain.model.UserSharedPreferences;
import se.syletor.android.ui.activity.ApplicationLaunchActivity;
import se.syletor.android.ui.view.adapter.ShoppingListAdapter;

/**
 * ListApp widget
 *
 */
public class ListWidget extends AppWidgetProvider {

    private static final String NEXT_CLICK = "next_click";
    private final int[] ids = new int[1];
    private ListFacade mListFacade;
    private Subscription mCurrentSubscription;
    private long mLocalSubId;
    private ShoppingListAdapter mUpperListAdapter;
    private final int mCurrentSubscriptionIndex = 0;

    /**
     * Any broadcast redraws every instance of this widget before super dispatches it. An update
     * broadcast is then handled again in onUpdate, so those widgets are drawn twice.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = mgr.getAppWidgetIds(new ComponentName(context, ListWidget.class));

        // Redraw every widget of this provider on any received broadcast
        for (int i : ids) {
            updateWidget(context, i, mCurrentSubscriptionIndex, mgr, ids);
            // Makes the WidgetService factory run onDataSetChanged, so the list rows are read
            // again from the database.
            mgr.notifyAppWidgetViewDataChanged(i, R.id.list);
        }

        super.onReceive(context, intent);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        final int N = appWidgetIds.length;

        // Peform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            // Get the layout for the App Widget and attach the on-click listeners
            RemoteViews rv = updateWidget(context, appWidgetId, mCurrentSubscriptionIndex, appWidgetManager, appWidgetIds);

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Builds the views, pushes them for this widget id and returns them. The list adapter and
     * header are set only when the stored list is found. The two click targets are always set.
     */
    private RemoteViews updateWidget(Context context, int appwidgetid, int currentSubIndex, AppWidgetManager mgr, int[] ids) {

        // Initiate facade for the user preferences
        UserSharedPreferencesFacade userSharedPreferencesFacade = new UserSharedPreferencesFacade(context);

        // Find "current list for widget" in internal storage
        UserSharedPreferences userSharedPreferences = userSharedPreferencesFacade.find();

        // Initiate facade for querying internal db
        if (mListFacade == null) {
            // Created on first use and then reused by this provider instance.
            mListFacade = new ListFacade(context);
        }

        // Find the list to display in the widget for "current list for widget"
        mCurrentSubscription = mListFacade.findSubscriptionByLocalId(userSharedPreferences.getSetListForWidgetLocalId());

        // Get the layout for the App Widget
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);

        // Null when no list is stored for the widget or the stored id matches no subscription. The
        // widget then shows only the buttons.
        if (mCurrentSubscription != null) {
            // Set up the intent that starts the WidgetService, which will provide the views for this collection.
            Intent intent = new Intent(context, WidgetService.class);
            // Add the app widget ID to the intent extras.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appwidgetid);
            // Without data, intents for different widget ids count as equal, and the system could
            // bind one list factory to every widget. The data is built after the widget-id extra
            // is added, so it includes that id.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            // Add selected sub internal DB-id to the intent extras.
            intent.putExtra("ID", mCurrentSubscription.getLocalId());

            // Set up the RemoteViews object to use a RemoteViews adapter.
            // This adapter connects to the WidgetService to populate the list.
            rv.setRemoteAdapter(R.id.list, intent);

            // The empty view is displayed when the collection has no items.
            // It should be in the collection view layout object
            rv.setEmptyView(R.id.list, R.id.empty_view);

            // Set listname header
            rv.setTextViewText(R.id.list_name, mCurrentSubscription.getListName());
        }

        // Set NEXT-button listener
        // Create an intent to launch WidgetConfiguration to select next list
        Intent nextIntent = new Intent(context, WidgetConfiguration.class);
        // Request code 0 and flag 0 are used for both pending intents. They stay distinct because
        // they target different activities.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, nextIntent, 0);

        // Attach an on-click listener to the "next list" - start WidgetConfiguration when clicked
        rv.setOnClickPendingIntent(R.id.nextList, pendingIntent);

        // Set on-click listener on ListApp icon to start the main application
        Intent openAppIntent = new Intent(context, ApplicationLaunchActivity.class);
        PendingIntent openAppPendingIntent = PendingIntent
                .getActivity(context, 0, openAppIntent, 0);

        // Attach an on-click listener to the icon - start ApplicationLaunchActivity when
        // clicked
        rv.setOnClickPendingIntent(R.id.icon, openAppPendingIntent);

        // Tell the AppWidgetManager to perform an update on the current app
        // widget
        mgr.updateAppWidget(appwidgetid, rv);

        // These views were already pushed above; onUpdate pushes them once more.
        return rv;
    }
}
