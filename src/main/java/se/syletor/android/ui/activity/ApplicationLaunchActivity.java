/*
 * Runs once per app start: it compares the stored app version with the installed versionCode to
 * set the install flags, stores the current version, then picks the next screen and finishes. The
 * static helpers wrap RegisteredMemberUtil and the preferences facade for the rest of the app.
 */
package se.syletor.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import se.syletor.android.application.AppApplication;
import se.syletor.android.application.dto.UserProfileDto;
import se.syletor.android.domain.model.UserSharedPreferences;
import se.syletor.android.infrastructure.util.GcmRegisterUtil2;
import se.syletor.android.infrastructure.util.RegisteredMemberUtil;

/**
 * The launcher. It notes a fresh or new-version install, then opens the login screen, in its
 * boot mode, on the first start, and the lists after that. Its static helpers keep the user's
 * login state.
 */
public class ApplicationLaunchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UserSharedPreferences prefs = AppApplication.getPrefs();
		int appVersion = 0;
		// If the package lookup fails, appVersion stays 0 and is stored as such.
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// A stored version of -1 marks a first start. For example, stored 3 with installed 4 gives
		// FRESH_INSTALL false and NEW_VERSION_INSTALL true, while stored -1 sets only
		// FRESH_INSTALL.
		AppApplication.FRESH_INSTALL = prefs.getAppVersion() == -1;
		AppApplication.NEW_VERSION_INSTALL = !AppApplication.FRESH_INSTALL && prefs.getAppVersion() < appVersion;
		prefs.setAppVersion(appVersion);
		// Storing now is what makes the next start not fresh; both flags are computed before this
		// overwrite.
		AppApplication.storePrefs(prefs);

		if (AppApplication.FRESH_INSTALL) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			startActivity(new Intent(this, DrawerLayoutActivity.class));
		}
		finish();
	}

	public static void loginIsNeeded(Context context) {
		RegisteredMemberUtil.loginIsNeeded(context);
	}

	public static void setUserAsLoggedIn(UserProfileDto userProfile) {
		AppApplication.getPrefsFacade().loginUser(userProfile);
	}

	/**
	 * The device is unregistered from the user's pushes while the session still holds the user.
	 */
	public static void setUserAsLoggedOut() {
		Context context = AppApplication.getAppContext();
		RegisteredMemberUtil.logoutUserAndUnregisterDevice(context, GcmRegisterUtil2.getRegistrationId(context));
		AppApplication.getPrefsFacade().logoutUser();
	}

	public static boolean isUserLoggedIn() {
		return AppApplication.getPrefsFacade().userIsLoggedIn();
	}
}
