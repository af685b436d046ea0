/*
 * Keeps subscriptions and their list items in step between the local store reached through
 * ListFacade and the server reached through HttpListAppRepository. Each network call runs in a
 * ListAppHttpAsyncTask: doInBackground makes the request, and onPostExecute writes the reply
 * locally and then calls the caller's ServerFacadeInterface. A complete subscription sync first
 * uploads locally flagged subscriptions, then downloads the server's subscriptions and starts item
 * syncs for them. Item syncs go through doSync, which runs the job only for a registered,
 * connected and logged-in member. Static flags here and per-list maps in AppApplication keep
 * passes for the same list or item from overlapping.
 */
package se.syletor.android.application.facade;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import se.syletor.android.R;
import se.syletor.android.application.AppApplication;
import se.syletor.android.application.broadcastmanaging.DataModelUpdateNotifier;
import se.syletor.android.application.dto.ShoppingList;
import se.syletor.android.application.enums.Errors;
import se.syletor.android.application.impl.LogUtil;
import se.syletor.android.domain.model.ListItem;
import se.syletor.android.domain.model.Subscription;
import se.syletor.android.domain.model.UserSharedPreferences;
import se.syletor.android.infrastructure.repository.HttpListAppRepository;
import se.syletor.android.infrastructure.repository.HttpListAppRepository.ResponseObject;
import se.syletor.android.infrastructure.util.RegisteredMemberUtil;
import se.syletor.android.infrastructure.util.RetryHandler;
import se.syletor.android.ui.activity.ApplicationLaunchActivity;
import se.syletor.android.ui.activity.task.ListAppHttpAsyncTask;

public class ServerFacade {

	/**
	 * Shared by every listItemsUp pass. Each pass clears it at its start, and an add, update or
	 * remove reply that is not a success sets it to true. A remove that fails with
	 * entity-not-found does not set it. A pass that sees it true clears the list's syncing-up flag
	 * and returns without calling its callback.
	 */
	static boolean breakLoopIfNotLoggedIn = false;

	/**
	 * Set when syncDeviceSubscriptionsToServer is called while an upload pass is running. After
	 * its last subscription, the running pass clears it and starts one more pass.
	 */
	private static boolean reSynSubscriptionsUp = false;

	/**
	 * Cleared after every listItemsDown reply, whatever the outcome.
	 */
	static boolean mIsSyncing = false;


	/**
	 * Runs only when RegisteredMemberUtil reports OK; otherwise nothing happens and
	 * serverInterface is never called. serverInterface and doCompleteSyncOfItems are handed on to
	 * the download step, which starts only after the upload pass reports done.
	 */
	public static void syncSubscriptionsComplete(final Context context, final ServerFacadeInterface serverInterface, final boolean doCompleteSyncOfItems) {
		LogUtil.d(ServerFacade.class, "syncToServer");

		int memberState = RegisteredMemberUtil.isRegisteredUserAndNetworkConnected(context);
		if(memberState == RegisteredMemberUtil.OK){
			UserSharedPreferencesFacade userSharedPreferencesFacade = new UserSharedPreferencesFacade(context);

			userSharedPreferencesFacade.find();

			// Sync device subscriptions to server (callback then syncs server subscriptions back to device)
			syncDeviceSubscriptionsToServer(context, 
				new ServerFacadeInterface(){
					@Override
					public void performAfterSync() {

						// Fetch subscriptions from server back to device.
						syncServerSubscriptionsToDevice(context, serverInterface, doCompleteSyncOfItems);
					}

					// syncDeviceSubscriptionsToServer never calls this method. An upload that does
					// not reach its end therefore never starts the download.
					@Override
					public void performIfSyncFails(String message) {
						// no operation needed
					}
				});
		}
	}

	/**
	 * Posts the subscription to the activate address read from a string resource. A non-null reply
	 * is stored and reported as success. A null reply reaches performIfSyncFails with a null
	 * message, not the "Null response" text that handleNullResponse sends. serverInterface may be
	 * null.
	 */
	public static void activateSubscription(final Context context, final Subscription subscription, final ServerFacadeInterface serverInterface){
		final ListFacade listFacade = AppApplication.getListFacade();
		new ListAppHttpAsyncTask<Subscription>(){
			@Override
			protected Subscription doInBackground(String... params) {
				return HttpListAppRepository.activateSubscription(subscription, context.getString(R.string.internet_address_activate_subcription));
			}

			@Override
			protected void onPostExecute(Subscription responseSubscription) {
				if (responseSubscription != null) {
					// Update list that member was subscribed to.
					listFacade.subscriptionUpdate(responseSubscription);
					if(serverInterface != null){
						serverInterface.performAfterSync();
					}
				}
				else{
					if(serverInterface != null){
						serverInterface.performIfSyncFails(null);
					}
				}
			}
		}.execute();
	}

