/*
 * Maps one UserSharedPreferences object to and from a private SharedPreferences file, one key per
 * field. find builds a fresh object from the stored values and falls back to fixed defaults for
 * keys never written. store writes every field back through one editor and commits it. The
 * password is the exception: it passes through a static field shared by all instances instead of
 * the file, so find returns it only after store has run in the same process. Each key must be read
 * and written with the same type, since a getter of another type fails on a stored value.
 */
package se.syletor.android.infrastructure.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import se.syletor.android.domain.model.UserSharedPreferences;

/**
 * Load and store <code>UserSharedPreferences</code> objects
 */
public class UserSharedPreferenceRepository {

    /**
     * Renaming any of these key strings leaves values already on the device under the old key, so
     * find would return the default for that field.
     */
    private static String SHARED_PREFERENCE_NAME = "userPreference";
    private static String REGISTERED_MEMBER = "registeredMember";
    private static String AUTO_LOGIN = "autoLogin";
    private static String LOGGED_IN_KEY = "loggedIn";
    private static String EMAIL_KEY = "email";
    private static String PASSWORD_KEY = "password";
    private static String NICKNAME_KEY = "nickname";
    private static String DRAWER_OPEN_KEY = "drawerOpen";
    private static String NOTIFICATIONS = "notifications";
    private static String CURRENT_SERVER_LIST_ID_KEY = "currentServerListId";
    private static String CURRENT_LOCAL_LIST_ID_KEY = "currentLocalListId";
    private static String CURRENT_LIST_NAME_KEY = "currentListName";
    private static String NUMBER_OF_LOCAL_NOT_SYNCED_LISTS = "numberOfLocalNotSyncedLists";
    private static String CURRENT_LIST_IS_LOCAL = "currentListIsLocal";
    private static String LANGUAGE = "language";
    private static String COUNTRY = "country";
    private static String APP_VERSION = "appVersion";
    private static final String LANG_SET_MANUALLY = "langSetManually";
    private static final String TERMS_AGREE = "termsAgree";
    private static final String WIDGET_LIST_LOCAL_ID = "setWidgetListLocalId";

    /**
     * The password is kept for the running process only, never written to the preferences file:
     * a session the server dropped is renewed while the app runs, and after a restart the user
     * logs in again instead of the password lying in plain text on the device.
     */
    private static String password;

    private final SharedPreferences settings;

