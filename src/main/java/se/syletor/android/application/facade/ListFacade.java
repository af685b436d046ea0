/*
 * Creates and persists shopping-list subscriptions and list items in the local OrmLite repository,
 * and stores batches of subscriptions received from the server. Creation reads the user
 * preferences through UserSharedPreferencesFacade and takes either the next local list number from
 * the numberOfLocalLists counter or the current-list ids. It then builds the kind and parent keys
 * and saves through the entity's own save, update or delete method with this facade's repository.
 * Every store and remove method ignores a null argument, and the batch methods loop over the
 * single-item methods.
 */
package se.syletor.android.application.facade;

import android.content.Context;

import java.util.Calendar;
import java.util.List;

import se.syletor.android.application.impl.LogUtil;
import se.syletor.android.domain.enums.SubscriptionState;
import se.syletor.android.domain.model.Key;
import se.syletor.android.domain.model.ListItem;
import se.syletor.android.domain.model.ParentKey;
import se.syletor.android.domain.model.ShoppingList;
import se.syletor.android.domain.model.Subscription;
import se.syletor.android.domain.model.UserSharedPreferences;
import se.syletor.android.infrastructure.repository.ormlite.OrmLiteRepository;

public class ListFacade {
    private final OrmLiteRepository repo;
    private final UserSharedPreferencesFacade userSharedPreferencesFacade;

    /**
     * Each instance builds its own repository and preferences facade from the given context.
     */
    public ListFacade(Context context) {
        repo = new OrmLiteRepository(context);
        userSharedPreferencesFacade = new UserSharedPreferencesFacade(context);
    }

    /**
     * Returns the same repository this facade saves through, so callers can run repository queries
     * directly.
     */
    public OrmLiteRepository getRepositoryInstance() {
        return repo;
    }

    /**
     * Builds an ACTIVE subscription whose parent key is the user's email, sets its sync flag to 1,
     * and persists it. Its local list id is the current numberOfLocalLists counter, which is then
     * incremented and stored. For example, a counter of 3 gives local list id 3 and leaves the
     * counter at 4.
     */
    public Subscription createSubscription(String shoppingListName) {
        UserSharedPreferences userSharedPreferences = userSharedPreferencesFacade.find();
        Subscription subscription = new Subscription();

        ParentKey parentKey = new ParentKey();
        parentKey.setId(0);
        parentKey.setKind("User");
        parentKey.setName(userSharedPreferences.getEmail());

        Key key = new Key();
        key.setId(0);
        key.setKind("Subscription");
        key.setParentKey(parentKey);

        Key shoppingListKey = new Key();
        shoppingListKey.setId(-1);
        shoppingListKey.setKind("ShoppingList");

        subscription.setKey(key);
        subscription.setShoppingListKey(shoppingListKey);
        // The start date and the last-modified date come from separate Calendar.getInstance calls,
        // so they can differ by a few milliseconds.
        subscription.setSubscriptionStartDate(Calendar.getInstance().getTime());
        subscription.setShoppingListLastModifiedDate(Calendar.getInstance().getTime());
        subscription.setShoppingListLastModifiedUser(userSharedPreferences.getUserNick());
        subscription.setListName(shoppingListName);
        subscription.setSubscriptionState(SubscriptionState.ACTIVE);
        subscription.setAddServerSyncFlag(1);
        subscription.setLocalListId(userSharedPreferences.getNumberOfLocalLists());

        // The counter is advanced and written back before the subscription is saved, so the next
        // created or server-received subscription gets the following number.
        userSharedPreferences.setNumberOfLocalLists(userSharedPreferences.getNumberOfLocalLists() + 1L);
        userSharedPreferencesFacade.store(userSharedPreferences);
        LogUtil.d(getClass(), "Added Subscription LocalSubscriptionId: " + subscription.getLocalListId());
        LogUtil.d(getClass(), "Added Subscription name: " + subscription.getListName());
        subscriptionStore(subscription);
        return subscription;
    }

