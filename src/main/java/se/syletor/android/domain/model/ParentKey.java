/*
 * Parent reference inside a Key, stored by ORMLite; the tests find kind User above a list and kind
 * ShoppingList above an item.
 */
package se.syletor.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The key of an entity's parent on the server (id, kind and name), mapped by ORMLite to
 * parent_key_t and sent as JSON inside a Key.
 */
@DatabaseTable(tableName = "parent_key_t")
public class ParentKey {

	/**
	 * Assigned by ORMLite when the row is inserted, so it is 0 on an object never stored, and it
	 * has no setter.
	 */
	@DatabaseField(columnName = "local_id", generatedId = true)
	private int localId;

	@DatabaseField(columnName = "id")
	private long id;

	@DatabaseField(columnName = "kind")
	private String kind;

	@DatabaseField(columnName = "name")
	private String name;

	/**
	 * ORMLite builds rows through this no-argument constructor.
	 */
	public ParentKey() {
	}

	public int getLocalId() {
		return localId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
