package se.syletor.android.application.dto;

/**
 * This class represents a JSON object with a userId string attribute.
 */
public class UserIdDto {
	
	
	/**
	 * Stored as keyId but read and written only through the userId accessors.
	 */
	private String keyId;
	
	
	/**
	 * @return the userId
	 */
	public String getUserId() {
		return keyId;
	}
	
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.keyId = userId;
	}
	
}