	@Deprecated
	public static void getShoppingListMetaDataForSubscription(final Context context, final Subscription subscription, final ServerFacadeInterface serverInterface){
		final ListFacade listFacade = AppApplication.getListFacade();
		new ListAppHttpAsyncTask<ResponseObject<ShoppingList>>(){
			@Override
			protected ResponseObject<ShoppingList> doInBackground(String... params) {
				return HttpListAppRepository.getShoppingListBySubscriptionId(subscription, context.getString(R.string.internet_address_get_shopping_list_by_subscription_id));
			}

			@Override
			protected void onPostExecute(ResponseObject<ShoppingList> response) {
				if (response != null) {
					if(response.data != null){
						subscription.setLastModifiedDate(response.data.getLastModifiedDate());
						subscription.setLastModifiedUser(response.data.getLastModifiedUser());
						listFacade.subscriptionUpdate(subscription);
						if(serverInterface != null){
							serverInterface.performAfterSync();
						}
					}
					else{
						if(serverInterface != null){
							serverInterface.performIfSyncFails(null);
						}
					}
				}
				else{
					handleNullResponse(serverInterface);
				}
			}
		}.execute();
	}

	/**
	 * On success, the list's items are deleted first and then the subscription, both found through
	 * the local list id of the returned subscription. The success path calls serverInterface
	 * without a null check, so callers must pass one.
	 */
	public static void removeSubscription(final Context context, final Subscription subscription, final ServerFacadeInterface serverInterface){
		final ListFacade listFacade = AppApplication.getListFacade();
		new ListAppHttpAsyncTask<Subscription>(){
			@Override
			protected Subscription doInBackground(String... params) {
				return HttpListAppRepository.removeSubscription(subscription, context.getString(R.string.internet_address_remove_subcription));
			}

			@Override
			protected void onPostExecute(Subscription responseSubscription) {
				if (responseSubscription != null) {
					List<ListItem> listItems = listFacade.findListItemByLocalShoppingListId(responseSubscription.getLocalListId());
					listFacade.removelistItemBatch(listItems);
					listFacade.removeSubscription(responseSubscription);
					serverInterface.performAfterSync();
				}
				else{
					handleNullResponse(serverInterface);
				}

			}
		}.execute();
	}

