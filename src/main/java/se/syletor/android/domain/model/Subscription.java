/*
 * Stores a subscription to a shopping list as a row of subscription_t through ORMLite annotations,
 * together with cached list details such as name, user nicks, owner nick, store and last-modified
 * data. save inserts when no row is found for localId and otherwise routes through update, and
 * both paths report the change to DataModelUpdateNotifier with localId. The two Key fields are
 * foreign rows that ORMLite can create and refresh along with this one, while isSyncing and
 * doSyncListItems live in memory only.
 */
package se.syletor.android.domain.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;

import se.syletor.android.application.broadcastmanaging.DataModelUpdateNotifier;
import se.syletor.android.domain.enums.SubscriptionState;
import se.syletor.android.infrastructure.repository.ormlite.OrmLiteRepository;

@DatabaseTable(tableName = "subscription_t")
public class Subscription {
	
	
	@DatabaseField(columnName = "local_id", generatedId = true)
	private int localId;
	
	@DatabaseField(columnName = "local_subscription_id", canBeNull=true)
	private long localListId;
	
	@DatabaseField(columnName = "local_shopping_list_id", canBeNull=true)
	private long serverShoppingListId;
	
	@DatabaseField(columnName = "list_name", canBeNull=false)
	private String listName;
	
	/**
	 * ORMLite's foreignAutoCreate inserts this Key when its id is still unset at create time, and
	 * foreignAutoRefresh loads its full fields whenever the subscription is read.
	 */
	@DatabaseField(columnName = "shopping_list_key", canBeNull=true, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private Key shoppingListKey;
	
	/**
	 * Same foreign handling as shoppingListKey; getServerSubsriptionId reads its id.
	 */
	@DatabaseField(columnName = "key", canBeNull=true, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private Key key;
	
	/**
	 * The three sync flags are plain ints that this class only stores and returns; a new object
	 * starts with each at 0.
	 */
	@DatabaseField(columnName = "add_server_sync_flag", canBeNull=true)
	private int addServerSyncFlag;

	@DatabaseField(columnName = "remove_server_sync_flag", canBeNull=true)
	private int removeServerSyncFlag;
	
	@DatabaseField(columnName = "update_server_sync_flag", canBeNull=true)
	private int updateServerSyncFlag;
	
	/**
	 * SubDateComparator orders by this date and treats a null on either side as equal.
	 */
	@DatabaseField(columnName = "last_modified_date", dataType = DataType.DATE, canBeNull=true)
	private Date lastModifiedDate;
	
	@DatabaseField(columnName = "last_modified_user", canBeNull=true)
	private String lastModifiedUser;
	
	/**
	 * Stored as one Java-serialized value, so the whole list is written and read back together,
	 * and a change to an element is saved only by saving the subscription again.
	 */
	@DatabaseField(columnName = "shoppinglist_user_nicks", canBeNull=true, dataType = DataType.SERIALIZABLE)
	private ArrayList<String> shoppingListUserNicks;
	
	@DatabaseField(columnName = "shoppinglist_last_modifie_date", dataType = DataType.DATE, canBeNull=true)
	private Date shoppingListLastModifiedDate;
	
	@DatabaseField(columnName = "shoppinglist_last_modified_user", canBeNull=true)
	private String shoppingListLastModifiedUser = "";
	
	@DatabaseField(columnName = "shopping_list_owner_nick", canBeNull=true)
	private String shoppingListOwnerNick;
	
	@DatabaseField(columnName = "store_name", canBeNull=true, defaultValue = "Not available")
	private String storeName;
	
	/**
	 * Stored by constant name rather than ordinal, so reordering SubscriptionState keeps stored
	 * rows readable while renaming a constant does not.
	 */
	@DatabaseField(columnName = "subcription_state", dataType = DataType.ENUM_STRING , canBeNull=true)
	private SubscriptionState subscriptionState;

	/**
	 * SubStartDateComparator orders by this date, latest first.
	 */
	@DatabaseField(columnName = "subscription_start_date", dataType = DataType.DATE, canBeNull=true)
	private Date subscriptionStartDate;
	
	public boolean isSyncing = false;
	public boolean doSyncListItems;
	
	/**
	 * No-argument constructor that ORMLite uses when building objects from rows.
	 */
	public Subscription() {

	}
	
	/**
	 * Leaves key, localId and the sync flags unset; localId gets its value when save creates the
	 * row.
	 */
	public Subscription(Key shoppingListKey, String listName, Date date,
			SubscriptionState subscriptionState) {
		
		this.shoppingListKey = shoppingListKey;
		this.listName = listName;
		this.subscriptionStartDate = date;
		this.subscriptionState = subscriptionState;
	}
	
	public Key getShoppingListKey() {
		return shoppingListKey;
	}

	public void setShoppingListKey(Key shoppingListKey) {
		this.shoppingListKey = shoppingListKey;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String name) {
		this.listName = name;
	}
	
	public Date getSubscriptionStartDate() {
		return subscriptionStartDate;
	}

	public void setSubscriptionStartDate(Date date) {
		this.subscriptionStartDate = date;
	}

	public Key getKey() {
		return key;
	}

	public void setKey(Key key) {
		this.key = key;
	}
	
	public SubscriptionState getSubscriptionState() {
		return subscriptionState;
	}

	public void setSubscriptionState(SubscriptionState state) {
		this.subscriptionState = state;
	}
	
	public int getLocalId() {
		return localId;
	}

	public void setLocalId(int localId) {
		this.localId = localId;
	}
	
	public int getAddServerSyncFlag() {
		return addServerSyncFlag;
	}
	
	public int getRemoveServerSyncFlag() {
		return removeServerSyncFlag;
	}

	public void setRemoveServerSyncFlag(int removeServerSyncFlag) {
		this.removeServerSyncFlag = removeServerSyncFlag;
	}
	
	public int getUpdateServerSyncFlag() {
		return updateServerSyncFlag;
	}

	public void setUpdateServerSyncFlag(int updateServerSyncFlag) {
		this.updateServerSyncFlag = updateServerSyncFlag;
	}
	
	public long getLocalListId() {
		return localId;
	}

	public void setLocalListId(long localSubscriptionId) {
		this.localListId = localSubscriptionId;
	}
		
	/**
	 * Reads the id straight from key, so it throws NullPointerException while key is null.
	 */
	public long getServerSubsriptionId() {
		return key.getId();
	}
	
	/**
	 * Throws NullPointerException while shoppingListKey is null.
	 */
	public long getServerShoppingListId() {
		return shoppingListKey.getId();
	}

	public void setServerShoppingListId(long serverShoppingListId) {
		this.serverShoppingListId = serverShoppingListId;
	}
	
	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}
	
	public void setLastModifiedDate(Date date) {
		lastModifiedDate = date;
	}
	
	public String getLastModifiedUser() {
		return lastModifiedUser;
	}
	
	public void setLastModifiedUser(String user) {
		lastModifiedUser = user;
	}
	
	public ArrayList<String> getShoppingListUserNicks() {
		return shoppingListUserNicks;
	}
	
	public void setShoppingListUserNicks(ArrayList<String> nicks) {
		shoppingListUserNicks = nicks;
	}
	
	public Date getShoppingListLastModifiedDate() {
		return shoppingListLastModifiedDate;
	}
	
	public void setShoppingListLastModifiedDate(Date date) {
		shoppingListLastModifiedDate = date;
	}
	
	public String getShoppingListLastModifiedUser() {
		return shoppingListLastModifiedUser;
	}
	
	public void setShoppingListLastModifiedUser(String user) {
		shoppingListLastModifiedUser = user;
	}
	
	public String getShoppingListOwnerNick() {
		return shoppingListOwnerNick;
	}
	
	public void setShoppingListOwnerNick(String nick) {
		shoppingListOwnerNick = nick;
	}
	
	public String getStoreName() {
		return storeName;
	}
	
	public void setStoreName(String store) {
		storeName = store;
	}
	
	public void setAddServerSyncFlag(int addServerSyncFlag) {
		this.addServerSyncFlag = addServerSyncFlag;
	}
	
	//Save the subscription to the repository, without the list items...
	public int save(OrmLiteRepository dbHelper) {

		// Upserts by localId. A new row dispatches SHOPPINGLIST_ADD after create, so the event carries the
		// generated id. An existing row goes through update and dispatches SHOPPINGLIST_UPDATE.
		Subscription storedSubscription = dbHelper.getSubscription().getByLocalId(localId);
		int result = 0;
		if (storedSubscription == null) {
			// Because both Key fields use foreignAutoCreate, this create may also insert those Key
			// rows.
			result = dbHelper.getSubscription().create(this);
			//The "subscription added" event
			DataModelUpdateNotifier.dispatchEvent(DataModelUpdateNotifier.SHOPPINGLIST_ADD, this.localId);	
		}
		else {
			// update(dbHelper) notifies, so each save dispatches one event, ADD or UPDATE.
			result = this.update(dbHelper);	
		}
			
		return result;
	}
	
	/**
	 * Looks up a stored subscription by the shopping list key's id; when none exists it records
	 * that id in serverShoppingListId and returns false, otherwise it returns true.
	 * shoppingListKey must be non-null.
	 */
	public boolean hasServerIdStoredLocally(OrmLiteRepository dbHelper) {

		Subscription storedSubscription = dbHelper.getSubscription().getByLocalShoppingListId(shoppingListKey.getId());
		boolean result = true;
		if (storedSubscription == null) {
			this.setServerShoppingListId(shoppingListKey.getId());
			result = false;
		}
			
		return result;
	}
	
	//Save the item to the repository
	public int update(OrmLiteRepository dbHelper) {
		// Default path used by save: writes the row and dispatches SHOPPINGLIST_UPDATE.
		return update(dbHelper, true);
	}
	
	//Save the item to the repository
	public int update(OrmLiteRepository dbHelper, boolean doNotify) {

		//Take the local ids from the stored subscription
		Subscription storedSubscription = dbHelper.getSubscription().getByLocalId(localId);
		// When the lookup finds nothing, localId and localListId keep their current values and the
		// update still runs.
		if (storedSubscription != null){			
			this.setLocalListId(storedSubscription.getLocalId());
			this.setLocalId(storedSubscription.getLocalId());
		}
		
		int result = dbHelper.getSubscription().update(this);	
		
		// Passing false saves without dispatching SHOPPINGLIST_UPDATE.
		if (doNotify) {
			//The "subscription updated" event
			DataModelUpdateNotifier.dispatchEvent(DataModelUpdateNotifier.SHOPPINGLIST_UPDATE, this.localId);		
		}
			
		return result;

	}
	
	//Delete the item from the repository
	public int delete(OrmLiteRepository dbHelper) {

		// Unlike save and update, dispatches no DataModelUpdateNotifier event.
		return dbHelper.getSubscription().delete(this);
	}
	
}
