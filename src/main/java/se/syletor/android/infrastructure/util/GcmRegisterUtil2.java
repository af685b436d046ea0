/*
 * Both public entry points run the same register step. It reads the stored id, asks GCM for a new
 * one in doInBackground and saves the result in private preferences. Only when asked does it also
 * post the new and previous ids to the server. getRegistrationId is the read side that other code
 * uses, such as logout. A failed GCM call leaves the stored id and the server unchanged.
 */
package se.syletor.android.infrastructure.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import se.syletor.android.application.AppApplication;
import se.syletor.android.application.facade.ServerFacadeInterface;
import se.syletor.android.application.impl.LogUtil;
import se.syletor.android.ui.activity.task.ListAppHttpAsyncTask;

/**
 * Registers the device with GCM in the background, keeps the registration id and, for a logged
 * in user, posts it to the list server so that pushes reach this device.
 */
public class GcmRegisterUtil2 {

	private static final String GCM_PREFERENCE_NAME = "gcmPreference";
	private static final String REG_ID_KEY = "registrationId";

	/**
	 * Application context from AppApplication, taken when the object is built and used by both the
	 * task and the preferences.
	 */
	private final Context mContext = AppApplication.getAppContext();

	public static String getRegistrationId(Context context) {
		// Returns the empty default when nothing has been saved yet.
		return context.getSharedPreferences(GCM_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(REG_ID_KEY, "");
	}

	public void registerBackground() {
		register(false);
	}

	public void registerIdWithUserEntity() {
		register(true);
	}

	private void register(final boolean postToServer) {
		// Read before the task runs, so it is the id saved by an earlier registration, not the one
		// this call obtains.
		final String regIdPrevious = getRegistrationId(mContext);
		new ListAppHttpAsyncTask<String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					return GoogleCloudMessaging.getInstance(mContext).register();
				} catch (IOException e) {
					LogUtil.e(GcmRegisterUtil2.class, "GCM registration failed: " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(String regId) {
				if (regId == null) {
					return;
				}
				SharedPreferences.Editor editor = mContext.getSharedPreferences(GCM_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
				editor.putString(REG_ID_KEY, regId);
				// commit writes synchronously, so the new id is readable through getRegistrationId
				// before the server call below.
				editor.commit();
				if (postToServer) {
					RegisteredMemberUtil.registerDevice(mContext, regId, regIdPrevious, new ServerFacadeInterface() {
						@Override
						public void performIfSyncFails(String message) {
							LogUtil.e(GcmRegisterUtil2.class, "Device not registered: " + message);
						}

						@Override
						public void performAfterSync() {
						}
					});
				}
			}
		}.execute();
	}
}