	/**
	 * Iterates the local subscriptions and syncs flagged ones to the server: subscriptions flagged for add are created on the server,
	 * those flagged for removal are removed and those flagged for update are updated.
	 * @param context
	 * @param serverFacadeInterface
	 */
	public static void syncDeviceSubscriptionsToServer(final Context context, final ServerFacadeInterface serverFacadeInterface){

		final ListFacade listFacade  = AppApplication.getListFacade();
		
		if(AppApplication.isSubscriptionSyncingUp){
			// A call made while an upload is running only records the request here; the running
			// pass runs once more when it ends. Its serverFacadeInterface is never called.
			reSynSubscriptionsUp = true;
		}
		else{
			// The flag is set before the subscriptions are read, so any call made until the pass
			// ends only sets reSynSubscriptionsUp.
			AppApplication.setSubscriptionSyncingUp(true);
			List<Subscription> localSubscriptions = listFacade.findAllSubscription();
			
			
			// A null or empty list clears the flag and reports done at once.
			if(localSubscriptions != null && localSubscriptions.size() != 0){					
				boolean lastElement = false;
				for(final Subscription subscription : localSubscriptions){
					// The last element is found by its index equalling size minus one; with three
					// subscriptions, it is the one at index 2. The end-of-pass step runs on that
					// iteration, right after its own request is started, so the pass never waits
					// for any of its replies.
					if(localSubscriptions.indexOf(subscription) == localSubscriptions.size() - 1 || localSubscriptions.size() == 0){
						lastElement = true;
					}
	
					// If add flag is on. Do add sync
					subscriptionSync:
					if(subscription.getAddServerSyncFlag() == 1){
						// Guard against parallel adds for the same list.
						final long subId = subscription.getLocalListId();
						if(AppApplication.isListSyncingUp(subId)){
							// Only this subscription is skipped, its add still in flight. The
							// pass goes on with the others and ends as usual.
							break subscriptionSync;
						}
						// The map is keyed by local list id. It is set before the request and
						// reset first thing in onPostExecute, whatever the reply.
						AppApplication.isListSyncingUp.put(subId, true);
	
						new ListAppHttpAsyncTask<ResponseObject<Subscription>>(){
							@Override
							protected ResponseObject<Subscription> doInBackground(String... params) {
								return HttpListAppRepository.createList2(subscription, context.getString(R.string.internet_address_create_list));
							}
	
							@Override
							protected void onPostExecute(ResponseObject<Subscription> response) {
								AppApplication.isListSyncingUp.put(subId, false);
								// Success needs a non-null reply, a non-null status message and
								// getSuccess true. Only then is the returned subscription stored.
								if (response != null && (response.statusMessage != null) && response.statusMessage.getSuccess()) {
									if(response.data != null){
										listFacade.subscriptionUpdate(response.data);
									}
								}
								else if(response != null){
									RegisteredMemberUtil.handleUserNotLoggedIn(context, response.statusMessage, new RetryHandler(){
										public void retryAction(){
											super.retryAction();
											syncDeviceSubscriptionsToServer(context, serverFacadeInterface);
										}						
									});
								}
							}
						}.execute();
					}									
					// If remove flag is on. Do remove sync
					else if(subscription.getRemoveServerSyncFlag() == 1){
						// Checked only when the add flag is not 1. A successful reply deletes the
						// list's items and then the subscription. A null reply is dropped.
						new ListAppHttpAsyncTask<Subscription>(){
							@Override
							protected Subscription doInBackground(String... params) {
								return HttpListAppRepository.removeSubscription(subscription, context.getString(R.string.internet_address_remove_subcription));
							}
	
							@Override
							protected void onPostExecute(Subscription responseSubscription) {
								if (responseSubscription != null) {
									List<ListItem> listItems = listFacade.findListItemByLocalShoppingListId(responseSubscription.getLocalListId());
									listFacade.removelistItemBatch(listItems);
									listFacade.removeSubscription(responseSubscription);
								}
							}
						}.execute();
					}
					// If update flag is on. Do update sync
					else if(subscription.getUpdateServerSyncFlag() == 1){
						new ListAppHttpAsyncTask<Subscription>(){
							@Override
							protected Subscription doInBackground(String... params) {
								return HttpListAppRepository.updateSubscription(subscription, context.getString(R.string.internet_address_update_subcription));
							}
	
							@Override
							protected void onPostExecute(Subscription responseSubscription) {
								// The reply is handed to subscriptionUpdate as returned.
								listFacade.subscriptionUpdate(responseSubscription);
							}
						}.execute();
					}
	
	
					// If sync is done.
					if(lastElement){
						// Set flag
						AppApplication.setSubscriptionSyncingUp(false);
	
						if(serverFacadeInterface != null){
							serverFacadeInterface.performAfterSync();
						}

						// setSubscriptionSyncingUp(false) runs before this check, which is why the
						// rerun can start instead of being deferred again. The rerun gets the same
						// callback, so that callback fires once more at the rerun's end.
						if(reSynSubscriptionsUp){
							reSynSubscriptionsUp = false;
							syncDeviceSubscriptionsToServer(context, serverFacadeInterface);
						}
					}
				}
			}
			else{
				AppApplication.setSubscriptionSyncingUp(false);
	
				if(serverFacadeInterface != null){
					serverFacadeInterface.performAfterSync();
				}
			}
		}
	}




