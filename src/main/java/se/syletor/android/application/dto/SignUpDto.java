/*
 * Request body for creating an account; it is filled through its setters and read only by
 * reflection-based serialization, since it offers no getters.
 */
package se.syletor.android.application.dto;

/**
 * This class represents a JSON object with a nickname, a user id and a password.
 */
public class SignUpDto {

	private String nickname;
	/**
	 * Stored as keyId, as in UserIdDto, but written only through setUserId.
	 */
	private String keyId;
	private String password;

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUserId(String userId) {
		this.keyId = userId;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
