/*
 * Feeds the rows of the widget's collection view. ListWidget points its remote adapter at this
 * service, and each bind creates a ListRemoteViewsFactory that loads the items of the list whose
 * local id is stored in the user preferences, sorts them with ListItemIdComparator and drops those
 * flagged for removal. Both onCreate and onDataSetChanged reload, so the
 * notifyAppWidgetViewDataChanged that ListWidget sends after a new list is picked refreshes the
 * rows. Each row shows the item name, an optional comment, a checkmark for non-zero status and a
 * category icon.
 */
package se.syletor.android.ui.activity.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import se.syletor.android.R;
import se.syletor.android.application.facade.ListFacade;
import se.syletor.android.application.facade.UserSharedPreferencesFacade;
import se.syletor.android.application.impl.Categories;
import se.syletor.android.application.impl.ListItemIdComparator;
import se.syletor.android.domain.model.ListItem;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListRemoteViewsFactory(this, intent);
    }

    class ListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

        private static final int mCount = 10;
        private final Context mContext;
        private final List<ListItem> mListItems;
        private final ListFacade mListFacade;
        private final UserSharedPreferencesFacade mUserSharePrefsFacade;
        private final int mAppWidgetId;
        private final int mSubIndex = 0;
        private final long mLocalSubId;

        /**
         * Built with the intent that ListWidget sets as the remote adapter; the data is loaded
         * later in onCreate, not here.
         */
        public ListRemoteViewsFactory(Context context, Intent intent) {
            mListItems = new ArrayList<>();
            mContext = context;
            mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            mListFacade = new ListFacade(context);
            mLocalSubId = intent.getIntExtra("ID", 0);
            mUserSharePrefsFacade = new UserSharedPreferencesFacade(context);
        }

        @Override
        public void onCreate() {

            updateDataSet();
        }

        /**
         * Reads the chosen list id from the preferences on each call rather than from the intent,
         * so a new choice shows on the next reload. The final mListItems is cleared and refilled
         * in place; if the facade returns null it ends up empty, so getCount returns 0 and the
         * widget's empty view shows.
         */
        private void updateDataSet() {

            // Get "current list for widget"
            int subId = mUserSharePrefsFacade.find().getSetListForWidgetLocalId();

            // Populate - use this sub to set up the adapter
            List<ListItem> listItems = mListFacade.findListItemByLocalShoppingListId(subId);

            // Sort if any retrieved listItems is in database
            if (listItems != null && listItems.size() > 0) {
                // Sort the list items by id
                Collections.sort(listItems, new ListItemIdComparator());

                // Cleanup entries we manually already have marked as removed
                // (these will have removeServerSyncFlag set to 1)
                Iterator<ListItem> listItemIterator = listItems.iterator();
                // For example, three items with one flagged leave two rows, kept in the order the
                // comparator gave them.
                while (listItemIterator.hasNext()) {
                    ListItem listItem = listItemIterator.next();
                    if (listItem.getRemoveServerSyncFlag() == 1) {
                        listItemIterator.remove();
                    }
                }
            }

            mListItems.clear();
            if (listItems != null) {
                for (ListItem l : listItems) {
                    mListItems.add(l);
                }
            }
        }

        @Override
        public void onDataSetChanged() {
            updateDataSet();
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public int getCount() {
            return mListItems.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {

            ListItem listItem = mListItems.get(position);

            String name = listItem.getItemName();
            String comment = listItem.getItemComment();

            RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                    R.layout.widget_list_item);

            // Status 0 hides the checkmark; any other value shows it.
            if (listItem.getItemStatus() == 0) {
                rv.setViewVisibility(R.id.checkmark, View.GONE);
            } else {
                rv.setViewVisibility(R.id.checkmark, View.VISIBLE);
            }

            rv.setTextViewText(R.id.text, name);
            rv.setTextViewText(R.id.comment, comment);

            // A null or empty comment sets the comment view to GONE so it takes no space in the
            // row.
            if (listItem.getItemComment() != null && !listItem.getItemComment().isEmpty()) {
                rv.setTextViewText(R.id.comment, comment);
                rv.setViewVisibility(R.id.comment, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.comment, View.GONE);
            }

            // Set the correct category icon
            rv.setImageViewResource(R.id.box, Categories
                    .getIconRes(mListItems.get(position).getItemCategory()));

            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null lets the host show its default loading view while rows are built.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // All rows use the one widget_list_item layout.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Uses the item's local id, which hasStableIds below declares stays the same for an
            // item across reloads.
            return mListItems.get(position).getLocalListItemId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