    public UserSharedPreferenceRepository(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app, and every instance opened with
        // this name shares the same underlying preferences.
        settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Find {@link se.syletor.android.domain.model.UserSharedPreferences}
     *
     * @return a {@link se.syletor.android.domain.model.UserSharedPreferences} to be found
     */
    public UserSharedPreferences find() {
        UserSharedPreferences userSharedPreferences = new UserSharedPreferences();

        // Every boolean and number has a default for a fresh install: notifications and the open
        // drawer start as true, ids and counts as 0, and the remaining flags as false.
        userSharedPreferences.setRegisteredMemeber(settings.getBoolean(REGISTERED_MEMBER, false));
        userSharedPreferences.setAutoLogin(settings.getBoolean(AUTO_LOGIN, false));
        userSharedPreferences.setLoggedIn(settings.getBoolean(LOGGED_IN_KEY, false));
        userSharedPreferences.setEmail(settings.getString(EMAIL_KEY, null));
        // This is null until store has run in this process, so a freshly started app returns no
        // password even when an email is stored.
        userSharedPreferences.setPassword(password);
        userSharedPreferences.setUserNick(settings.getString(NICKNAME_KEY, null));

        userSharedPreferences.setCurrentServerListId(settings.getLong(CURRENT_SERVER_LIST_ID_KEY, 0));
        userSharedPreferences.setCurrentLocalListId(settings.getLong(CURRENT_LOCAL_LIST_ID_KEY, 0));
        userSharedPreferences.setNumberOfLocalLists(settings.getLong(NUMBER_OF_LOCAL_NOT_SYNCED_LISTS, 0));

        userSharedPreferences.setSettingsShowNotifications(settings.getBoolean(NOTIFICATIONS, true));

        userSharedPreferences.setStateDrawerOpen(settings.getBoolean(DRAWER_OPEN_KEY, true));

        userSharedPreferences.setCurrentListLocalList(settings.getBoolean(CURRENT_LIST_IS_LOCAL, false));
        userSharedPreferences.setCurrentListName(settings.getString(CURRENT_LIST_NAME_KEY, null));

        // Language and country default to an empty string rather than null, so callers can compare
        // them without a null check.
        userSharedPreferences.setLanguage(settings.getString(LANGUAGE, ""));
        userSharedPreferences.setCountry(settings.getString(COUNTRY, ""));
        userSharedPreferences.setLangSetManually(settings.getBoolean(LANG_SET_MANUALLY, false));
        // -1 stands for a version never stored, since store puts whatever int the object holds.
        userSharedPreferences.setAppVersion(settings.getInt(APP_VERSION, -1));
        userSharedPreferences.setTermsAgree(settings.getBoolean(TERMS_AGREE, false));
        userSharedPreferences.setSetListForWidgetLocalId(settings.getInt(WIDGET_LIST_LOCAL_ID, 0));

        return userSharedPreferences;
    }

    /**
     * Every field is written on each call, so a caller should pass an object first loaded by find
     * and then changed; otherwise fields it left unset overwrite the stored ones.
     */
    public void store(UserSharedPreferences userSharedPreferences) {

        SharedPreferences.Editor prefEditor = settings.edit();

        prefEditor.putBoolean(REGISTERED_MEMBER, userSharedPreferences.isRegisteredMemeber());
        prefEditor.putBoolean(AUTO_LOGIN, userSharedPreferences.isAutoLogin());
        prefEditor.putBoolean(LOGGED_IN_KEY, userSharedPreferences.isLoggedIn());
        // A null string here removes the key, so find returns its null default again.
        prefEditor.putString(EMAIL_KEY, userSharedPreferences.getEmail());
        password = userSharedPreferences.getPassword();
        // Drops a password that an earlier version wrote to the file.
        prefEditor.remove(PASSWORD_KEY);
        prefEditor.putString(NICKNAME_KEY, userSharedPreferences.getUserNick());

        prefEditor.putBoolean(NOTIFICATIONS, userSharedPreferences.isSettingsShowNotifications());

        prefEditor.putBoolean(DRAWER_OPEN_KEY, userSharedPreferences.isStateDrawerOpen());

        prefEditor.putLong(CURRENT_SERVER_LIST_ID_KEY, userSharedPreferences.getCurrentServerListId());
        prefEditor.putLong(CURRENT_LOCAL_LIST_ID_KEY, userSharedPreferences.getCurrentLocalListId());
        prefEditor.putString(CURRENT_LIST_NAME_KEY, userSharedPreferences.getCurrentListName());

        prefEditor.putLong(NUMBER_OF_LOCAL_NOT_SYNCED_LISTS, userSharedPreferences.getNumberOfLocalLists());

        prefEditor.putBoolean(CURRENT_LIST_IS_LOCAL, userSharedPreferences.isCurrentListLocalList());

        prefEditor.putString(COUNTRY, userSharedPreferences.getCountry());
        prefEditor.putString(LANGUAGE, userSharedPreferences.getLanguage());

        prefEditor.putBoolean(LANG_SET_MANUALLY, userSharedPreferences.isLangSetManually());
        prefEditor.putInt(APP_VERSION, userSharedPreferences.getAppVersion());

        prefEditor.putBoolean(TERMS_AGREE, userSharedPreferences.isTermsAgree());

        prefEditor.putInt(WIDGET_LIST_LOCAL_ID, userSharedPreferences.getSetListForWidgetLocalId());

        // commit writes the whole batch synchronously on the calling thread, so all puts and the
        // removal take effect together.
        prefEditor.commit();
    }

}