    /**
     * Creates an item in the user's current list and saves it with UI notification and remove
     * animation both on.
     */
    public ListItem createListItem(String listItemName, int category, String comments) {
        UserSharedPreferences userSharedPreferences = userSharedPreferencesFacade.find();
        long serverListId = userSharedPreferences.getCurrentServerListId();
        long localListId = userSharedPreferences.getCurrentLocalListId();
        boolean isCurrentListLocalList = userSharedPreferences.isCurrentListLocalList();
        LogUtil.d(getClass(), "ServerListID: " + userSharedPreferences.getCurrentServerListId());
        LogUtil.d(getClass(), "LocalListID: " + userSharedPreferences.getCurrentLocalListId());
        LogUtil.d(getClass(), "ListName: " + userSharedPreferences.getCurrentListName());
        ListItem listItem = new ListItem();
        ParentKey parentKey = new ParentKey();
        parentKey.setKind("ShoppingList");

        // Both branches set the local parent id and local list id to the current local list id.
        // Only the parent key id differs: 0 for a local-only list, otherwise the current server
        // list id. For example, with local id 2, server id 57 and a non-local list, the item gets
        // local ids 2 and parent key id 57.
        if (isCurrentListLocalList) {
            listItem.setLocalParentId(localListId);
            listItem.setLocalListId(localListId);
            parentKey.setId(0);
        } else {
            listItem.setLocalParentId(localListId);
            listItem.setLocalListId(localListId);
            parentKey.setId(serverListId);
        }

        Key key = new Key();
        key.setKind("ListItem");
        key.setParentKey(parentKey);
        listItem.setKey(key);
        listItem.setItemName(listItemName);
        listItem.setItemCategory(category);
        listItem.setDate(Calendar.getInstance().getTime());
        // Flag value 1 is the same one createSubscription sets on a new subscription.
        listItem.setAddServerSyncFlag(1);
        listItem.setItemComment(comments);
        listItemStore(listItem);
        return listItem;
    }

    public List<ListItem> findListItemByShoppingListId(int shoppingListId) {
        return repo.getListItem().getByShoppingListId(shoppingListId);
    }

    public List<ListItem> findListItemByLocalShoppingListId(long localShoppingListId) {
        return repo.getListItem().getByLocalShoppingListId(localShoppingListId);
    }

    public List<ListItem> findListItemByLocalParentId(long localParentId) {
        return repo.getListItem().getByLocalParentId(localParentId);
    }

    /**
     * The item id comes first and the list id second, matching the repository call rather than the
     * method name.
     */
    public ListItem findListItemByLocalParentIdAndItemId(long localListItemId, long localShoppingListId) {
        return repo.getListItem().getByLocalListItemIdAndShoppingListId(localListItemId, localShoppingListId);
    }

    public List<ShoppingList> findAllShoppingList() {
        return repo.getShoppingList().getAll();
    }

    public Subscription findSubscriptionByLocalId(int localId) {
        return repo.getSubscription().getByLocalId(localId);
    }

    public Subscription findSubscriptionByLocalSubscriptionId(long localId) {
        return repo.getSubscription().getByLocalSubscriptionId(localId);
    }

    /**
     * Uses the repository's local-shopping-list-id query; subscriptionFromServerStoreBatch passes
     * a subscription's list key id to the same query.
     */
    public Subscription findSubscriptionByShoppingListId(long shoppingListId) {
        return repo.getSubscription().getByLocalShoppingListId(shoppingListId);
    }

    public List<Subscription> findAllSubscription() {
        return repo.getSubscription().getAll();
    }

    public List<Subscription> findAllSubscriptionExceptRemoveServerSync() {
        return repo.getSubscription().getAllExceptRemoveServerSync();
    }

    /**
     * The one-argument form saves with both flags true; the two-argument form passes its notifyUi
     * value for both.
     */
    public void listItemStore(ListItem listItem) {
        if (listItem != null) {
            listItem.save(repo, true, true);
        }
    }

    public void listItemStore(ListItem listItem, boolean notifyUi) {
        if (listItem != null) {
            listItem.save(repo, notifyUi, notifyUi);
        }
    }

