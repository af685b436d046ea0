/*
 * Reply body for a list's last change; with getters only, its two fields can be filled only by
 * reflection-based deserialization, and they stay null when absent.
 */
package se.syletor.android.application.dto;

import java.util.Date;

/**
 * This class represents a JSON object with the last change of a shopping list.
 */
public class ShoppingList {

	private Date lastModifiedDate;
	private String lastModifiedUser;

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public String getLastModifiedUser() {
		return lastModifiedUser;
	}
}
