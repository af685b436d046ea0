/*
 * Wraps an ORMLite Dao for ShoppingList rows, taken from OrmLiteDatabaseHelper in the constructor.
 * It offers create, update, delete and lookups by key id, by name, and of all rows. Each method
 * catches SQLException, prints the stack trace and returns a default instead: 0 for writes and
 * null for lookups.
 */
package se.syletor.android.infrastructure.repository.ormlite;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import se.syletor.android.application.impl.LogUtil;
import se.syletor.android.domain.model.Key;
import se.syletor.android.domain.model.ShoppingList;

public class DaoShoppingList {

	/**
	 * Stays null when the helper throws SQLException in the constructor.
	 */
	private Dao<ShoppingList, Integer> shoppingListDao; 

	public DaoShoppingList(OrmLiteDatabaseHelper db){	
		try {
			shoppingListDao = db.getShoppingListDao();
			LogUtil.d(getClass(), "RepoShoppingList");

		} catch (SQLException e) {
			e.printStackTrace();
		} 
	}
	
	public int create(ShoppingList shoppingList){
		int i =0 ;
		try {
			LogUtil.d(getClass(), "create");
			// ORMLite returns the number of rows created, so 1 on success; 0 remains if the insert
			// throws.
			i= shoppingListDao.create(shoppingList);
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		return i;
	}

	public int update(ShoppingList shoppingList){
		int i = 0;
		try {
			LogUtil.d(getClass(), "update");
			i = shoppingListDao.update(shoppingList);
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		return i;
	}

	public int delete(ShoppingList shoppingList){
		int i = 0;
		try {
			LogUtil.d(getClass(), "delete");
			i = shoppingListDao.delete(shoppingList);
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		return i;
	}
	
	public ShoppingList getByKeyId(Key key){
		ShoppingList shoppingList= null;
		try {
			QueryBuilder<ShoppingList, Integer> qb = shoppingListDao.queryBuilder();
			// Compares the "key" column with key.getId(), so the key argument must not be null;
			// queryForFirst returns the first match, or null when none match.
			qb.where()
			.eq("key", key.getId());
			LogUtil.d(getClass(), "getByKeyId: "+ key.getId());
			PreparedQuery<ShoppingList> pq=qb.prepare();
			shoppingList = shoppingListDao.queryForFirst(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		return shoppingList;
	}
	
	public ShoppingList getByItemName(String shoppingListName){
		ShoppingList shoppingList= null;
		try {
			QueryBuilder<ShoppingList, Integer> qb = shoppingListDao.queryBuilder();
			qb.where()
			.eq("name", shoppingListName);
			PreparedQuery<ShoppingList> pq=qb.prepare();
			shoppingList = shoppingListDao.queryForFirst(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		return shoppingList;
	}

	public List<ShoppingList> getAll(){
		List<ShoppingList> items = null;
		try {
			items = shoppingListDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Null here means a database error, while an empty list means no rows were found.
		return items;

	}


}
