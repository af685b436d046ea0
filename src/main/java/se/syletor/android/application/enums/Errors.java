/*
 * Maps each server error text to a constant; ListServerTest expects the login screen to show
 * WRONG_CREDENTIALS' message word for word after a wrong password.
 */
package se.syletor.android.application.enums;

/*
 * The errors the list server sends in a reply's error field. Each message equals, exactly, the
 * text the server sends, and is also shown to the user.
 */
public enum Errors {
	NO_USER("No user found"),
	WRONG_CREDENTIALS("Wrong email or password"),
	USER_NOT_ACTIVE("The user is not activated"),
	ENTITY_NOT_FOUND("Entity not found");

	private final String message;

	Errors(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