	/**
	 * If a subscription exists on the server but not locally it will be downloaded and added to the local database.
	 * @param context
	 * @param serverInterface
	 */
	static void syncServerSubscriptionsToDevice(final Context context, final ServerFacadeInterface serverInterface, final boolean doCompleteSyncOfItems){
		// A request made without an upload first would bring back the server's current
		// subscriptions.
		final ListFacade listFacade  = AppApplication.getListFacade();
		new ListAppHttpAsyncTask<ResponseObject<List<Subscription>>>(){
			@Override
			protected ResponseObject<List<Subscription>> doInBackground(String... params) {
				return HttpListAppRepository.getSubscription(context.getString(R.string.internet_address_get_subscriptions));
			}

			@Override
			protected void onPostExecute(ResponseObject<List<Subscription>> responseObject) {
				if (responseObject != null){
					// The status message is read without a null check, so the server must always
					// send one.
					if(responseObject.statusMessage.getSuccess()){
						// When the data is null, nothing is stored and serverInterface is never
						// called.
						if(responseObject.data != null){

							listFacade.subscriptionFromServerStoreBatch(responseObject.data);
							// A complete sync uploads and then downloads every stored
							// subscription, including ones just added from the server. Otherwise
							// the items of the reply's new subscriptions, those that
							// subscriptionFromServerStoreBatch flagged doSyncListItems, are downloaded.
							if(doCompleteSyncOfItems){
								// Each subscription gets its own up-then-down item sync with no
								// callbacks, and each one is gated again by doSync.
								for(Subscription s : listFacade.findAllSubscription()){
									// Get list items
									ServerFacade.syncListItemsComplete(context, s, null, null);
								}
							}
							else{
								for(Subscription s : responseObject.data){
									// Get list items
									if(s.doSyncListItems){
										ServerFacade.syncListItemsDownOnly(context, s, null);
									}
								}
							}


							// Called once the item syncs have been started, not when they finish.
							if(serverInterface != null){
								serverInterface.performAfterSync();
							}
						} 
					}
					else{
						// The retry reruns this download with the same callback and mode.
						RegisteredMemberUtil.handleUserNotLoggedIn(context, responseObject.statusMessage, new RetryHandler(){
							public void retryAction(){
								super.retryAction();
								syncServerSubscriptionsToDevice(context, serverInterface, doCompleteSyncOfItems);
							}						
						});
					}
				}
				else{
					handleNullResponse(serverInterface);
				}				
			}
		}.execute();
	} 





	/**
	 * Runs listItemsUp and then listItemsDown in merge mode, which does not clear the list first.
	 * serverFacadeInterfaceUp fires when the up pass reports done, before the download starts. The
	 * up pass's failure callback is empty, so a null up reply does not stop the download.
	 */
	public static void syncListItemsComplete(final Context context, final Subscription subscription, final ServerFacadeInterface serverFacadeInterfaceUp, final ServerFacadeInterface serverFacadeInterfaceDown){

		doSync(context, new ISyncJob()
		{
			@Override
			public void performSync()
			{
				listItemsUp(context, subscription, new ServerFacadeInterface(){
					@Override
					public void performAfterSync() {
						if(serverFacadeInterfaceUp != null){
							serverFacadeInterfaceUp.performAfterSync();
						}

						listItemsDown(context, subscription, serverFacadeInterfaceDown, false);
					}

					@Override
					public void performIfSyncFails(String message) {
					}});
			}
		});
	}



	/**
	 * Uploads only. The callback fires when the up pass reaches its last item, or at once if the
	 * list has no items.
	 */
	public static void syncListItemsUpOnly(final Context context, final Subscription subscription, final ServerFacadeInterface serverFacadeInterface){

		doSync(context, new ISyncJob()
		{
			@Override
			public void performSync()
			{
				listItemsUp(context, subscription, serverFacadeInterface);
			}
		});
	}


	/**
	 * Downloads only, merging into the existing local items rather than replacing them.
	 */
	public static void syncListItemsDownOnly(final Context context, final Subscription subscription, final ServerFacadeInterface serverFacadeInterface){

		doSync(context, new ISyncJob()
		{
			@Override
			public void performSync()
			{				
				listItemsDown(context, subscription, serverFacadeInterface, false);
			}
		});
	}

	/**
	 * Looks the subscription up by local list id and hands it to the overload below.
	 */
	public static void syncListItemsUpOnlyAndPush(final long localListId){
		final ListFacade listFacade  = AppApplication.getListFacade();
		Subscription subscription = listFacade.findSubscriptionByLocalSubscriptionId(localListId);
		syncListItemsUpOnlyAndPush(subscription);
	}

