/*
 * Mutable holder for user and app settings: membership and login flags, credentials, the current
 * list (server id, local id, name, and whether it is local), locale choices, drawer and
 * notification state, app version, terms agreement and the widget's list. Values are read and
 * written through plain getter and setter pairs that do no checks. The one exception is the
 * current local list id, whose setter dispatches a change event through DataModelUpdateNotifier.
 * Fields start at Java defaults: false, 0 or null.
 */
package se.syletor.android.domain.model;

import se.syletor.android.application.broadcastmanaging.DataModelUpdateNotifier;

public class UserSharedPreferences  {
	
	
	private boolean registeredMemeber;
	private boolean autoLogin;
	private String email;
	private String password;
	/**
	 * The current list is tracked by both a server id and a local id; changing this one sends no
	 * event.
	 */
	private long currentServerListId;
	private String currentListName;
	private long currentLocalListId;
	private boolean loggedIn;
	/**
	 * Stored as given; nothing here keeps it in step with actual list counts.
	 */
	private long numberOfLocalLists;
	/**
	 * Set on its own; changing either current list id does not update this flag.
	 */
	private boolean isCurrentListLocalList;
	private String language;
	private String country;
	private String userNick;
	private boolean stateDrawerOpen;
	private boolean settingsShowNotifications;
	/**
	 * Independent of the language field; setting the language leaves this flag as it is.
	 */
	private boolean langSetManually;
	private int appVersion;
	private boolean termsAgree;
	/**
	 * An int, while the other local list id fields are long.
	 */
	private int setListForWidgetLocalId;
	
	
	public boolean isRegisteredMemeber() {
		return registeredMemeber;
	}
	public void setRegisteredMemeber(boolean registeredMemeber) {
		this.registeredMemeber = registeredMemeber;
	}
	public boolean isAutoLogin() {
		return autoLogin;
	}
	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public long getCurrentServerListId() {
		return currentServerListId;
	}
	/**
	 * The parameter is named currentListId but it is stored as the server list id.
	 */
	public void setCurrentServerListId(long currentListId) {
		this.currentServerListId = currentListId;
	}
	public String getCurrentListName() {
		return currentListName;
	}
	public void setCurrentListName(String currentListName) {
		this.currentListName = currentListName;
	}
	public long getCurrentLocalListId() {
		return currentLocalListId;
	}
	/**
	 * Dispatches CHANGE_LOCAL_LIST_ID_EVENT with the old and the new id, and only when the id really changes.
	 * Setting the same id again sends nothing.
	 */
	public void setCurrentLocalListId(long currentLocalListId) {
		// The old id is read from the field before the assignment below, so a change from 3 to 5
		// dispatches (3, 5).
		if (this.currentLocalListId!= currentLocalListId){
			//Notify that the current local list id has changed!
			DataModelUpdateNotifier.dispatchEvent(DataModelUpdateNotifier.CHANGE_LOCAL_LIST_ID_EVENT, this.currentLocalListId, currentLocalListId);
		}
		
		// Runs whether or not an event was sent, so the stored id always equals the argument
		// afterwards.
		this.currentLocalListId = currentLocalListId;
	}
	public boolean isLoggedIn() {
		return loggedIn;
	}
	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
	public long getNumberOfLocalLists() {
		return numberOfLocalLists;
	}
	public void setNumberOfLocalLists(long numberOfLocalLists) {
		this.numberOfLocalLists = numberOfLocalLists;
	}
	public boolean isCurrentListLocalList() {
		return isCurrentListLocalList;
	}
	public void setCurrentListLocalList(boolean isCurrentListLocalList) {
		this.isCurrentListLocalList = isCurrentListLocalList;
	}

	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getUserNick() {
		return userNick;
	}
	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}
	public boolean isStateDrawerOpen() {
		return stateDrawerOpen;
	}
	public void setStateDrawerOpen(boolean stateDrawerOpen) {
		this.stateDrawerOpen = stateDrawerOpen;
	}
	public boolean isSettingsShowNotifications() {
		return settingsShowNotifications;
	}
	public void setSettingsShowNotifications(boolean settingsShowNotifications) {
		this.settingsShowNotifications = settingsShowNotifications;
	}
	public boolean isLangSetManually() {
		return langSetManually;
	}
	public void setLangSetManually(boolean langSetManually) {
		this.langSetManually = langSetManually;
	}
	public int getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
	}
	public boolean isTermsAgree() {
		return termsAgree;
	}
	public void setTermsAgree(boolean termsAgree) {
		this.termsAgree = termsAgree;
	}
	public int getSetListForWidgetLocalId() {
		return setListForWidgetLocalId;
	}
	public void setSetListForWidgetLocalId(int setListForWidgetLocalId) {
		this.setListForWidgetLocalId = setListForWidgetLocalId;
	}

}
