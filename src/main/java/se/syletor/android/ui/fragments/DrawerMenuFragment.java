/*
 * Runs the side drawer: a grid of the user's lists, account and navigation buttons, and a banner
 * ad. The grid is reloaded from the list facade on resume, on shopping-list events and after each
 * subscription sync. Per-list item counts are computed on a worker thread into shared application
 * maps, and the adapter is then told to redraw. Model events come in through the parent's
 * broadcast receiver and are routed to these refresh paths. The item popup and the activation
 * dialog change a subscription, store it, reload the grid and, where the server knows the list,
 * push the change with a sync.
 */
package se.syletor.android.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import se.syletor.android.R;
import se.syletor.android.application.AppApplication;
import se.syletor.android.application.broadcastmanaging.DataModelUpdateNotifier;
import se.syletor.android.application.facade.ListFacade;
import se.syletor.android.application.facade.ServerFacade;
import se.syletor.android.application.facade.ServerFacadeInterface;
import se.syletor.android.application.facade.UserSharedPreferencesFacade;
import se.syletor.android.application.impl.SubStartDateComparator;
import se.syletor.android.application.util.DimensionUtil;
import se.syletor.android.domain.enums.SubscriptionState;
import se.syletor.android.domain.model.ListItem;
import se.syletor.android.domain.model.Subscription;
import se.syletor.android.infrastructure.util.GcmRegisterUtil2;
import se.syletor.android.ui.activity.AboutActivity;
import se.syletor.android.ui.activity.AddSubscriptionActivity;
import se.syletor.android.ui.activity.ApplicationLaunchActivity;
import se.syletor.android.ui.activity.DrawerLayoutActivity;
import se.syletor.android.ui.activity.EditShoppingListActivity;
import se.syletor.android.ui.activity.LoginActivity;
import se.syletor.android.ui.activity.SettingsActivity;
import se.syletor.android.ui.activity.ShareListActivity;
import se.syletor.android.ui.activity.SignUpActivity;
import se.syletor.android.ui.view.adapter.ListGridAdapter;
import se.syletor.android.ui.view.adapter.ListGridAdapter.ButtonHandler;

public class DrawerMenuFragment extends ModelListeningFragment {
	/**
	 * Stays null until the first reload that finds at least one list, so every redraw path checks
	 * it first.
	 */
	private ListGridAdapter mGridAdapter;
	private GridView mGridView;
	private Button mAddShoppingListButton;
	private Button mAboutButton, mSettingsButton, mLogInButton, mLogOutButton, mSignUpButton;
	private View mIsLoggedInBlock, mIsLoggedOutBlock;
	private TextView mLocalTextView;
	private DrawerLayoutActivity mDrawerLayoutActivity = null;
	private LinearLayout mNoListsNotLoggedIn;
	private RelativeLayout mLists, mNoLists;
	private UserSharedPreferencesFacade mUserSharedPreferencesFacade;
	private ListFacade mListFacade;
	/**
	 * Result of the last reload: lists flagged for removal are taken out, and the rest are sorted
	 * when there is more than one.
	 */
	private List<Subscription> mSubscriptions;
	/**
	 * The selected list, read back from preferences on each reload; it falls back to the first
	 * shown list when the stored one is gone.
	 */
	private Subscription mCurrentSubsription;
	private LinearLayout mAdHolder;
	private AdView mAdView;
	private View mHiddenFocus;

	private final Handler mHandler = new Handler();