	/**
	 * Uses the application context, so it can be called without an activity. When the up pass
	 * reports done, it sends a "ListUpdated" push carrying the server shopping list id. That
	 * moment is when the loop ends, not when the server has answered.
	 */
	public static void syncListItemsUpOnlyAndPush(final Subscription subscription){
		final Context context = AppApplication.getAppContext();

		ServerFacade.syncListItemsUpOnly(context, subscription, 
			new ServerFacadeInterface(){

				@Override
				public void performAfterSync()
				{
					// Push to subscribers
					RegisteredMemberUtil.pushToSubscribers(context, "ListUpdated", String.valueOf(subscription.getServerShoppingListId()));
				}

				@Override
				public void performIfSyncFails(String message)
				{

				}});
	}	

	/******************************
	 * List items synchronisation *
	 ******************************/


	static void listItemsUp(Context context, Subscription subscription, final ServerFacadeInterface serverFacadeInterface){
		final ListFacade listFacade  = AppApplication.getListFacade();

		// The items are found by a local parent id equal to the subscription's local list id.
		final List<ListItem> localListItems = listFacade.findListItemByLocalParentId(subscription.getLocalListId());

		// An empty list reports done at once and never touches the list's syncing-up flag.
		if(localListItems != null && localListItems.size() > 0){
			// Set flag to avoid multiple up sync.
			AppApplication.setListItemsSyncingUp(true, subscription.getLocalListId());

			// Reset for each pass, so a failure seen in an earlier pass does not stop this one.
			breakLoopIfNotLoggedIn = false;
			boolean lastListItem = false;
			for(final ListItem listItem : localListItems){

				// The last item is found by index, as in the subscription pass. The callback fires
				// on that iteration.
				if(localListItems.indexOf(listItem) == localListItems.size() - 1){
					lastListItem = true;
				}

				// The label covers the whole chain, so break itemSync skips only this item's
				// request and still reaches the end-of-pass step. The return path, by contrast,
				// skips it.
				itemSync:
				if(breakLoopIfNotLoggedIn){
					AppApplication.setListItemsSyncingUp(false, subscription.getLocalListId());
					return;
				}
				else if(listItem.getAddServerSyncFlag() == 1){					
					// Guard against parallel adds for the same item.
					final int itemLocalId = listItem.getLocalListItemId();
					// isListAdding is keyed by the local item id. It stays true while the add is
					// in flight and is reset after the reply is handled, whatever the outcome.
					if(AppApplication.isListAdding.containsKey(itemLocalId) && AppApplication.isListAdding.get(itemLocalId)){
						// Only this item is skipped while its add is still in flight; the pass
						// goes on and ends as usual.
						break itemSync;
					}
					AppApplication.isListAdding.put(itemLocalId, true);

					// Set the proper shoppingListId that has not been present before.
					listItem.getKey().getParentKey().setId(subscription.getShoppingListKey().getId());

					new ListAppHttpAsyncTask<ResponseObject<ListItem>>(){
						@Override
						protected ResponseObject<ListItem> doInBackground(String... params) {
							return HttpListAppRepository.addListItem2(listItem, context.getString(R.string.internet_address_add_list_item));
						}

						@Override
						protected void onPostExecute(ResponseObject<ListItem> response) {
							if (response != null) {
								// The status message is read without a null check. On success, the
								// returned item replaces the local one through listItemStore.
								if(response.statusMessage.getSuccess()){
									if(response.data != null){
										LogUtil.d(this.getClass(), "listItemStore(add): " + response.data.getItemName());
										listFacade.listItemStore(response.data);
									}
								}
								else{
									// Setting the flag stops any later pass that reads it. If
									// handleUserNotLoggedIn returns false, the server message is
									// only logged. Its retry reruns the whole up pass for this
									// subscription.
									breakLoopIfNotLoggedIn = true;
									if(!RegisteredMemberUtil.handleUserNotLoggedIn(context, response.statusMessage, new RetryHandler(){
										public void retryAction(){
											super.retryAction();
											listItemsUp(context, subscription, serverFacadeInterface);
										}						
									})){
										LogUtil.d(ServerFacade.class, "Server message when trying to add list item " + response.statusMessage.toString());
									}
								}
							} 
							else{
								// Nothing is stored on a null reply, so the local item keeps its
								// flags and a later pass sends it again.
								handleNullResponse(serverFacadeInterface);
							}
							AppApplication.isListAdding.put(itemLocalId, false);
						}
					}.execute();
				}				
				else if(listItem.getUpdateServerSyncFlag() == 1 && listItem.getRemoveServerSyncFlag() != 1){
					// Guard against parallel updates for the same item.
					final long serverKey = listItem.getKey().getId();
					// This guard uses a separate map keyed by the item's server key id rather than
					// its local id.
					if(AppApplication.isListItemUpdatingUp.containsKey(serverKey) && AppApplication.isListItemUpdatingUp.get(serverKey)){
						break itemSync;
					}
					AppApplication.isListItemUpdatingUp.put(serverKey, true);
					

					new ListAppHttpAsyncTask<ResponseObject<ListItem>>(){
						@Override
						protected ResponseObject<ListItem> doInBackground(String... params) {
							return HttpListAppRepository.updateListItem2(listItem, context.getString(R.string.internet_address_update_list_item));
						}

						@Override
						protected void onPostExecute(ResponseObject<ListItem> response) {
							if (response != null) {
								if(response.statusMessage.getSuccess()){
									if(response.data != null){
										LogUtil.d(this.getClass(), "listItemStore(add): " + response.data.getItemName());
										// The update flag is cleared on the returned item before
										// it is stored with the two-argument listItemStore.
										response.data.setUpdateServerSyncFlag(0);
										listFacade.listItemStore(response.data, false);
									}
								}
								else{
									breakLoopIfNotLoggedIn = true;
									if(!RegisteredMemberUtil.handleUserNotLoggedIn(context, response.statusMessage, new RetryHandler(){
										public void retryAction(){
											super.retryAction();
											listItemsUp(context, subscription, serverFacadeInterface);
										}						
									})){
										LogUtil.d(this.getClass(), "Server message when trying to add list item " + response.statusMessage.toString());
									}
								}
							} 
							else{
								handleNullResponse(serverFacadeInterface);
							}
							AppApplication.isListItemUpdatingUp.put(serverKey, false);
						}
					}.execute();
				}
				else if(listItem.getRemoveServerSyncFlag() == 1){
					// Remove requests have no in-flight guard, so overlapping passes may both send
					// one.
					new ListAppHttpAsyncTask<ResponseObject<ListItem>>(){
						@Override
						protected ResponseObject<ListItem> doInBackground(String... params) {
							return HttpListAppRepository.removeListItem2(listItem, context.getString(R.string.internet_address_remove_list_item));
						}

						@Override
						protected void onPostExecute(ResponseObject<ListItem> response) {
							if (response != null) {
								if(response.statusMessage.getSuccess()){
									if(response.data != null){
										LogUtil.d(this.getClass(), "listItemStore(add): " + response.data.getItemName());
										// The local object, not the reply, is deleted, so its
										// local ids are the ones used.
										listFacade.removeListItem(listItem);
									}
								}
								else{
									// The server no longer has the item, so the local copy is
									// deleted too, and this failure neither stops later passes nor
									// calls handleUserNotLoggedIn.
									if(response.statusMessage.getError().equals(Errors.ENTITY_NOT_FOUND.getMessage())){
										listFacade.removeListItem(listItem);
									}
									else{
										breakLoopIfNotLoggedIn = true;
										if(!RegisteredMemberUtil.handleUserNotLoggedIn(context, response.statusMessage, new RetryHandler(){
											public void retryAction(){
												super.retryAction();
												listItemsUp(context, subscription, serverFacadeInterface);
											}						
										})){
											LogUtil.d(this.getClass(), "Server message when trying to add list item " + response.statusMessage.toString());
										}
									}
								}
							} 
							else{
								handleNullResponse(serverFacadeInterface);
							}
						}
					}.execute();
				}


				// Finished
				if(lastListItem){
					// Reached on the last item's iteration. All requests have been started by now
					// but may not be answered.
					AppApplication.setListItemsSyncingUp(false, subscription.getLocalListId());

					if(serverFacadeInterface != null){
						serverFacadeInterface.performAfterSync();
					}

					if(mReSyncUp){
						mReSyncUp = false;						
						listItemsUp(context, subscription, serverFacadeInterface);
					}
				}
			}
		}
		else{
			// With no items there is nothing to send, so the pass reports done at once.
			if(serverFacadeInterface != null){
				serverFacadeInterface.performAfterSync();
			}
		}
	}