    public void listItemStore(ListItem listItem, boolean notifyUi, boolean doRemoveAnimation) {
        if (listItem != null) {
            listItem.save(repo, notifyUi, doRemoveAnimation);
        }
    }

    /**
     * A null list is ignored; each item is saved with both flags on, and null entries are skipped
     * by listItemStore.
     */
    public void listItemStoreBatch(List<ListItem> listItems) {
        if (listItems != null) {
            for (ListItem listItem : listItems) {
                listItemStore(listItem, true, true);
            }
        }
    }

    public void shoppingListStore(ShoppingList shoppingList) {
        if (shoppingList != null) {
            shoppingList.save(repo);
        }
    }

    /**
     * A null list is ignored, and null entries are skipped by shoppingListStore.
     */
    public void shoppingListStoreBatch(List<ShoppingList> shoppingLists) {
        if (shoppingLists != null) {
            for (ShoppingList shoppingList : shoppingLists) {
                shoppingListStore(shoppingList);
            }
        }
    }

    public void subscriptionStore(Subscription subscription) {
        if (subscription != null) {
            subscription.save(repo);
        }
    }

    /**
     * Defaults notifyUi to true.
     */
    public void subscriptionUpdate(Subscription subscription) {
        subscriptionUpdate(subscription, true);
    }

    /**
     * Copies the list key id into the server shopping list id before updating, so
     * getShoppingListKey must not return null. The logged number is the value update returns.
     */
    public void subscriptionUpdate(Subscription subscription, boolean notifyUi) {
        if (subscription != null) {
            subscription.setServerShoppingListId(subscription.getShoppingListKey().getId());
            int i = subscription.update(repo, notifyUi);
            LogUtil.d(getClass(), "item updated " + i);
        }
    }

    /**
     * Saves each entry as a new store; server batches go through subscriptionFromServerStoreBatch
     * instead, which handles entries already stored.
     */
    public void subscriptionStoreBatch(List<Subscription> subscriptions) {
        if (subscriptions != null) {
            for (Subscription subscription : subscriptions) {
                subscriptionStore(subscription);
            }
        }
    }

    /**
     * Merges subscriptions received from the server. An entry already stored locally, as
     * hasServerIdStoredLocally reports, is matched by its list key id, takes the stored
     * subscription's local id and goes through subscriptionUpdate. A new entry gets the next local
     * list number and doSyncListItems set before it is saved. Entries must not be null, since each
     * one is dereferenced without a check.
     */
    public void subscriptionFromServerStoreBatch(List<Subscription> subscriptions) {
        if (subscriptions != null) {
            for (Subscription subscription : subscriptions) {
                if (subscription.hasServerIdStoredLocally(repo)) {
                    Subscription localSubscription = repo.getSubscription().getByLocalShoppingListId(subscription.getShoppingListKey().getId());
                    subscription.setLocalId(localSubscription.getLocalId());
                    subscriptionUpdate(subscription);

                } else {
                    // Preferences are re-read for each new entry, so numbers keep rising through
                    // the batch. With a counter of 5 and two new subscriptions, they get 5 and 6
                    // and the counter ends at 7.
                    UserSharedPreferences userSharedPreferences = userSharedPreferencesFacade.find();
                    subscription.setLocalListId(userSharedPreferences.getNumberOfLocalLists());
                    userSharedPreferences.setNumberOfLocalLists(userSharedPreferences.getNumberOfLocalLists() + 1L);
                    userSharedPreferencesFacade.store(userSharedPreferences);
                    subscription.doSyncListItems = true;
                    subscriptionStore(subscription);
                }
            }
        }
    }

    public void removeListItem(ListItem listItem) {
        if (listItem != null) {
            listItem.delete(repo);
        }
    }

    /**
     * A null list is ignored, and null entries are skipped by removeListItem.
     */
    public void removelistItemBatch(List<ListItem> listItems) {
        if (listItems != null) {
            for (ListItem listItem : listItems) {
                removeListItem(listItem);
            }
        }
    }

    /**
     * Deletes through the subscription's own delete with this facade's repository.
     */
    public void removeSubscription(Subscription subscription) {
        if (subscription != null) {
            subscription.delete(repo);
        }
    }

}
