/*
 * Request body that registers a device for pushes; regId and regIdPrevious hold a new and an
 * earlier registration id, and with no getters only reflection-based serialization reads it.
 */
package se.syletor.android.application.dto;

/**
 * This class represents a JSON object with a device's registration IDs, platform and id.
 */
public class UserDevice {

	private String regId;
	private String regIdPrevious;
	private String platform;
	private String deviceId;

	public void setRegId(String regId) {
		this.regId = regId;
	}

	public void setRegIdPrevious(String regIdPrevious) {
		this.regIdPrevious = regIdPrevious;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
