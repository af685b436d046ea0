/*
 * Reads and writes the user's stored preferences through UserSharedPreferenceRepository, covering
 * login state, the current list, language and country. Every accessor calls find for a fresh
 * UserSharedPreferences object. Every setter changes that object and writes it back with store.
 */
package se.syletor.android.application.facade;

import android.content.Context;

import se.syletor.android.application.broadcastmanaging.DataModelUpdateNotifier;
import se.syletor.android.application.dto.UserProfileDto;
import se.syletor.android.application.impl.LogUtil;
import se.syletor.android.domain.model.Subscription;
import se.syletor.android.domain.model.UserSharedPreferences;
import se.syletor.android.infrastructure.sharedpreferences.UserSharedPreferenceRepository;

public class UserSharedPreferencesFacade {

    private final UserSharedPreferenceRepository userSharedPreferenceRepository;

    public UserSharedPreferencesFacade(Context context) {
        userSharedPreferenceRepository = new UserSharedPreferenceRepository(context);
    }

    public boolean isRegisteredMember() {
        UserSharedPreferences userSharedPreferences = find();
        return userSharedPreferences.isRegisteredMemeber();
    }

    public boolean isAutoLogin() {
        UserSharedPreferences userSharedPreferences = find();
        return userSharedPreferences.isAutoLogin();
    }

    /**
     * Sets both the logged-in and registered flags to true and copies the profile's nickname.
     * LOGIN_EVENT with true is dispatched only after the preferences are stored.
     */
    public void loginUser(UserProfileDto userProfile) {
        UserSharedPreferences userSharedPreferences = find();
        userSharedPreferences.setLoggedIn(true);
        userSharedPreferences.setRegisteredMemeber(true);
        userSharedPreferences.setUserNick(userProfile.getNickName());
        store(userSharedPreferences);
        DataModelUpdateNotifier.dispatchEvent(DataModelUpdateNotifier.LOGIN_EVENT, true);
    }

    /**
     * Clears both flags but keeps the stored nickname, then dispatches LOGIN_EVENT with false
     * after storing.
     */
    public void logoutUser() {
        UserSharedPreferences userSharedPreferences = find();
        userSharedPreferences.setLoggedIn(false);
        userSharedPreferences.setRegisteredMemeber(false);
        store(userSharedPreferences);
        DataModelUpdateNotifier.dispatchEvent(DataModelUpdateNotifier.LOGIN_EVENT, false);
    }

    public boolean userIsLoggedIn() {
        UserSharedPreferences userSharedPreferences = find();
        return userSharedPreferences.isLoggedIn();
    }

    public UserSharedPreferences find() {
        return userSharedPreferenceRepository.find();
    }

    public void store(UserSharedPreferences userSharedPreferences) {
        userSharedPreferenceRepository.store(userSharedPreferences);
    }

    /**
     * Makes the subscription the current list by copying its server list id, local list id and
     * name into the preferences.
     */
    public void setCurrentLocalList(Subscription subscription) {
        UserSharedPreferences userSharedPreferences = find();
        long currentServerListId = subscription.getServerShoppingListId();
        userSharedPreferences.setCurrentServerListId(currentServerListId);
        LogUtil.d(getClass(), "setCurrentServerListId: " + currentServerListId);
        long currentLocalListId = subscription.getLocalListId();
        userSharedPreferences.setCurrentLocalListId(currentLocalListId);
        LogUtil.d(getClass(), "setCurrentLocalListId: " + currentLocalListId);

        // The local-only flag changes only when no user is logged in. It becomes true when
        // addServerSyncFlag is 1, as for a list from createSubscription, and false for any other
        // value; when a user is logged in, the previous flag is kept. userIsLoggedIn reads the
        // preferences again, separately from the object being changed here.
        if (!userIsLoggedIn()) {
            if (subscription.getAddServerSyncFlag() != 1) {
                userSharedPreferences.setCurrentListLocalList(false);
            } else {
                userSharedPreferences.setCurrentListLocalList(true);
            }
        }

        userSharedPreferences.setCurrentListName(subscription.getListName());
        LogUtil.d(getClass(), "setCurrentListName: " + subscription.getListName());
        store(userSharedPreferences);
    }

    /**
     * Returns the current local list id, not a subscription.
     */
    public long getCurrentLocalList() {
        return find().getCurrentLocalListId();
    }

    public void setLanguage(String language) {
        UserSharedPreferences userSharedPreferences = find();
        userSharedPreferences.setLanguage(language);
        store(userSharedPreferences);
    }

    public String getLanguage() {
        UserSharedPreferences userSharedPreferences = find();
        return userSharedPreferences.getLanguage();
    }

    public void setCountry(String country) {
        UserSharedPreferences userSharedPreferences = find();
        userSharedPreferences.setCountry(country);
        store(userSharedPreferences);
    }

    public String getCountry() {
        UserSharedPreferences userSharedPreferences = find();
        return userSharedPreferences.getCountry();
    }
}
