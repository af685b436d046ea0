package se.syletor.android.application.dto;

import java.util.ArrayList;

/**
 * This class represents a JSON object with a device registration ID,
 * an event, a value and the ids of the users the event is for.
 */
@SuppressWarnings("UnusedDeclaration")
public class UserPushEventDto {

	/**
	 * Held as a boxed Long so it can be unset. getValue unboxes it and throws NullPointerException
	 * if setValue was never called.
	 */
	private Long value;
	private String event;
	private String deviceRegID;
	/**
	 * The setter keeps and the getter returns the same list instance, so changes made by a caller
	 * show up here.
	 */
	private ArrayList<String> forUserId;

	public UserPushEventDto(){
		
	}

	/**
	 * @return the value
	 */
	public long getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(long value) {
		this.value = value;
	}

	/**
	 * @return the event
	 */
	public String getEvent() {
		return event;
	}

	/**
	 * @param event the event to set
	 */
	public void setEvent(String event) {
		this.event = event;
	}

	/**
	 * @return the deviceRegID
	 */
	public String getDeviceRegID() {
		return deviceRegID;
	}

	/**
	 * @param deviceRegID the deviceRegID to set
	 */
	public void setDeviceRegID(String deviceRegID) {
		this.deviceRegID = deviceRegID;
	}

    /**
     * @return the forUserId
     */
    public ArrayList<String> getForUserId() {
        return forUserId;
    }

    /**
     * @param forUserId the forUserId to set
     */
    public void setForUserId(ArrayList<String> forUserId) {
        this.forUserId = forUserId;
    }

}
