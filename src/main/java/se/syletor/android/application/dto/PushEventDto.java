/*
 * Request body describing an event this device raises; having only setters, it is filled by the
 * caller and read only by reflection-based serialization of its fields.
 */
package se.syletor.android.application.dto;

/**
 * This class represents a JSON object with an event, its value and the sending device's
 * registration ID.
 */
public class PushEventDto {

	private String event;
	private String value;
	private String deviceRegID;

	public void setEvent(String event) {
		this.event = event;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDeviceRegID(String deviceRegID) {
		this.deviceRegID = deviceRegID;
	}
}