	/**
	 * Call to update local database with list items fetched from the server. Does nothing if the list is already syncing down.
	 * @param context
	 * @param subscription
	 * @param serverFacadeInterface
	 * @param doClearAndReplace
	 */
	static void listItemsDown(final Context context, final Subscription subscription, final ServerFacadeInterface serverFacadeInterface, final boolean doClearAndReplace){


		// A missing key or a false value means no download is running for this local list id. A
		// call made while one is running returns without any callback.
		if(!AppApplication.isListItemsSyncingDown.containsKey(subscription.getLocalListId()) || !AppApplication.isListItemsSyncingDown.get(subscription.getLocalListId())){
			AppApplication.setListItemsSyncingDown(true, subscription.getLocalListId());

			// Both ids are captured before the request, so the reply is matched to this list even
			// if the subscription object changes meanwhile.
			final long serverListId = subscription.getServerShoppingListId(); 
			final long localListId = subscription.getLocalId();


			new ListAppHttpAsyncTask<ResponseObject<List<ListItem>>>(){
				@Override
				protected ResponseObject<List<ListItem>> doInBackground(String... params) {
					// The server list id is sent as a string.
					return HttpListAppRepository.getListItemsByShoppingListId(String.valueOf(serverListId), context.getString(R.string.internet_address_get_list_items_by_shopping_list_id));
				}

				@Override
				protected void onPostExecute(ResponseObject<List<ListItem>> response) {
					if (response != null) {
						if(response.statusMessage.getSuccess()){
							if(response.data != null){						
								final ListFacade listFacade = AppApplication.getListFacade();
								final List<ListItem> localListItems = listFacade.findListItemByLocalShoppingListId(localListId);

								// Clear-and-replace drops every local item, including unsent adds.
								// Merge keeps items still flagged for add.
								if(doClearAndReplace){
									clearAndReplace(listFacade, response.data, localListItems, serverListId, localListId);
								}
								else{
									manipultateExisting(listFacade, response.data, localListItems, serverListId, localListId);
								}							

								if(serverFacadeInterface != null){
									serverFacadeInterface.performAfterSync();
								}
							}
						} 
						else{
							// The retry runs with the same mode and callback. By then this reply
							// has already cleared the list's download flag, so the retry is not
							// blocked.
							RegisteredMemberUtil.handleUserNotLoggedIn(context, response.statusMessage, new RetryHandler(){
								public void retryAction(){
									super.retryAction();
									listItemsDown(context, subscription, serverFacadeInterface, doClearAndReplace);
								}						
							});
						}
					}
					else{
						handleNullResponse(serverFacadeInterface);
					}				

					mIsSyncing = false;

					// Cleared after every reply, including a failure or a null reply, so the next
					// call for this list can proceed.
					AppApplication.setListItemsSyncingDown(false, subscription.getLocalListId());
				}
			}.execute();
		}
	}

