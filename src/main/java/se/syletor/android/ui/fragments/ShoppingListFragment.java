/*
 * Shows the selected shopping list as two stacked lists: items with status 0, still to buy, in the
 * upper list, and items with any other status, in the basket, in the lower one. refreshView reads
 * the selected list id from preferences, and GetListItems then loads that list's items from the
 * local database off the main thread, splits them by status and skips items flagged for removal.
 * Taps, menu actions and the row popup change an item's status or delete it through the list
 * facade. The model events that follow move rows between the two adapters, with a fly animation
 * when the row is on screen. Server sync and home-screen widget refreshes are debounced through
 * handlers, so a burst of changes leads to one call of each.
 */
package se.syletor.android.ui.fragments;

import android.animation.Animator;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import se.syletor.android.R;
import se.syletor.android.application.AppApplication;
import se.syletor.android.application.broadcastmanaging.DataModelUpdateNotifier;
import se.syletor.android.application.facade.ListFacade;
import se.syletor.android.application.facade.ServerFacade;
import se.syletor.android.application.facade.ServerFacadeInterface;
import se.syletor.android.application.facade.UserSharedPreferencesFacade;
import se.syletor.android.application.impl.ListItemIdComparator;
import se.syletor.android.application.impl.LogUtil;
import se.syletor.android.application.util.DimensionUtil;
import se.syletor.android.domain.model.ListItem;
import se.syletor.android.domain.model.Subscription;
import se.syletor.android.domain.model.UserSharedPreferences;
import se.syletor.android.infrastructure.util.CategoriesDatabaseHelper;
import se.syletor.android.infrastructure.util.RegisteredMemberUtil;
import se.syletor.android.ui.activity.AddSubscriptionActivity;
import se.syletor.android.ui.activity.DrawerLayoutActivity;
import se.syletor.android.ui.activity.EditListItemActivity;
import se.syletor.android.ui.activity.ShareListActivity;
import se.syletor.android.ui.activity.SortCategoriesActivity;
import se.syletor.android.ui.activity.widget.ListWidget;
import se.syletor.android.ui.animation.AnimationFactory;
import se.syletor.android.ui.layouts.DoubleListGestureLayout;
import se.syletor.android.ui.view.adapter.ShoppingListAdapter;

public class ShoppingListFragment extends ModelListeningFragment {

    /**
     * The load in flight, kept so that a newer load can cancel it before its results reach the
     * adapters.
     */
    private AsyncTask<Void, Void, List<List<ListItem>>> mGetListItemAsyncTask;

