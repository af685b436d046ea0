package se.syletor.android.application.dto;

/**
 * This class represents a JSON object with a long keyId attribute.
 */
@SuppressWarnings("UnusedDeclaration")
public class KeyIdDto {

	private long keyId;

	/**
	 * A new instance holds keyId 0 until setKeyId is called.
	 */
	public KeyIdDto(){
		
	}

	/**
	 * @return the keyId
	 */
	public long getKeyId() {
		return keyId;
	}

	/**
	 * @param keyId the keyId to set
	 */
	public void setKeyId(long keyId) {
		this.keyId = keyId;
	}
	
}