	/**
	 * Call to add server list items to local database without removing local items data.
	 * @param listFacade
	 * @param serverListItems
	 * @param localListItems
	 * @param serverListId
	 * @param localListId
	 */
	static void manipultateExisting(ListFacade listFacade, List<ListItem> serverListItems, List<ListItem> localListItems, long serverListId, long localListId){
		// Works on a copy so that deleting matches never changes localListItems while the inner
		// loop reads it. Whatever is left in the copy at the end has no server counterpart. For
		// example, local keys {1,2,3} and server keys {2,4} give: 2 updated in place, 4 inserted,
		// 1 and 3 deleted unless still flagged for add.
		List<ListItem> listItemsToRemove = new ArrayList<ListItem>(localListItems);
		for(ListItem serverListItem :  serverListItems){
			boolean existsLocally = false;
			for(ListItem localListItem : localListItems){
				// Items are matched by key id. The matched local item's parent, list and item ids
				// are copied onto the server item, so the stored item keeps this device's local
				// ids.
				if(serverListItem.getKey().getId() == localListItem.getKey().getId()){
					serverListItem.setLocalParentId(localListItem.getLocalListId());
					serverListItem.setLocalListId(localListItem.getLocalListId());
					serverListItem.setLocalListItemId(localListItem.getLocalListItemId());
					listFacade.listItemStore(serverListItem);
					// Only the copy is changed, so the inner loop over localListItems is not
					// disturbed.
					listItemsToRemove.remove(localListItem);
					existsLocally = true;
				}
			}

			// An item new to this device takes the list's local ids and the server list id before
			// it is stored.
			if(!existsLocally){
				serverListItem.setLocalParentId(localListId);
				serverListItem.setLocalListId(localListId);
				serverListItem.getKey().setShoppingListId(serverListId);
				listFacade.listItemStore(serverListItem);
			}
		}

		// Every local item whose key id matches no server item is deleted here, except one still
		// waiting for its add to reach the server.
		for(ListItem listItemToRemove : listItemsToRemove){
			if(listItemToRemove.getAddServerSyncFlag() != 1){
				listFacade.removeListItem(listItemToRemove);
			}
		}

	}


