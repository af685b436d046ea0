package se.syletor.android.application.dto;

/**
 * This class represents a JSON object with a userId string attribute and a nickName String attribute.
 */
public class UserProfileDto {

	
	/**
	 * The field is named keyId while its accessors use userId.
	 */
	private String keyId;
	/**
	 * loginUser copies this value into the stored user nick.
	 */
	private String nickName;


	public UserProfileDto(){
		
	}
	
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
	
	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @param nickName the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
}