    private DrawerLayoutActivity mDrawerLayoutActivity = null;
    private ListFacade mListFacade;
    private UserSharedPreferencesFacade mUserSharedPreferencesFacade;
    /**
     * Bound to the looper of the thread that creates the fragment; moveAllItems posts its adapter
     * reload back through it from its worker thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Local id of the list on screen. Item and list events carry a list id as their first object
     * and are applied only when it equals this value. refreshView changes it only when a
     * subscription is found, so otherwise it keeps the previous id.
     */
    private long mLocalLocalListId;
    private long mLocalServerListId;
    private long mLocalShoppingListId;
    /**
     * Debounces widget refreshes: notifyWidget cancels any pending run and schedules a new one 5
     * seconds out, so a burst of events yields a single broadcast.
     */
    private final Handler notifyWidgetHandler = new Handler();
    /**
     * Sends APPWIDGET_UPDATE straight to the ListWidget receiver class so the widget redraws from
     * current data.
     */
    private final Runnable notifyWidgetRunnable = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent(mContext, ListWidget.class);
            i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            mContext.sendBroadcast(i);
        }
    };
    /**
     * Targets of the fly animation: the lower list's icon when an item moves into the basket, the
     * upper list's icon when it moves back.
     */
    private View mFlyAnimationDestinationLowerView;
    private View mFlyAnimationDestinationUpperView;
    private CategoriesDatabaseHelper databaseHelper;

    private DrawerLayoutActivity mContext;
    private DoubleListGestureLayout mMainView;
    private View mUpperListContainer, mLowerListContainer;
    private View mUpperListTopBar, mLowerListTopBar;
    private ListView mUpperListView, mLowerListView;
    private TextView mUpperListItemCountTextView, mLowerListItemCountTextView;
    private TextView mUpperListTobbarLabel;
    private ProgressBar mSpinner;
    private Button mAddListButton;
    private RelativeLayout mNoItemsInListHint;
    private RelativeLayout mAllItemsIntBasketHint;
    private RelativeLayout mNoListHint;
    private ImageButton refreshButton;
    private View mFragmentLayout;
    /**
     * The upper adapter holds status-0 items and the lower one holds all other statuses;
     * GetListItems fills both and onModelEvent reshapes them.
     */
    private ShoppingListAdapter mUpperListAdapter;
    private List<ListItem> mUpperArrayList;
    /**
     * Category order used by the sort comparators; read in onCreateView and read again on each
     * background load.
     */
    private HashMap<Integer, Integer> mCategoryMapItems;
    private ShoppingListAdapter mLowerListAdapter;
    private List<ListItem> mLowerArrayList;
    /**
     * Subscription of the list on screen, or null when none is selected. refreshView replaces it
     * on every call; status changes, bulk moves and popup actions stamp its last-modified date and
     * user.
     */
    private Subscription mCurrentSubscription;
    /**
     * Debounces the upward sync of the current list: each change cancels any pending run and
     * reschedules it.
     */
    private final Handler syncHandler = new Handler();
    private final Runnable syncRunnable = new Runnable() {

        @Override
        public void run() {
            ServerFacade.syncListItemsUpOnlyAndPush(mCurrentSubscription);
        }
    };

    private ImageView mNoItemsImageView;
    private TextView mNoItemsHintTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the action-bar items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The host must be a DrawerLayoutActivity or this cast throws. The layout is inflated
        // before any lookup because the private findViewById helper searches mFragmentLayout.
        mContext = (DrawerLayoutActivity) getActivity();
        mFragmentLayout = inflater.inflate(R.layout.fragment_double_list, container, false);
        mMainView = (DoubleListGestureLayout) findViewById(R.id.main);
        mUpperListContainer = findViewById(R.id.upper_list_container);
        mUpperListTopBar = findViewById(R.id.upper_list_topbar);
        mLowerListTopBar = findViewById(R.id.lower_list_topbar);
        mLowerListContainer = findViewById(R.id.lower_list_container);
        mUpperListView = (ListView) findViewById(R.id.upper_list);
        mLowerListView = (ListView) findViewById(R.id.lower_list);
        mSpinner = (ProgressBar) findViewById(R.id.spinner);
        mNoItemsInListHint = (RelativeLayout) findViewById(R.id.no_items_upper);
        mAllItemsIntBasketHint = (RelativeLayout) findViewById(R.id.all_items_in_basket);
        mNoListHint = (RelativeLayout) findViewById(R.id.no_lists_found);
        mAddListButton = (Button) findViewById(R.id.add_shoppinglist_button);
        mUpperListItemCountTextView = (TextView) findViewById(R.id.upperlist_item_count);
        mLowerListItemCountTextView = (TextView) findViewById(R.id.lowerlist_item_count);
        mUpperListTobbarLabel = (TextView) findViewById(R.id.upperlist_topbar_label);
        mFlyAnimationDestinationUpperView = findViewById(R.id.upper_list_icon_image);
        mFlyAnimationDestinationLowerView = findViewById(R.id.lower_list_icon_image);
        mNoItemsImageView = (ImageView) findViewById(R.id.no_items_upper_img);
        mNoItemsHintTextView = (TextView) findViewById(R.id.no_items_upper_img_label);


        mUpperArrayList = new ArrayList<ListItem>();
        mLowerArrayList = new ArrayList<ListItem>();
        mMainView.setLists(mUpperListContainer, mLowerListContainer, mLowerListTopBar);

        // Loaded here so the comparators have a mapping before the first background load replaces
        // it.
        databaseHelper = AppApplication.getCategoriesDbHelper();
        mCategoryMapItems = databaseHelper.findCategoryMappingJustSorting();

        // Fetched once and captured for the upper list's icon taps.
        final Vibrator vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Positions reported by the adapter index into mUpperArrayList, the list it was built
        // over, so the handlers look items up there.
        mUpperListAdapter = new ShoppingListAdapter(mContext, R.layout.list_item, mUpperArrayList, new ShoppingListAdapter.ButtonHandler() {
            @Override
            public void onContextButtonClick(View view, int position) {
                ListItem item = mUpperArrayList.get(position);
                showListPopup(view, item);
            }

            @Override
            public void onLongClick(View view, int position) {
                ListItem item = mUpperArrayList.get(position);
                editListItem(item);
            }

            @Override
            public void onIconClick(View view, int position) {
                // The change is made on the item fetched from the facade, not on the adapter's
                // instance. The LIST_ITEM_UPDATE case of onModelEvent detects a status change by comparing the
                // adapter's instance with a fresh lookup, so mutating the adapter's instance would
                // hide the change.
                ListItem item = getTrueListItem(mUpperArrayList.get(position));
                // Status 1 moves the item into the basket. Both notifyUI and the removal animation
                // are requested, so the resulting LIST_ITEM_UPDATE event flies the row down.
                updateListItemStatus(item, 1, true, true);
                vibrator.vibrate(30);
            }
        });
        mUpperListView.setAdapter(mUpperListAdapter);

        mLowerListAdapter = new ShoppingListAdapter(mContext, R.layout.list_item, mLowerArrayList, new ShoppingListAdapter.ButtonHandler() {
            @Override
            public void onContextButtonClick(View view, int position) {
                ListItem item = mLowerArrayList.get(position);
                showListPopup(view, item);
            }

            @Override
            public void onLongClick(View view, int position) {
                ListItem item = mLowerArrayList.get(position);
                editListItem(item);
            }

            @Override
            public void onIconClick(View view, int position) {
                ListItem item = getTrueListItem(mLowerArrayList.get(position));
                // The reverse of the upper handler: status 0 brings the item back out of the
                // basket into the upper list.
                updateListItemStatus(item, 0, true, true);
                ((Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
            }
        });
        mLowerListView.setAdapter(mLowerListAdapter);

        // The button inside the no-list hint opens the screen for adding a list.
        mAddListButton.setOnClickListener(mOnAddListClick);

        return mFragmentLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDrawerLayoutActivity = (DrawerLayoutActivity) getActivity();
        // Facades are fetched once the activity exists. refreshView needs both, and it also needs
        // mDrawerLayoutActivity, which is why onResume checks that field before calling it.
        mListFacade = AppApplication.getListFacade();
        mUserSharedPreferencesFacade = AppApplication.getPrefsFacade();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mDrawerLayoutActivity != null) {
            // Reloads only when the selected list changed since the last refresh; otherwise it
            // just updates the empty-state hints and the title.
            refreshView();
        }
        if (mMainView != null) {
            mMainView.updateScreenHeight();
        }


        // On tablets in landscape with a screen of at least LARGE inches,
        // the lower list is placed to the right of the upper one and opened, so both are shown
        // side by side.
        if (mContext.deviceType == DrawerLayoutActivity.TABLET && mContext.orientation == DrawerLayoutActivity.LANDSCAPE && mContext.screenInches >= DrawerLayoutActivity.LARGE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLowerListContainer.getLayoutParams();
            params.addRule(RelativeLayout.RIGHT_OF, R.id.upper_list_container);
            mLowerListContainer.setLayoutParams(params);
            mMainView.openLowerList();
        }

        // Only a phone in portrait gets the plain hint. Every other combination gets the
        // pane-open variant.
        if(mDrawerLayoutActivity.orientation == DrawerLayoutActivity.PORTRAIT && mDrawerLayoutActivity.deviceType == DrawerLayoutActivity.PHONE) {
            mNoItemsImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_items_hint_img));
            mNoItemsHintTextView.setText(R.string.list_no_items_hint_upper);
        }
        else{
            mNoItemsImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_items_hint_pane_open_img));
            mNoItemsHintTextView.setText(R.string.list_no_items_pane_open_hint_upper);
        }
    }

    @Override
    public int getOptionsMenu() {
        return R.menu.mit_shopping_list;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every listed action reports the item as consumed, even when it does nothing or its
        // exception is only logged; only unknown ids go to the superclass.
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.menu_add_list_item:
                try {
                    if (mCurrentSubscription != null) {

                        // Items are added in the activity's right pane, which opens only while a
                        // list is selected.
                        mDrawerLayoutActivity.openRightPane();

                    }
                } catch (Exception e) {
                    LogUtil.e(getClass(), e.getMessage());
                }
                break;
            case R.id.menu_sync_shopping_list:
                try {
                    syncToServer();
                } catch (Exception e) {
                    LogUtil.e(getClass(), e.getMessage());
                }
                break;
            case R.id.menu_share_shopping_list:
                try {
                    if (mCurrentSubscription != null) {
                        Intent intent = new Intent(getActivity(), ShareListActivity.class);
                        // ShareListActivity receives the local list id under the key listId.
                        intent.putExtra("listId", mCurrentSubscription.getLocalListId());
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    LogUtil.e(getClass(), e.getMessage());
                }
                break;
            case R.id.menu_sort_categories:
                try {
                    Intent rightPaneIntent = new Intent(mContext, SortCategoriesActivity.class);
                    startActivity(rightPaneIntent);
                } catch (Exception e) {
                    LogUtil.e(getClass(), e.getMessage());
                }
                break;

            case R.id.menu_all_items_to_basket:
                try {
                    // Moves every upper row to status 1, into the basket; the next case moves
                    // every lower row back to status 0.
                    moveAllItems(1, mUpperListAdapter);

                } catch (Exception e) {
                    LogUtil.e(getClass(), e.getMessage());
                }
                break;
            case R.id.menu_all_items_to_list:
                try {
                    moveAllItems(0, mLowerListAdapter);

                } catch (Exception e) {
                    LogUtil.e(getClass(), e.getMessage());
                }
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    /**
     * Sets the status on every item now in the given adapter and stores each with notifyUI off.
     * Both lists are then reloaded once from the database instead of each row being animated.
     * Example: an upper list of 3 items moved with status 1 gives 3 silent stores, one
     * subscription update, one reload that shows all 3 in the lower list, and one sync a second
     * later.
     */
    private void moveAllItems(final int status, final ShoppingListAdapter adapter) {
        Thread t = new Thread() {
            public void run() {


                // Copied so the loop walks a snapshot rather than the adapter's own list.
                List<ListItem> itemsToMove = new ArrayList<ListItem>(adapter.getListItems());

                for (ListItem listItem : itemsToMove) {
                    listItem.setItemStatus(status);
                    listItem.setUpdateServerSyncFlag(1);
                    mListFacade.listItemStore(listItem, false, false);

                }
                // With no list selected there is none to stamp.
                if (mCurrentSubscription != null) {
                    mCurrentSubscription.setShoppingListLastModifiedDate(new Date(System.currentTimeMillis()));
                    mCurrentSubscription.setShoppingListLastModifiedUser(getResources().getString(R.string.edit_list_you_string));
                    mListFacade.subscriptionUpdate(mCurrentSubscription, false);
                }
                // Adapters and views are touched only from the handler's looper, so the reload,
                // the sync scheduling and the drawer refresh are posted back through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addListItemsToAdapterFromLocalDatabase();
                        // Cancel-then-post debounce: a second bulk move within one second pushes
                        // the sync back instead of adding another.
                        syncHandler.removeCallbacks(syncRunnable);
                        syncHandler.postDelayed(syncRunnable, 1000);
                        mDrawerLayoutActivity.refreshDrawerMenuFragment();
                    }
                });
            }
        };

        t.start();
    }

    /**
     * Applies one data-model event. For item and list events, objects[0] is read as the local list
     * id. Item events also carry the local item id at index 1, and LIST_ITEM_UPDATE carries a
     * remove-animation flag at index 4. Events for another list skip the list changes but still
     * schedule the widget refresh.
     */
    @Override
    public void onModelEvent(int eventId, ArrayList<Object> objects) {
        boolean addedUpper = false;
        boolean addedLower = false;

        if (eventId != DataModelUpdateNotifier.LIST_UPDATE) {
            // Item changed in list
            switch (eventId) {
                case DataModelUpdateNotifier.LIST_ITEM_ADD:
                    try {
                        // Ids arrive as objects and are parsed from their string form. A bad value
                        // throws into the catch, which logs the error and drops the event.
                        int shoppingListId = Integer.parseInt(objects.get(0).toString());
                        if (shoppingListId == mLocalLocalListId) {
                            int localListItemId = Integer.parseInt(objects.get(1).toString());
                            // The item is read back from the facade so the adapter gets the stored
                            // state; its status picks the target list.
                            ListItem listItem = getTrueListItem(localListItemId, shoppingListId);
                            if (listItem.getItemStatus() == 0) {
                                mUpperListAdapter.add(listItem);
                            } else {
                                mLowerListAdapter.add(listItem);
                            }
                            updateListCountText();
                        }
                    } catch (Exception e) {
                        Log.e(getActivity().getPackageName(), "DataModelEvent Error: LIST_ITEM_ADD " + e.getMessage());
                    }
                    break;
                case DataModelUpdateNotifier.LIST_ITEM_REMOVE:
                    try {
                        int shoppingListId = Integer.parseInt(objects.get(0).toString());
                        if (shoppingListId == mLocalLocalListId) {
                            int localListItemId = Integer.parseInt(objects.get(1).toString());
                            ListItem listItem = getTrueListItem(localListItemId, shoppingListId);

                            // The adapter holds its own instance, so the row is located by local
                            // item id and removed as that instance.
                            ListItem oldListItem = findListItemInArrayByLocalId(listItem);

                            if (mUpperListAdapter.getListItems().contains(oldListItem)) {
                                mUpperListAdapter.remove(oldListItem);
                            } else if (mLowerListAdapter.getListItems().contains(oldListItem)) {
                                mLowerListAdapter.remove(oldListItem);
                            }
                            updateListCountText();
                        }
                    } catch (Exception e) {
                        Log.e(getActivity().getPackageName(), "DataModelEvent Error: LIST_ITEM_REMOVE " + e.getMessage());
                    }
                    break;
                case DataModelUpdateNotifier.LIST_ITEM_UPDATE:
                    try {
                        int localShoppingListId = Integer.parseInt(objects.get(0).toString());
                        if (localShoppingListId == mLocalLocalListId) {
                            int localListItemId = Integer.parseInt(objects.get(1).toString());
                            ListItem updatedListItem = getTrueListItem(localListItemId, localShoppingListId);
                            ListItem oldListItem = findListItemInArrayByLocalId(updatedListItem);

                            // A status difference between the adapter's copy and the stored item
                            // means the item was moved; only target statuses 0 and 1 are animated.
                            // addedUpper and addedLower record the direction so
                            // handleUiForEmptyLists can account for a row whose removal waits for
                            // its animation.
                            if (oldListItem.getItemStatus() != updatedListItem.getItemStatus()) {
                                // Read from index 4; a string other than "true" parses as false
                                // and moves the row without animation.
                                boolean doRemoveAnimation = Boolean.parseBoolean(objects.get(4).toString());
                                if (updatedListItem.getItemStatus() == 0) {
                                    animateStatusChangedTo0(oldListItem, updatedListItem, doRemoveAnimation);
                                    addedUpper = true;
                                } else if (updatedListItem.getItemStatus() == 1) {

                                    animateStatusChangedTo1(oldListItem, updatedListItem, doRemoveAnimation);
                                    addedLower = true;
                                }
                            } else {

                                // Same status: whichever adapter holds the row swaps it for the
                                // fresh instance by removing the old one and adding the new one.
                                if (mUpperArrayList.contains(oldListItem)) {
                                    mUpperListAdapter.remove(oldListItem);

                                    mUpperListAdapter.add(updatedListItem);
                                } else if (mLowerArrayList.contains(oldListItem)) {
                                    mLowerListAdapter.remove(oldListItem);
                                    mLowerListAdapter.add(updatedListItem);
                                }

                            }
                        }
                    } catch (Exception e) {
                        Log.e(getActivity().getPackageName(), "DataModelEvent Error: LIST_ITEM_UPDATE " + e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
        switch (eventId) {
            // Reports whether any list exists; when none does, refreshView switches to the no-list
            // hint.
            case DataModelUpdateNotifier.ARE_THERE_LISTS:
                boolean doesListsExist = Boolean.parseBoolean(objects.get(0).toString());
                if (!doesListsExist) {
                    refreshView();
                }
                break;

        }
        // Shared step for item and list events: the empty-state UI is recomputed when the shown
        // list changed, and the widget refresh is scheduled whichever list the event names.
        if (eventId == DataModelUpdateNotifier.LIST_ITEM_ADD || eventId == DataModelUpdateNotifier.LIST_ITEM_REMOVE || eventId == DataModelUpdateNotifier.LIST_ITEM_UPDATE || eventId == DataModelUpdateNotifier.LIST_UPDATE) {
            int shoppingListId = Integer.parseInt(objects.get(0).toString());

            if (shoppingListId == mLocalLocalListId) {
                handleUiForEmptyLists(addedUpper, addedLower);
            }
            notifyWidget();
        }
    }

    private void notifyWidget() {
        notifyWidgetHandler.removeCallbacks(notifyWidgetRunnable);
        notifyWidgetHandler.postDelayed(notifyWidgetRunnable, 5000);
    }

    /**
     * Resolves the stored instance from the adapter item's local item and list ids.
     */
    private ListItem getTrueListItem(ListItem item) {
        return mListFacade.findListItemByLocalParentIdAndItemId(item.getLocalListItemId(), item.getLocalListId());
    }

    private ListItem getTrueListItem(int localListItemId, int localShoppingListId) {
        return mListFacade.findListItemByLocalParentIdAndItemId(localListItemId, localShoppingListId);
    }

    /**
     * Finds the adapter's own instance with the same local item id, searching the upper list
     * first. It returns null when neither adapter holds it: LIST_ITEM_UPDATE's status comparison
     * then throws and the event is logged, while LIST_ITEM_REMOVE removes nothing.
     */
    private ListItem findListItemInArrayByLocalId(ListItem listItem) {
        for (ListItem oldItem : mUpperListAdapter.getListItems()) {
            if (oldItem.getLocalListItemId() == listItem.getLocalListItemId()) {
                return oldItem;
            }
        }
        for (ListItem oldItem : mLowerListAdapter.getListItems()) {
            if (oldItem.getLocalListItemId() == listItem.getLocalListItemId()) {
                return oldItem;
            }
        }
        return null;
    }


    /**
     * Puts the screen into a loading state when another list is picked from the drawer. The
     * spinner stays until handleUiForEmptyLists hides it after the next load or event.
     */
    public void onDrawerMenuItemClick() {
        mUpperListView.setVisibility(View.INVISIBLE);
        mLowerListContainer.setVisibility(View.INVISIBLE);
        mNoListHint.setVisibility(View.GONE);
        mNoItemsInListHint.setVisibility(View.GONE);
        mAllItemsIntBasketHint.setVisibility(View.GONE);
        mSpinner.setVisibility(View.VISIBLE);

    }

    @Override
    public void refreshView() {
        // The selected list is taken from preferences each time, so a change made elsewhere, such
        // as in the drawer, is picked up here.
        UserSharedPreferences userSharedPreferences = mUserSharedPreferencesFacade.find();
        long selectedLocalId = userSharedPreferences.getCurrentLocalListId();

        Subscription selectedSubscription = mListFacade.findSubscriptionByLocalSubscriptionId(selectedLocalId);

        boolean sameList = false;
        // The same list is still shown, so only the empty-state UI and the title are refreshed and
        // the reload below is skipped. The title comes from the previous subscription object,
        // before it is replaced.
        if (mCurrentSubscription != null && mCurrentSubscription.getLocalListId() == selectedLocalId) {
            handleUiForEmptyLists(false, false);

            setTitle(mCurrentSubscription.getListName());
            sameList = true;
        }

        // Always replaced with the freshly read subscription, so later stamps and syncs use
        // current data even when the list is unchanged.
        mCurrentSubscription = selectedSubscription;

        if (mCurrentSubscription != null) {
            mLocalLocalListId = mCurrentSubscription.getLocalListId();
        }
        mNoListHint.setVisibility(View.GONE);

        // A missing subscription, or one flagged for removal, counts as no list: the no-list hint
        // shows and both adapters are emptied.
        if (mCurrentSubscription == null || mCurrentSubscription.getRemoveServerSyncFlag() == 1) {

            mNoListHint.setVisibility(View.VISIBLE);
            mNoItemsInListHint.setVisibility(View.INVISIBLE);
            mUpperListView.setVisibility(View.INVISIBLE);
            mLowerListContainer.setVisibility(View.INVISIBLE);
            mUpperListAdapter.clear();
            mLowerListAdapter.clear();
            mLowerListView.requestLayout();
            mUpperListView.requestLayout();

        } else {
            if (!sameList) {
                addListItemsToAdapterFromLocalDatabase();
            }
        }
    }

    /**
     * Re-titles with the list name and invalidates the options menu so the action bar matches this
     * list.
     */
    public void onOpen() {

        if (mCurrentSubscription != null) {
            setTitle(mCurrentSubscription.getListName());

        }

        mDrawerLayoutActivity.invalidateOptionsMenu();
    }

    @Override
    public void setIsFragmentOutOfPosition(boolean isFragmentOutOfPosition) {
        // Focus is moved to the hidden placeholder view before the superclass handles the position
        // change.
        findViewById(R.id.hiddenFocus).requestFocus();
        super.setIsFragmentOutOfPosition(isFragmentOutOfPosition);


    }

    private void editListItem(ListItem item) {
        Intent intent = new Intent(mDrawerLayoutActivity, EditListItemActivity.class);

        // EditListItemActivity is given only the local item id, under the key itemId.
        intent.putExtra("itemId", item.getLocalListItemId());
        startActivity(intent);
    }

    AdapterView.OnItemClickListener mUpperListViewItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> arg0, View view, int position,
                                long id) {

        }
    };

    AdapterView.OnItemLongClickListener mUpperListViewItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {
            // A long press moves an upper item into the basket, the same as an icon tap, with
            // animation and sync.
            ListItem item = getTrueListItem(mUpperArrayList.get(position));
            updateListItemStatus(item, 1, true, true);
            return true;
        }
    };

    AdapterView.OnItemLongClickListener mLowerListViewItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {
            // A long press moves a basket item back to the upper list.
            ListItem item = getTrueListItem(mLowerArrayList.get(position));
            updateListItemStatus(item, 0, true, true);
            return true;
        }
    };

    private final View.OnClickListener mOnAddListClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AddSubscriptionActivity.class);

            startActivity(intent);

        }
    };

    /**
     * Counts leave out removal-flagged items, so a label can be lower than its adapter's row
     * count.
     */
    private void updateListCountText() {
        mUpperListItemCountTextView.setText(String.valueOf(countShownItems(mUpperArrayList)));
        mLowerListItemCountTextView.setText(String.valueOf(countShownItems(mLowerArrayList)));
    }

    /**
     * Items flagged for removal stay in the adapters as hidden rows until the next load, so they
     * are not counted.
     */
    private static int countShownItems(List<ListItem> items) {
        int count = 0;
        for (ListItem item : items) {
            if (item.getRemoveServerSyncFlag() != 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Starts a fresh load of the current list. Both adapters are emptied first so stale rows never
     * mix with new ones. Any earlier load is cancelled, and a cancelled AsyncTask runs onCancelled
     * instead of onPostExecute, so its result never reaches the adapters.
     */
    private void addListItemsToAdapterFromLocalDatabase() {
        mUpperListAdapter.clear();
        mLowerListAdapter.clear();
        if (mGetListItemAsyncTask != null) {
            mGetListItemAsyncTask.cancel(true);
            if (mGetListItemAsyncTask.isCancelled()) {
                mUpperListAdapter.clear();
                mLowerListAdapter.clear();
            }
        }
        mGetListItemAsyncTask = new GetListItems();
        mGetListItemAsyncTask.execute();
    }

    /**
     * Picks one of four display states after a load or change. With both adapters empty and a list
     * selected, the no-items hint shows. With the upper list empty and nothing arriving in it, the
     * all-in-basket hint shows beside the lower list. The same hint shows when the upper list
     * holds one row that is leaving for the basket. Otherwise both lists show.
     */
    private void handleUiForEmptyLists(boolean addedUpper, boolean addedLower) {
        mSpinner.setVisibility(View.GONE);
        updateListCountText();
        if ((mUpperListAdapter.isEmpty() && mLowerListAdapter.isEmpty()) && mCurrentSubscription != null) {
            mNoItemsInListHint.setVisibility(View.VISIBLE);
            mUpperListView.setVisibility(View.INVISIBLE);
            mLowerListContainer.setVisibility(View.INVISIBLE);
            mAllItemsIntBasketHint.setVisibility(View.GONE);
        } else if (mUpperListAdapter.isEmpty() && !addedUpper) {
            mAllItemsIntBasketHint.setVisibility(View.VISIBLE);
            mUpperListView.setVisibility(View.INVISIBLE);
            mNoItemsInListHint.setVisibility(View.GONE);
            mLowerListContainer.setVisibility(View.VISIBLE);
        } else if (mUpperListAdapter.getCount() == 1 && addedLower) {
            mAllItemsIntBasketHint.setVisibility(View.VISIBLE);
            mUpperListView.setVisibility(View.INVISIBLE);
            mNoItemsInListHint.setVisibility(View.GONE);
            mLowerListContainer.setVisibility(View.VISIBLE);
        } else {
            mLowerListContainer.setVisibility(View.VISIBLE);
            mUpperListView.setVisibility(View.VISIBLE);
            mNoItemsInListHint.setVisibility(View.GONE);
            mAllItemsIntBasketHint.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the current list's items off the main thread and returns them as [upper, lower], or
     * null when the facade returns null.
     */
    private class GetListItems extends AsyncTask<Void, Void, List<List<ListItem>>> {

        @Override
        protected List<List<ListItem>> doInBackground(Void... params) {
            // The list id comes from the preferences, not from mCurrentSubscription.
            List<ListItem> listItems = mListFacade.findListItemByLocalShoppingListId(AppApplication.getPrefs().getCurrentLocalListId());
            // The category mapping is reloaded on the worker thread on every load.
            mCategoryMapItems = databaseHelper.findCategoryMappingJustSorting();
            List<List<ListItem>> result = null;
            if (listItems != null) {
                List<ListItem> upperItems = new ArrayList<ListItem>();
                List<ListItem> lowerItems = new ArrayList<ListItem>();
                for (ListItem listitem : listItems) {
                    // Example: unflagged items with statuses 0, 1 and 2 give an upper list of the
                    // first and a lower list of the other two; a flagged item of any status is
                    // left out.
                    if (listitem.getRemoveServerSyncFlag() != 1) {
                        if (listitem.getItemStatus() == 0) {
                            upperItems.add(listitem);
                        } else {
                            lowerItems.add(listitem);
                        }
                    }
                }
                result = new ArrayList<List<ListItem>>();
                result.add(upperItems);
                result.add(lowerItems);
                return result;
            } else return result;

        }

        @Override
        protected void onPostExecute(List<List<ListItem>> result) {
            // A null result adds nothing, but the spinner is still hidden and the empty-state UI
            // still updated.
            if (result != null) {
                mUpperListAdapter.addItems(result.get(0));
                mLowerListAdapter.addItems(result.get(1));
            }
            mSpinner.setVisibility(View.GONE);
            handleUiForEmptyLists(false, false);
        }
    }

    @SuppressWarnings("unused")
    private void sortUiListsByCategoryId() {
        sortUpperArrayList();
        sortLowerArrayList();
    }

    private void sortUpperArrayList() {
        // Sorts the backing list in place by category order, using ListItemIdComparator with the
        // current mapping.
        Collections.sort(mUpperArrayList, new ListItemIdComparator(mCategoryMapItems));
    }

    private void sortLowerArrayList() {
        Collections.sort(mLowerArrayList, new ListItemIdComparator(mCategoryMapItems));
    }

    private void updateListItemStatus(ListItem listItem, int status, boolean notifyUI, boolean doRemoveAnimation) {
        // Defaults doSync to true.
        updateListItemStatus(listItem, status, notifyUI, doRemoveAnimation, true);
    }

    /**
     * Writes the new status and the update-sync flag onto the given instance and stores it, which
     * raises the model event when notifyUI is set. It then stamps the subscription as modified now
     * by the local user and schedules an upward sync. It expects a selected subscription. A null
     * item is ignored.
     */
    private void updateListItemStatus(ListItem listItem, int status, boolean notifyUI, boolean doRemoveAnimation, boolean doSync) {
        if (listItem != null) {
            listItem.setItemStatus(status);
            listItem.setUpdateServerSyncFlag(1);
            mListFacade.listItemStore(listItem, notifyUI, doRemoveAnimation);
            mCurrentSubscription.setShoppingListLastModifiedDate(new Date(System.currentTimeMillis()));
            mCurrentSubscription.setShoppingListLastModifiedUser(getResources().getString(R.string.edit_list_you_string));
            mListFacade.subscriptionUpdate(mCurrentSubscription, notifyUI);
            if (doSync) {
                // A 1.5 s debounce: taps at 0 ms and 1000 ms each cancel and reschedule, so a
                // single sync runs at 2500 ms.
                syncHandler.removeCallbacks(syncRunnable);
                syncHandler.postDelayed(syncRunnable, 1500);
            }
        }
    }

    public void syncToServer() {

        LogUtil.d(getClass(), "Syncing started. ");

        // Runs a complete sync of the current list. The failure callback does nothing, and success
        // pushes a notice to subscribers.
        ServerFacade.syncListItemsComplete(mContext, mCurrentSubscription, null, new ServerFacadeInterface() {

            @Override
            public void performIfSyncFails(String message) {
            }

            @Override
            public void performAfterSync() {
                // After a full sync, subscribers are told that this list changed, identified by
                // its server id.
                RegisteredMemberUtil.pushToSubscribers(mContext, "ListUpdated", String.valueOf(mCurrentSubscription.getServerShoppingListId()));
            }
        });
    }

    /**
     * Looks views up inside the inflated layout; it works only after onCreateView has assigned
     * mFragmentLayout.
     */
    private View findViewById(int viewId) {
        return mFragmentLayout.findViewById(viewId);
    }

    /**
     * Status 1 means the row leaves the upper list for the lower one and flies toward the lower
     * list's icon; animateStatusChangedTo0 is the mirror case.
     */
    private void animateStatusChangedTo1(ListItem oldItem, ListItem updatedItem, boolean animateRemoval) {
        animateStatusChange(oldItem, updatedItem, mUpperListView, mUpperListAdapter, mLowerListAdapter, mFlyAnimationDestinationLowerView, animateRemoval);
    }

    private void animateStatusChangedTo0(ListItem oldItem, ListItem updatedItem, boolean animateRemoval) {
        animateStatusChange(oldItem, updatedItem, mLowerListView, mLowerListAdapter, mUpperListAdapter, mFlyAnimationDestinationUpperView, animateRemoval);
    }

    /**
     * Moves a row from one adapter to the other, replacing the adapter's old instance with the
     * updated one.
     */
    private void animateStatusChange(final ListItem oldItem, final ListItem updatedItem, final ListView fromListView,
                                     final ShoppingListAdapter fromAdapter, final ShoppingListAdapter toAdapter, View flyAnimationDestination, boolean animateRemoval) {
        int position = fromAdapter.getPosition(oldItem);
        // A ListView has children only for visible rows, so the adapter position is offset by the
        // first visible one: position 12 with row 10 at the top is child 2. A row that is off
        // screen gives null.
        final View v = fromListView.getChildAt(position - fromListView.getFirstVisiblePosition());

        // A disabled row is already animating, so a second change for it is dropped; an off-screen
        // row (null) always goes ahead.
        if (v == null || v.isEnabled()) {
            if (v != null) {
                // Disabling marks the row as busy and stops a pending long press from firing on a
                // row that is about to move.
                v.setEnabled(false);
                v.cancelLongPress();
            }
            // An item scrolled out of view has no row to animate, so it is moved directly
            if (animateRemoval && v != null) {
                // The move between adapters happens in onRemove, handed to the animation, so the
                // row stays in the source list until then.
                AnimationFactory.ListItemAnimatorHandler ah = new AnimationFactory.ListItemAnimatorHandler() {

                    @Override
                    public void onRemove() {
                        fromAdapter.remove(oldItem);
                        toAdapter.add(updatedItem);
                        fromAdapter.notifyDataSetInvalidated();
                        toAdapter.notifyDataSetInvalidated();
                    }
                };
                Animator animator = AnimationFactory.BringItDown(v, mContext, flyAnimationDestination, ah, mMainView);
                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        // Counts are refreshed once the animation ends, and the row view is
                        // re-enabled.
                        updateListCountText();

                        v.setEnabled(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                });
                animator.start();
            } else {
                fromAdapter.remove(oldItem);
                toAdapter.add(updatedItem);
                fromAdapter.notifyDataSetInvalidated();
                toAdapter.notifyDataSetInvalidated();
                // No animation ends to re-enable the row, so it is re-enabled here.
                if (v != null) {
                    v.setEnabled(true);
                }
            }
        }
    }

    public void showListPopup(View v, final ListItem item) {
        // Shows an Edit/Remove popup anchored to the row's context button.
        final ListPopupWindow popup = new ListPopupWindow(getActivity());
        popup.setAnchorView(v);
        final String[] STRINGS = {"Edit", "Remove"};
        popup.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.popup_list_item, STRINGS));
        popup.setModal(true);
        // 150 dp is converted to pixels for the current screen density.
        popup.setWidth((int) DimensionUtil.getDipDim(150, getResources()));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                switch (position) {
                    case 0:
                        editListItem(item);
                        break;
                    case 1:
                        //Remove listitem
                        if(item.getKey() != null && item.getKey().getId() != 0) {
                            item.setDate(Calendar.getInstance().getTime());
                            item.setRemoveServerSyncFlag(1);
                            mListFacade = AppApplication.getListFacade();
                            mListFacade.listItemStore(item);
                            ServerFacade.syncListItemsUpOnlyAndPush(item.getLocalListId());
                        }else{
                            mListFacade.removeListItem(item);
                        }
                        break;
                    default:
                        break;
                }
                // Runs after any choice, Edit included, and stamps the list as changed now by the
                // local user.
                mCurrentSubscription.setShoppingListLastModifiedDate(new Date(System.currentTimeMillis()));
                mCurrentSubscription.setShoppingListLastModifiedUser(getResources().getString(R.string.edit_list_you_string));
                mListFacade.subscriptionUpdate(mCurrentSubscription);
            }
        });
        popup.show();
    }
}