	/**
	 * Call to remove existing local list items and add fetched items to local database.
	 * @param listFacade
	 * @param serverListItems
	 * @param localListItems
	 * @param serverListId
	 * @param localListId
	 */
	static void clearAndReplace(ListFacade listFacade, List<ListItem> serverListItems, List<ListItem> localListItems, long serverListId, long localListId){
		// The server items are changed in place and collected here so they can be stored in one
		// batch.
		List<ListItem> serverListItemsLocalParentIdAdded = new ArrayList<ListItem>();

		// Every local item is deleted before storing, including items not yet sent to the server.
		// An empty server list therefore leaves the list empty.
		listFacade.removelistItemBatch(localListItems);
		for(ListItem serverListItem :  serverListItems){
			serverListItem.setLocalParentId(localListId);
			serverListItem.setLocalListId(localListId);
			serverListItem.getKey().setShoppingListId(serverListId);
			serverListItemsLocalParentIdAdded.add(serverListItem);
		}
		listFacade.listItemStoreBatch(serverListItemsLocalParentIdAdded);
		// Of the two merge methods, only this one sends the LIST_UPDATE event, passing both the
		// local and the server list ids.
		DataModelUpdateNotifier.dispatchEvent(DataModelUpdateNotifier.LIST_UPDATE, localListId, serverListId);
	}



	private static boolean mReSyncUp = false;

	/**
	 * Runs the job only when the member state is OK and the stored preferences say logged in. Not
	 * logged in asks for a login, no network is only logged, and not registered does nothing. In
	 * those cases the job's callbacks never fire.
	 */
	private static void doSync(Context context, ISyncJob syncJob){
		LogUtil.d(ServerFacade.class, "syncToServer");

		int memberState = RegisteredMemberUtil.isRegisteredUserAndNetworkConnected(context);
		if(memberState == RegisteredMemberUtil.OK){
			UserSharedPreferences userSharedPreferences = AppApplication.getPrefs();

			if(userSharedPreferences.isLoggedIn()){
				syncJob.performSync();		
			}
			else{
				ApplicationLaunchActivity.loginIsNeeded(context);
			}
		}
		else if(memberState == RegisteredMemberUtil.NO_NETWORK){
			LogUtil.d(context.getClass(), context.getString(R.string.no_network_message));
		}
		else if(memberState == RegisteredMemberUtil.NOT_REGISTERED){

		}
	}

	private static void handleSyncStart(){
		if(!mIsSyncing){
			mIsSyncing = true;
		}
	}

	/**
	 * The unit of work doSync runs when the member state allows it. Its one method starts the
	 * actual up or down pass.
	 */
	interface ISyncJob
	{
		void performSync();
	}

	/**
	 * Logs the failure and, if a callback was given, reports it with the message "Null response".
	 */
	static void handleNullResponse(ServerFacadeInterface serverInterface){
		LogUtil.d(ServerFacade.class, "Error: Response from server was null");
		if (serverInterface != null){
			serverInterface.performIfSyncFails("Null response");
		}
	}


	/**
	 * Helper interface for tying local update callbacks to server various update calls that might take long time to return.
	 *
	 */
	private interface ItemUpdateHandler
	{

		/**
		 * Callback for when an item starts syncing.
		 */
		void onItemSyncStart();

		/**
		 * Callback for when an item is synced.
		 */
		void onItemSynced();

		/**
		 * Callback to check if the sync is done.
		 */
		void checkIfSyncIsDone();
	}


}
