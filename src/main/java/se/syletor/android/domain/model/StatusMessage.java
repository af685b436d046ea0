/*
 * Reply status fields filled by deserialization, as there are no setters; success stays false, and
 * error and message stay null, when the reply lacks them.
 */
package se.syletor.android.domain.model;

/**
 * The status fields of a reply from the list server, read by Gson from the whole reply body.
 */
public class StatusMessage {

	private boolean success;
	private String error;
	private String message;

	public StatusMessage() {
	}

	public boolean getSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "success: " + success + ", error: " + error + ", message: " + message;
	}
}
