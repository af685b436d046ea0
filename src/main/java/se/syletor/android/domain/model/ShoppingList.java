/*
 * Stores a shopping list as a row of shopping_list_t through ORMLite annotations, with its key and
 * subscriptions reference held as foreign Key rows. The three-argument constructor fills name,
 * creator and creation date and leaves both Key fields to their setters. save inserts or updates
 * depending on whether a stored list is found for the current key.
 */
package se.syletor.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import se.syletor.android.infrastructure.repository.ormlite.OrmLiteRepository;

@DatabaseTable(tableName = "shopping_list_t")
public class ShoppingList{
	

	@DatabaseField(columnName = "local_id", generatedId = true)
	private int localId;
	
	/**
	 * The column is declared NOT NULL, so name must be set before the row is created.
	 */
	@DatabaseField(columnName = "name", canBeNull=false)
	private String name;
	
	/**
	 * Declared foreign without auto-create or auto-refresh, so only the Key's id is stored, and a
	 * read gives back a Key with just its id filled in.
	 */
	@DatabaseField(columnName = "key", canBeNull=true, foreign = true)
	private Key key;

	@DatabaseField(columnName = "creator_user_id", canBeNull=true)
	private String creatorUserId;
		
	@DatabaseField(columnName = "subscription_on_this_list", canBeNull=true, foreign = true)
	private Key subscriptionsOnThisList;

	@DatabaseField(columnName = "creation_date", canBeNull=true)
	private Date creationDate;
	
	
	/**
	 * ORMLite needs this no-argument constructor to build objects read from the table.
	 */
	public ShoppingList() {
	}
	
	public ShoppingList(
			String name,
			String creatorUserId,
			Date creationDate) {

			this.name = name;
			this.creatorUserId = creatorUserId;
			this.creationDate = creationDate;
	}

	
	
	public Key getKey() {
		return key;
	}

	public void setKey(Key key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date date) {
		this.creationDate = date;
	}

	public String getCreatorUserId() {
		return creatorUserId;
	}

	public void setCreatorUserId(String userId) {
		this.creatorUserId = userId;
	}

	public Key getSubscriptionsOnThisList() {
		return subscriptionsOnThisList;
	}

	public void setSubscriptionsOnThisList(Key subscriptionsOnThisList) {
		this.subscriptionsOnThisList = subscriptionsOnThisList;
	}

	//Save the item to the repository
	public int save(OrmLiteRepository dbHelper) {

		ShoppingList storedShoppingList = dbHelper.getShoppingList().getByKeyId(this.key);
		int result = 0;
		if (storedShoppingList == null) {
			result = dbHelper.getShoppingList().create(this);
		} else {
			result = dbHelper.getShoppingList().update(this);
		}
			
		return result;
	}
	
	//Delete the item from the repository
	public int delete(OrmLiteRepository dbHelper) {

		return dbHelper.getShoppingList().delete(this);
	}

	
	
}
