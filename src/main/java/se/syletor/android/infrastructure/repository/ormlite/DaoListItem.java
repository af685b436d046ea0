package se.syletor.android.infrastructure.repository.ormlite;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import se.syletor.android.application.impl.LogUtil;
import se.syletor.android.domain.model.Key;
import se.syletor.android.domain.model.ListItem;
import se.syletor.android.domain.model.ParentKey;

/**
 * Wraps the ORMLite DAOs for list items and their Key and ParentKey rows. Each method catches
 * SQLException, logs it and returns 0 or null instead of throwing.
 */
public class DaoListItem {

	private Dao<ListItem, Integer> listItemDao; 
	private Dao<ParentKey, Integer> parentKeyDao; 
	private Dao<Key, Integer> keyDao; 

	/**
	 * If fetching a DAO fails, the field stays null, and later calls on it throw
	 * NullPointerException.
	 */
	public DaoListItem(OrmLiteDatabaseHelper db){

		try {
			listItemDao = db.getListItemDao();
			parentKeyDao = db.getParentKeyDao();
			keyDao = db.getKeyDao();
			LogUtil.d(getClass(), "RepoListItem");

		} catch (SQLException e) {
			LogUtil.d(getClass(), "FAILED TO RepoListItem from DB: ");

			e.printStackTrace();
		} 
	}

	/**
	 * The parent key row is written first, so that its id can be copied into the key as the
	 * shopping list id. The key is written before the item that refers to it.
	 */
	public int create(ListItem listItem){
		int i = 0;
		try {
			if (listItem.getKey()!=null){
				if(listItem.getKey().getParentKey()!=null){
					parentKeyDao.create(listItem.getKey().getParentKey());
					listItem.getKey().setShoppingListId(listItem.getKey().getParentKey().getId());
				}
				keyDao.create(listItem.getKey());
			}
			LogUtil.d(getClass(),"create listItem");
			// Gives the row count from Dao.create, or 0 when an SQLException was caught.
			i =  listItemDao.create(listItem);
		} catch (SQLException e) {
			LogUtil.d(getClass(), "FAILED TO create in DB: ");

			e.printStackTrace();
		} 
		return i;
	}

	public int update(ListItem listItem){
		int i = 0;

		try {
			// Key rows already stored are updated in place; only new ones are inserted.
			if (listItem.getKey()!=null){
				if(listItem.getKey().getParentKey()!=null){
					parentKeyDao.createOrUpdate(listItem.getKey().getParentKey());
					listItem.getKey().setShoppingListId(listItem.getKey().getParentKey().getId());
				}
				keyDao.createOrUpdate(listItem.getKey());
			}
			LogUtil.d(getClass(),"update listItem");
			i = listItemDao.update(listItem);
		} catch (SQLException e) {
			LogUtil.d(getClass(), "FAILED TO update to DB: ");

			e.printStackTrace();
		} 
		return i;
	}

	/**
	 * Deletes the parent key and key rows before the item row. The return value counts only the
	 * item rows removed.
	 */
	public int delete(ListItem listItem){
		int i = 0;
		try {
			if (listItem.getKey()!=null){
				if(listItem.getKey().getParentKey()!=null){
					parentKeyDao.delete(listItem.getKey().getParentKey());
				}
				keyDao.delete(listItem.getKey());
			}
			LogUtil.d(getClass(),"delete listItem");
			i = listItemDao.delete(listItem);
		} catch (SQLException e) {
			LogUtil.d(getClass(), "FAILED TO delete in DB: ");

			e.printStackTrace();
		} 
		return i;
	}


	/**
	 * Gives the first item with exactly this item_name, or null when none matches or the query
	 * fails.
	 */
	public ListItem getByItemName(String itemName){
		ListItem li= null;
		try {
			QueryBuilder<ListItem, Integer> qb = listItemDao.queryBuilder();
			qb.where()
			.eq("item_name", itemName);
			PreparedQuery<ListItem> pq=qb.prepare();
			li = listItemDao.queryForFirst(pq);
		} catch (SQLException e) {
			LogUtil.d(getClass(), "FAILED TO getByItemName from DB: ");

			e.printStackTrace();
		} 
		return li;
	}
	/**
	 * This method connects a Parent Key ID (id of the shoppingList or Parent object) 
	 * and the KEY Id (acts as a foreign key, since we have a triangular relationship between the shoppingListID, the Key id and finally the ListItem)
	 * The listItemID is used to find the ListItem itself.
	 * @param listItemKey
	 * Key of the listItem (part 1 of the triangular relationship shoppingListId >> ListItemID >> ListItem row in database)
	 * 
	 * @return
	 * The ListItem element found
	 */
	public ListItem getByLocalKeyIdAndShoppingListId(Key listItemKey){
		ListItem li= null;
		try {
			QueryBuilder<Key, Integer> keyQueryBuilder = keyDao.queryBuilder();

			//Find Key Table row matching the ListItemKey and the shoppingListId
			keyQueryBuilder.where()
			.eq("id", listItemKey.getId())
			.and()
			.eq("kind", "ListItem")
			.and()
			.eq("shopping_list_id", listItemKey.getShoppingListId())
			.and()
			.eq("id", listItemKey.getId());

			List<Key> keyDb = keyQueryBuilder.query();
			QueryBuilder<ListItem, Integer> qb = listItemDao.queryBuilder();
			//Find all ListItems where the local key matches the local key found in the key table
			int keyLocalId = 0;
			// If no key row matches, keyLocalId stays 0, and the item query runs with key = 0.
			if (keyDb.size()!=0){
				keyLocalId=keyDb.get(0).getLocalId();
			}
			qb.where()
			.eq("key", keyLocalId);
			LogUtil.d(getClass(),"getByKeyId: "+ listItemKey.getId()+ " and ShoppingListID: " +  listItemKey.getShoppingListId() +", with LocalKeyID: "+ keyLocalId);
			PreparedQuery<ListItem> pq=qb.prepare(); 
			li = listItemDao.queryForFirst(pq);
		} catch (SQLException e) {
			LogUtil.d(getClass(), "FAILED TO getByShoppingListId from DB: ");

			e.printStackTrace();
		} 
		return li;
	}