	private final Runnable refreshItemSatusesRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				List<Subscription> subscriptions = mListFacade.findAllSubscription();
				for (Subscription subscription : subscriptions) {
					refreshItemStatusForList(subscription.getLocalListId());
				}
			} catch (Exception e) {
				Log.e(ApplicationLaunchActivity.class.toString(), e.toString());
			}
			if (mGridAdapter != null) {
				mGridAdapter.notifyDataSetChanged();
			}
		}
	};

	private final Handler refreshItemStausesHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_drawer_menu, container, false);
		mHiddenFocus = view.findViewById(R.id.hiddenFocus);
		mGridView = (GridView) view.findViewById(R.id.grid_view);
		mLocalTextView = (TextView) view.findViewById(R.id.locale_display);
		mAddShoppingListButton = (Button) view.findViewById(R.id.add_shoppinglist_button);
		mLogInButton = (Button) view.findViewById(R.id.logInButton);
		mLogOutButton = (Button) view.findViewById(R.id.logOutButton);
		mSignUpButton = (Button) view.findViewById(R.id.signUpButton);
		mSettingsButton = (Button) view.findViewById(R.id.settingsButton);
		mAboutButton = (Button) view.findViewById(R.id.aboutButton);
		mIsLoggedInBlock = view.findViewById(R.id.isLoggedInBlock);
		mIsLoggedOutBlock = view.findViewById(R.id.isLoggedOutBlock);
		mAdHolder = (LinearLayout) view.findViewById(R.id.adHolder);
		mLists = (RelativeLayout) view.findViewById(R.id.lists);
		mNoLists = (RelativeLayout) view.findViewById(R.id.no_lists);
		mNoListsNotLoggedIn = (LinearLayout) view.findViewById(R.id.no_list_not_logged_in);

		mAddShoppingListButton.setOnClickListener(mOnAddListClick);
		mSettingsButton.setOnClickListener(mOnSettingsClick);
		mLogInButton.setOnClickListener(mOnLogInClick);
		mAboutButton.setOnClickListener(mOnAboutClick);
		mSignUpButton.setOnClickListener(mOnSignUpClick);
		mLogOutButton.setOnClickListener(mOnLogOutClick);

		// The banner is built in code and placed in the holder layout with left-gravity layout
		// params, not declared in the XML layout.
		mAdView = new AdView(getActivity());
		mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setX(0);
		android.app.ActionBar.LayoutParams layout = new android.app.ActionBar.LayoutParams(Gravity.LEFT);
		mAdView.setLayoutParams(layout);
		mAdHolder.addView(mAdView);

		// Color settings for the ad are passed in a bundle as network extras on the request.
		Bundle bundle = new Bundle();
		
		bundle.putString("color_bg", "FFFFF5");
		bundle.putString("color_bg_top","FFFFF5");
		bundle.putString("color_border","FFFFF5");
		bundle.putString("color_link","829dc1");
		bundle.putString("color_text","ccccc5");
		bundle.putString("color_url","829dc1");
		
		AdMobExtras extras = new AdMobExtras(bundle);
		AdRequest request = new AdRequest.Builder().addNetworkExtras(extras).build();
		mAdView.loadAd(request);

		return view;
	}

	@Override
	public void onModelEvent(int eventId, ArrayList<Object> objects) {
		// The list item cases read values 0, 2 and 3. A list with fewer than four values throws before
		// the grid refreshes.
		switch (eventId) {
		// A login change redraws the logged-in and logged-out blocks and then recounts item
		// statuses.
		case DataModelUpdateNotifier.LOGIN_EVENT:
			refreshView();
			break;
		// All three item events end in the same recount; the parsed values only matter in that a
		// short value list throws first.
		case DataModelUpdateNotifier.LIST_ITEM_UPDATE:
			long listId = Long.parseLong(objects.get(0).toString());
			int eventOrigin = Integer.parseInt(objects.get(2).toString());
			boolean refresh = Boolean.parseBoolean(objects.get(3).toString());
			refreshGridList();
			break;
		case DataModelUpdateNotifier.LIST_ITEM_REMOVE:
			listId = Long.parseLong(objects.get(0).toString());
			eventOrigin = Integer.parseInt(objects.get(2).toString());
			refresh = Boolean.parseBoolean(objects.get(3).toString());
			refreshGridList();
			break;
		case DataModelUpdateNotifier.LIST_ITEM_ADD:
			listId = Long.parseLong(objects.get(0).toString());
			eventOrigin = Integer.parseInt(objects.get(2).toString());
			refresh = Boolean.parseBoolean(objects.get(3).toString());
			refreshGridList();
			break;
		case DataModelUpdateNotifier.SYNCING_LISTITEMS_UP:
			// The syncing cases only redraw with the counts already stored. The list cases reload the
			// subscriptions from the database.
			if (mGridAdapter != null) {
				mGridAdapter.notifyDataSetChanged();
			}
			
			break;
		case DataModelUpdateNotifier.SYNCING_LISTITEMS_DOWN:
			if (mGridAdapter != null) {
				mGridAdapter.notifyDataSetChanged();
			}
			
			break;
		// A list add or update changes which subscriptions exist, so these cases do a full
		// database reload.
		case DataModelUpdateNotifier.SHOPPINGLIST_ADD:
			refreshGridListFromDatabase();
			break;
			
		case DataModelUpdateNotifier.SHOPPINGLIST_UPDATE:
			refreshGridListFromDatabase();
			break;
			
		// A share result takes the same path as a login change.
		case DataModelUpdateNotifier.SUBSCRIPTION_SHARED_OK_NG:
			refreshView();
			break;
		}
	}
	
	/**
	 * Despite the name, this recounts item statuses and redraws; it does not reload the
	 * subscriptions. It does nothing until the adapter exists.
	 */
	private void refreshGridList(){
		// only update lists if the drawer is open or not animated
		if (mDrawerLayoutActivity.drawerIsOpen || !mDrawerLayoutActivity.doDrawerAnimation) {
			if (mGridAdapter != null) {
				refreshItemStatusForAllLists();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Only a DrawerLayoutActivity host is kept; in another host (the tab screen) the field stays
		// null, the facades are not set, and onResume checks the same field before using them.
		mDrawerLayoutActivity = getActivity() instanceof DrawerLayoutActivity ? (DrawerLayoutActivity) getActivity() : null;
		if (mDrawerLayoutActivity != null) {
			mListFacade = AppApplication.getListFacade();
			mUserSharedPreferencesFacade = AppApplication.getPrefsFacade();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The ad resumes in any host; only the drawer host does the data refresh below.
		mAdView.resume();

		if (mDrawerLayoutActivity != null) {
			// The counts start on a worker thread, the grid reload runs now, and refreshView may
			// start a second recount when the drawer is open.
			refreshItemStatusForAllLists();
			refreshGridListFromDatabase();
			refreshView();
		}

	}

	@Override
	public void onPause() {
		// The ad is paused before the framework pause runs.
		mAdView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mAdView.destroy();
		super.onDestroy();
	}

	/**
	 * Stops the banner and hides it; resumeAds reverses both steps.
	 */
	public void pauseAds() {
		mAdView.pause();
		mAdView.setVisibility(View.INVISIBLE);

	}

	public void resumeAds() {

		mAdView.resume();

		mAdView.setVisibility(View.VISIBLE);

	}

	private final OnClickListener mOnLogInClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
			// Login and sign-up are both started with isBoot set to false.
			loginIntent.putExtra("isBoot", false);
			startActivity(loginIntent);

		}
	};

	private final OnClickListener mOnLogOutClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ApplicationLaunchActivity.setUserAsLoggedOut();
		}
	};

	private final OnClickListener mOnSignUpClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent signUpIntent = new Intent(getActivity(), SignUpActivity.class);
			signUpIntent.putExtra("isBoot", false);
			startActivity(signUpIntent);
		}
	};

	private final OnClickListener mOnSettingsClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent startSettings = new Intent(getActivity(), SettingsActivity.class);
			startActivity(startSettings);

		}
	};

	private final OnClickListener mOnAddListClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent startAddList = new Intent(getActivity(), AddSubscriptionActivity.class);
			startActivity(startAddList);

		}
	};

	private final OnClickListener mOnAboutClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent startAbout = new Intent(getActivity(), AboutActivity.class);
			startActivity(startAbout);

		}
	};

	@Override
	public int getOptionsMenu() {
		return R.menu.mit_side_menu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.menu_sync_subscriptions:
			syncToServer();
			break;

		// The helper does the push registration in the background.
		case R.id.menu_open_gcm_register:
			GcmRegisterUtil2 gcmRegisterUtil = new GcmRegisterUtil2();
			gcmRegisterUtil.registerBackground();
			break;

		}
		// The superclass result is returned even for the two items handled here.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void refreshView() {
		// Logged in: hide the logged-out block and the no-lists-not-logged-in layout. Logged out:
		// only show the logged-out block.
		if (mUserSharedPreferencesFacade.userIsLoggedIn()) {
			mIsLoggedOutBlock.setVisibility(View.GONE);
			mNoListsNotLoggedIn.setVisibility(View.GONE);
		} else {
			mIsLoggedOutBlock.setVisibility(View.VISIBLE);
		}
		refreshGridList();
	}

	/**
	 * Collects the status(es) to display in the lists
	 */
	private void refreshItemStatusForAllLists() {
		// The database reads run off the UI thread; a failure is logged and the redraw is still
		// posted.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Subscription> subscriptions = mListFacade.findAllSubscription();
					for (Subscription subscription : subscriptions) {
						refreshItemStatusForList(subscription.getLocalListId());
					}
				} catch (Exception e) {
					Log.e(ApplicationLaunchActivity.class.toString(), e.toString());
				}
				// post sends the redraw back to the UI thread, since adapters must not be changed
				// from the worker.
				mGridView.post(new Runnable() {
					@Override
					public void run() {
						if (mGridAdapter != null) {
							mGridAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Asynchronously collects the status to display in the list
	 */
	private void refreshItemStatusForListAsync(final long localListId) {
		Thread t = new Thread() {
			public void run() {
				try {
					refreshItemStatusForList(localListId);
				} catch (Exception e) {
					Log.e(ApplicationLaunchActivity.class.toString(), e.toString());
				}
			}
		};
		t.start();
	}

	/**
	 * Collects the status to display in the list
	 */
	private void refreshItemStatusForList(long localListId) {
		// Example: items with status 1, 0 and 2 plus one flagged for removal give status1items 1
		// and status0items 2. Any status other than 1 counts as 0.
		int status0items = 0, status1items = 0;
		List<ListItem> listItems = mListFacade.findListItemByLocalShoppingListId(localListId);
		for (ListItem li : listItems) {
			if (li.getRemoveServerSyncFlag() != 1) {
				if (li.getItemStatus() == 1) {
					status1items++;
				} else {
					status0items++;
				}
			}

		}
		// Both maps are keyed by the local list id and are overwritten on every recount.
		AppApplication.status0ItemsInList.put(localListId, status0items);
		AppApplication.status1ItemsInList.put(localListId, status1items);
	}

	@Override
	public void setIsFragmentOutOfPosition(boolean isFragmentOutOfPosition) {
		super.setIsFragmentOutOfPosition(isFragmentOutOfPosition);
	}

	private void refreshGridListFromDatabase() {

		mSubscriptions = mListFacade.findAllSubscription();
		mCurrentSubsription = mListFacade.findSubscriptionByLocalSubscriptionId(mUserSharedPreferencesFacade.getCurrentLocalList());
		int numberOfSubscriptions = 0;
		boolean currentSubscriptionExists = false;
		
		// The iterator's remove is used so that deleting during the walk does not throw
		// ConcurrentModificationException.
		Iterator<Subscription> i = mSubscriptions.iterator();
		while (i.hasNext()) {
		   Subscription s = i.next(); 
		    if(s.getRemoveServerSyncFlag() == 1){
		    	i.remove();
		    }
		}
		
		for (Subscription subscription : mSubscriptions) {
			if (subscription.getRemoveServerSyncFlag() != 1) {
				numberOfSubscriptions++;
			}
			// The stored list only counts as present when it is among the remaining lists and is
			// not itself flagged for removal.
			if((mCurrentSubsription != null && mCurrentSubsription.getLocalListId() == subscription.getLocalListId()) && mCurrentSubsription.getRemoveServerSyncFlag() != 1){
				currentSubscriptionExists = true;
			}
		}

		if (mSubscriptions != null && (mSubscriptions.size() != 0)) {
			

			mLists.setVisibility(View.VISIBLE);
			mNoLists.setVisibility(View.GONE);

			// Lists are sorted by SubStartDateComparator, so the fallback at index 0 depends on
			// that order.
			if (mSubscriptions.size() > 1) {
				Collections.sort(mSubscriptions, new SubStartDateComparator());
			}

			// On the first non-empty result the adapter and click listener are created once; later
			// reloads only swap the items.
			if (mGridAdapter == null) {
				mGridAdapter = new ListGridAdapter(mDrawerLayoutActivity, mSubscriptions, new ButtonHandler() {
					@Override
					public void onContextMenuButtonClick(View view, int position) {
						showListPopup(view, position);
					}

				}, mListFacade);

				mGridView.setAdapter(mGridAdapter);
				mGridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						onGridItemClick((GridView) parent, view, position, id);
					}
				});
			} else {
				mGridAdapter.setItems(mSubscriptions);
				mGridAdapter.notifyDataSetChanged();
			}

			// Example: the stored list id is 7 but list 7 was just flagged; the first sorted list
			// becomes current, is saved and is shown in the content area.
			if(!currentSubscriptionExists){
				mCurrentSubsription = mSubscriptions.get(0);
				mUserSharedPreferencesFacade.setCurrentLocalList(mCurrentSubsription);
				mDrawerLayoutActivity.refreshContentFragment();
				
			}
			
			//Signal that there are lists available.
			DataModelUpdateNotifier.dispatchEvent(DataModelUpdateNotifier.ARE_THERE_LISTS, true);
		}
		
		
		
		// Only an empty result reaches this block, so ARE_THERE_LISTS is sent exactly once per reload,
		// either true or false.
		if (mSubscriptions == null || mSubscriptions.size() == 0) {
			
			//Signal that there are no lists available.
			DataModelUpdateNotifier.dispatchEvent(DataModelUpdateNotifier.ARE_THERE_LISTS, false);
			// The empty-state panel replaces the grid.
			mNoLists.setVisibility(View.VISIBLE);
			mLists.setVisibility(View.GONE);
		}

	}

	/**
	 * Ignored outside the drawer host. An ENROLLED list must be accepted first; any other list
	 * becomes current and the content pane opens on it.
	 */
	public void onGridItemClick(GridView parent, View view, int position, long id) {
		if (mDrawerLayoutActivity != null) {
			Subscription subscription = mGridAdapter.getItem(position);
			
			if(subscription.getSubscriptionState() == SubscriptionState.ENROLLED){
				showActivateSubscriptionDialog(subscription);
			} else{
				mCurrentSubsription = subscription;
				mUserSharedPreferencesFacade.setCurrentLocalList(subscription);
				// The grid redraws so it reflects the new current list.
				mGridAdapter.notifyDataSetChanged();
				mDrawerLayoutActivity.refreshContentFragment();
				mDrawerLayoutActivity.openContent();
			}
		}

	}

	/**
	 * Shows a modal share/remove/edit menu for the grid item at position, anchored to its context
	 * button.
	 */
	public void showListPopup(final View anchor, int position) {

		final Subscription subscription = mGridAdapter.getItem(position);

		final ListPopupWindow popup = new ListPopupWindow(getActivity());
		popup.setAnchorView(anchor);

		// The order of these strings must match the switch cases: 0 share, 1 remove, 2 edit.
		final String[] STRINGS = { getResources().getString(R.string.drawer_grid_item_popup_share),
				getResources().getString(R.string.drawer_grid_item_popup_remove),
				getResources().getString(R.string.drawer_grid_item_popup_edit), };

		final ArrayAdapter<String> popupAdapter = new ArrayAdapter<String>(getActivity(), R.layout.popup_list_item, STRINGS);

		popup.setAdapter(popupAdapter);
		popup.setModal(true);
		// The width is 150 dp, converted to pixels for this screen.
		popup.setWidth((int) DimensionUtil.getDipDim(150, getResources()));
		popup.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View list, int pos, long id) {
				popup.dismiss();

				switch (pos) {
				case 0:
					Intent shareListIntent = new Intent(getActivity(), ShareListActivity.class);
					shareListIntent.putExtra("listId", subscription.getLocalListId());
					startActivity(shareListIntent);
					break;
				case 1:
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					String removeShoppingListQuestion = getResources().getString(
							R.string.drawer_grid_item_popup_remove_confirm_text)
							+ " '" + subscription.getListName() + "'?";

					builder.setMessage(removeShoppingListQuestion)
							.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(
									getResources().getString(R.string.drawer_grid_item_popup_remove_confirm_yes),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// A list with no server key, or a key with id 0, is
											// deleted here together with its items; otherwise it
											// is only flagged so the sync can remove it on the
											// server.
											if (subscription.getKey() == null || subscription.getKey().getId() == 0) {
												// Subscription has no server key, remove it locally
												mListFacade.removeSubscription(subscription);
												List<ListItem> listItems = mListFacade
														.findListItemByLocalShoppingListId(subscription
																.getLocalListId());
												if (listItems != null && listItems.size() > 0) {
													mListFacade.removelistItemBatch(listItems);
												}

												refreshGridListFromDatabase();

											} else {
												// Mark for removal and sync with the server
												subscription.setRemoveServerSyncFlag(1);
												mListFacade.subscriptionStore(subscription);
												// The reload runs before the sync so the flagged
												// list leaves the grid at once.
												refreshGridListFromDatabase();
												syncToServer();
											}

										}

									}).setNegativeButton(
									getResources().getString(R.string.drawer_grid_item_popup_remove_confirm_cancel),
									null).show();

					break;
				case 2:
					Intent editShoppingListIntent = new Intent(getActivity(), EditShoppingListActivity.class);
					editShoppingListIntent.putExtra("listId", subscription.getLocalListId());
					startActivity(editShoppingListIntent);
					break;
				}
			}
		});
		popup.show();

	}
	
	/**
	 * After a full subscription sync the grid is reloaded from the database.
	 */
	public void syncToServer(){
		ServerFacade.syncSubscriptionsComplete(getActivity(), new ServerFacadeInterface() {
			
			@Override
			public void performAfterSync() {
				refreshGridListFromDatabase();
				
			}
			@Override
			public void performIfSyncFails(String resource) {
				
			}
		}, false);
	}
	
	/**
	 * Asks the user about a shared list in the ENROLLED state. The dialog cannot be cancelled, so
	 * one of its three buttons must be pressed.
	 */
	private void showActivateSubscriptionDialog(final Subscription subscription) {
		// show dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
 
		// set title
		alertDialogBuilder.setTitle(getResources().getString(R.string.shared_list_pop_up_title));
 
		// set dialog message
		alertDialogBuilder
			.setMessage(String.format(getResources().getString(R.string.shared_list_pop_up_description), subscription.getListName()))
			.setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.shared_list_pop_up_accept),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// Accept: the list is stored as ACTIVE, the grid reloads, and then the
					// activation is sent to the server.
					subscription.setSubscriptionState(SubscriptionState.ACTIVE);
					mListFacade.subscriptionStore(subscription);
					dialog.cancel();
					refreshGridListFromDatabase();
					
					ServerFacade.activateSubscription(getActivity(), subscription, null);
				}
			  })
			.setNegativeButton(getResources().getString(R.string.shared_list_pop_up_decline),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// Decline: the list is flagged for removal, hidden by the reload, and then
					// removed by the sync.
					subscription.setRemoveServerSyncFlag(1);
					mListFacade.subscriptionStore(subscription);
					dialog.cancel();
					refreshGridListFromDatabase();
					
					syncToServer();
				}
			  }).setNeutralButton(getResources().getString(R.string.shared_list_pop_up_cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
					// Cancel leaves the list ENROLLED, so the dialog comes back on the next tap.
					dialog.cancel();
				}
			  });
 
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
 
			// show it
			alertDialog.show();
	}

}
