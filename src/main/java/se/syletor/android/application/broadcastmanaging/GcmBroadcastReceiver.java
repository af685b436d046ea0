/*
 * Handles incoming Google Cloud Messaging pushes: after dropping send-error and deleted-message
 * types and messages addressed to another user, it acts on the message's Event extra. A
 * ListUpdated event from another device looks up the matching subscription, may post a
 * notification and syncs that list's items down from the server. A SharedList event may post a
 * notification, runs a full subscription sync and then broadcasts SUBSCRIPTION_SHARED_OK_NG.
 * Notifications go through sendNotification, which uses the context stored by onReceive and only
 * posts when the user's settings allow it.
 */
package se.syletor.android.application.broadcastmanaging;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Date;

import se.syletor.android.R;
import se.syletor.android.application.AppApplication;
import se.syletor.android.application.facade.ListFacade;
import se.syletor.android.application.facade.ServerFacade;
import se.syletor.android.application.facade.ServerFacadeInterface;
import se.syletor.android.application.impl.LogUtil;
import se.syletor.android.domain.model.Subscription;
import se.syletor.android.domain.model.UserSharedPreferences;
import se.syletor.android.infrastructure.util.GcmRegisterUtil2;
import se.syletor.android.ui.activity.ApplicationLaunchActivity;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	static final String TAG = "GCMDemo";
	public static final int NOTIFICATION_ID = 1;

    /**
     * Fetched from ctx each time a notification is posted.
     */
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * Stored at the start of onReceive so sendNotification, called later in the same or a sync
     * callback, has a context.
     */
    Context ctx;

    @Override
    public void onReceive(Context context, Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        ctx = context;
        String messageType = gcm.getMessageType(intent);

        // Send errors and deleted-message notices are ignored
        if (!GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)
                && !GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            try {
                UserSharedPreferences userSharedPreferences = AppApplication.getPrefs();
                
                String fromUserId = intent.getStringExtra("FromUser");
                String forUserId = intent.getStringExtra("ForUserId");
                String event = intent.getStringExtra("Event");
                String fromDevice = intent.getStringExtra("FromDevice");
                // This device's registration id, compared with FromDevice to recognise pushes that
                // echo this device's own changes.
                String thisDevice = GcmRegisterUtil2.getRegistrationId(AppApplication.getAppContext());
                String currentUser = userSharedPreferences.getEmail();
                //Check if it's for this user
                if(!forUserId.equals(currentUser)) {
                	return;
                }
                if(event.equals("ListUpdated")) {
                	//If it was us who received (when we are syncing the list ourselves, the pushmessages comes back as confirmation)
                	if(fromDevice.equals(thisDevice))
                		return;
                	// ShoppingListId arrives as a string extra; a non-numeric value throws
                	// NumberFormatException, which the catch below logs.
                	long shoppingListId = Long.parseLong(intent.getStringExtra("ShoppingListId"));
                	
                    ListFacade listFacade = AppApplication.getListFacade();
                    Subscription subscription = listFacade.findSubscriptionByShoppingListId(shoppingListId);
                    if(subscription == null)
                    	return;
					// A change made by the same account on another device still syncs, but only a
					// different user's change triggers a notification.
					if(!fromUserId.equals(currentUser)) {
                    		sendNotification(fromUserId + " has updated \"" + subscription.getListName() + "\"");
                    }
					// Only pulls items down; both callbacks are empty, so nothing happens here
					// after the sync finishes or fails.
					ServerFacade.syncListItemsDownOnly(AppApplication.getAppContext(), subscription, new ServerFacadeInterface() {
						@Override
						public void performIfSyncFails(String errorMessage) {
						}
						@Override
						public void performAfterSync() {
						}
					});
                }
                else if(event.equals("Rebound")) {
                	// Nothing to do for rebound messages
                }
                else if(event.equals("SharedList")) {
                	if(!fromUserId.equals(currentUser)) {
                		sendNotification(fromUserId + " has shared a list with you");
                	}
					// The trailing false is passed through to the sync call; only a successful
					// sync triggers the shared-subscription broadcast.
					ServerFacade.syncSubscriptionsComplete(AppApplication.getAppContext(), new ServerFacadeInterface() {
						@Override
						public void performIfSyncFails(String errorMessage) {
						}
						@Override
						public void performAfterSync() {
							sendSharedSubscription();
						}
					}, false);
                }
	        }
            catch(Exception e) {
				// Any exception in the handling above is logged by message only and otherwise
				// ignored.
				LogUtil.e(getClass(), e.getMessage());
			}
        }
        // Reached only when the try block does not return early; the returns above skip this log
        // line and the result code.
        LogUtil.d(getClass(), "Recieved GCM! \n Extras: " + intent.getExtras().toString());
        setResultCode(Activity.RESULT_OK);
    }

    // Put the message into a notification and post it, if notifications are enabled in the settings.
    private void sendNotification(String msg) {
    	
    	UserSharedPreferences userSharedPrefs = AppApplication.getPrefs();
    	
    	// The notification is posted only when the user's setting allows it; otherwise the message
    	// is dropped silently.
    	if(userSharedPrefs.isSettingsShowNotifications()) {

    		mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    		
    		
    		// Tapping the notification opens ApplicationLaunchActivity.
    		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
    				new Intent(ctx, ApplicationLaunchActivity.class), 0);
    		
    		NotificationCompat.Builder mBuilder =
    				new NotificationCompat.Builder(ctx)
    		.setSmallIcon(R.drawable.logo_white)
    		.setContentTitle(ctx.getResources().getString(R.string.app_name))
    		.setContentText(msg)
    		.setLights(0xFF33FF33, 1000, 5000)
    		.setAutoCancel(true)
    		.setWhen((new Date()).getTime())
    		.setOnlyAlertOnce(true)
    		.setTicker(msg);
    		
    		mBuilder.setContentIntent(contentIntent);
    		// The fixed NOTIFICATION_ID makes each new notification replace the previous one
    		// instead of stacking.
    		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.getNotification());
    	}

    }
    
    private void sendSharedSubscription() {
		// Sent with no values, so listeners get only the event id.
		DataModelUpdateNotifier.dispatchEvent(DataModelUpdateNotifier.SUBSCRIPTION_SHARED_OK_NG);
	}
    
}