	/**
	 * This method connects a localSHoppingListId and a localListItemId
	 * @param listItemId
	 * @param shoppingListId
	 * @return the matching ListItem, or null if none is found
	 */
	public ListItem getByLocalListItemIdAndShoppingListId(long listItemId, long shoppingListId){
		ListItem li= null;
		try {
			QueryBuilder<ListItem, Integer> qb = listItemDao.queryBuilder();
			qb.where()
			.eq("local_id", listItemId)
			.and()
			.eq("local_shopping_list_id", shoppingListId);

			LogUtil.d(getClass(),"listItemId: "+ listItemId+ " and ShoppingListID: " +   shoppingListId);
			PreparedQuery<ListItem> pq=qb.prepare(); 
			li = listItemDao.queryForFirst(pq);
		} catch (SQLException e) {
			LogUtil.d(getClass(), "FAILED TO getByShoppingListId from DB: ");

			e.printStackTrace();
		} 
		return li;
	}
	/**
	 *This method connects a Parent Key ID (id of the shoppingList or Parent object) to a list of matching ListItems.
	 * The shopping ListId is found in the Key table:
	 *...The following steps are done:
	 *#1 We find the Parent rows in the database that match the parentKeyId and ParentKey
	 *#2 We find the Key rows in the database that match those parent rows (each item has its own)
	 *#3 We find the ListItem rows in the database that match those Key rows
	 *@return
	 *The matching ListItems, or null on a database error
	 */
	public List<ListItem> getByShoppingListId(long shoppingListId){
		List<ListItem> li = null;
		try {
			LogUtil.d(getClass(), "getByShoppingListId: "+ shoppingListId);
			long parentKeyLocalId=0;
			QueryBuilder<ParentKey, Integer> parentKeyQueryBuilder=parentKeyDao.queryBuilder();
			//PART #1: find the parent of the listItemKey - important field: parentKey and parentKeyId
			parentKeyQueryBuilder.where().
			eq("id", shoppingListId)
			.and()
			.eq("kind", "ShoppingList");

			ParentKey parentKeyDb=parentKeyQueryBuilder.queryForFirst();
			if(parentKeyDb!= null){
				parentKeyLocalId=parentKeyDb.getLocalId();
				LogUtil.d(getClass(), "found Parent: "+parentKeyLocalId);
			}
			else{
				LogUtil.d(getClass(), "DID NOT find Parent: "+parentKeyLocalId);
			}

			QueryBuilder<Key, Integer> keyQueryBuilder = keyDao.queryBuilder();

			//PART #2: find the Key rows in Table  of the listItems for this particular shoppinglist
			parentKeyQueryBuilder.selectColumns("local_id");
			keyQueryBuilder.where()
			.in("parent_key", parentKeyQueryBuilder)
			.and()
			.eq("kind", "ListItem");


			// Every ListItem key under any of the list's parent rows is taken, so all the list's
			// items are returned.
			keyQueryBuilder.selectColumns("local_id");
			QueryBuilder<ListItem, Integer> qb = listItemDao.queryBuilder();
			qb.where()
			.in("key", keyQueryBuilder);
			PreparedQuery<ListItem> pq=qb.prepare(); 
			// ORMLite gives an empty list when nothing matches. Null is returned only after a
			// caught SQLException.
			li = listItemDao.query(pq);
		} catch (SQLException e) {
			LogUtil.d(getClass(), "FAILED TO getByShoppingListId from DB: ");
			e.printStackTrace();
		} 
		return li;
	}

	/**
	 * Gives an empty list when nothing matches, or null after a caught SQLException.
	 */
	public List<ListItem> getByLocalShoppingListId(long localShoppingListId){
		List<ListItem> li = null;
		try {
			QueryBuilder<ListItem, Integer> qb = listItemDao.queryBuilder();
			qb.where()
			.eq("local_shopping_list_id", localShoppingListId);
			PreparedQuery<ListItem> pq=qb.prepare(); 
			li = listItemDao.query(pq);
		} catch (SQLException e) {
			LogUtil.d(getClass(), "FAILED TO getByLocalParentId from DB: ");

			e.printStackTrace();
		} 
		return li;
	}
	
	/**
	 * Gives an empty list when nothing matches, or null after a caught SQLException.
	 */
	public List<ListItem> getByLocalParentId(long localParentId){
		List<ListItem> li = null;
		try {
			QueryBuilder<ListItem, Integer> qb = listItemDao.queryBuilder();
			qb.where()
			.eq("local_parent_id", localParentId);
			PreparedQuery<ListItem> pq=qb.prepare(); 
			li = listItemDao.query(pq);
		} catch (SQLException e) {
			LogUtil.d(getClass(), "FAILED TO getByLocalParentId from DB: ");

			e.printStackTrace();
		} 
		return li;
	}

	/**
	 * Gives every list item row, or null after a caught SQLException.
	 */
	public List<ListItem> getAll(){
		List<ListItem> items = null;
		try {
			items = listItemDao.queryForAll();
		} catch (SQLException e) {
			LogUtil.d(getClass(), "FAILED TO getAll from DB: ");

			e.printStackTrace();
		}

		return items;

	}


}
