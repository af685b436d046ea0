/*
 * Each test starts with an empty server that holds the active user B, drives real screens or
 * facade calls, and waits with waitFor for background requests to change server or local state.
 * logIn, syncedList and sharedList build on each other: a logged-in A, then a synced current list,
 * then that list shared with B. receive fakes an incoming GCM message. settle runs after every
 * test so that no request runs on into the next one.
 */
package se.syletor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import listserver.ListServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import se.syletor.android.application.AppApplication;
import se.syletor.android.application.enums.Errors;
import se.syletor.android.application.facade.ServerFacade;
import se.syletor.android.application.facade.ListFacade;
import se.syletor.android.application.impl.Categories;
import se.syletor.android.domain.model.ListItem;
import se.syletor.android.domain.model.Subscription;
import se.syletor.android.infrastructure.util.GcmRegisterUtil2;
import se.syletor.android.ui.activity.*;
import se.syletor.android.ui.fragments.DrawerMenuFragment;
import se.syletor.android.ui.fragments.ShoppingListFragment;

/** Accounts, sync, sharing and push against the list server stand-in, driven from the app's screens. */
public class ListServerTest extends AppTestCase {

	/**
	 * Two test accounts and their shared password; B is created active before every test, and A
	 * only by logIn or by a test itself.
	 */
	static final String A = "anna@test.se", B = "bo@test.se", PW = "secret";
	ListFacade lists;

	@Before
	public void up() {
		startServer();
		server.addUser("Bo", B, PW, true);
		lists = AppApplication.getListFacade();
	}

	/** Lets the requests set going so far end (AsyncTask runs them one by one), also after each test. */
	@After
	public void settle() throws Exception {
		// Five marker tasks in a row: since tasks run one after another, a finished marker means
		// everything queued before it has finished, and repeating covers requests that earlier
		// ones queued.
		for (int i = 0; i < 5; i++) {
			AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... v) { return null; }
			}.execute();
			waitFor(() -> marker.getStatus() == AsyncTask.Status.FINISHED);
		}
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	LoginActivity login(String email, String password) {
		LoginActivity a = start(LoginActivity.class, null);
		type(a, R.id.editTextLogin, email);
		type(a, R.id.editTextPassword, password);
		// The click only starts the login; callers wait for its result themselves.
		a.findViewById(R.id.buttonLogin).performClick();
		return a;
	}

	/** Anna logs in from the login screen; waits for the device registration that follows. */
	LoginActivity logIn() throws Exception {
		server.addUser("Anna", A, PW, true);
		LoginActivity a = login(A, PW);
		// Login counts as done once the server holds a registration id for A, which the device
		// registration after login adds.
		waitFor(() -> !server.users.get(A).regIds.isEmpty());
		// settle is called directly here because the @After run happens only at the end of the
		// test.
		settle(); // the full sync that follows
		return a;
	}

	Subscription sub(String name) {
		// Looks the name up among all local lists; returns null when none has it, and the first
		// match when several do.
		for (Subscription s : lists.findAllSubscription()) if (s.getListName().equals(name)) return s;
		return null;
	}

	boolean pushed(String event, String to, long listId) {
		synchronized (server) {
			// Holds the server's monitor while streaming pushes, as the other server reads here
			// do. A match needs the recipient, the Event extra and the list id as a string, which
			// is 0 for SharedList pushes.
			return server.pushes.stream().anyMatch(p -> p.forUser.equals(to) && p.extras.get("Event").equals(event)
					&& p.extras.get("ShoppingListId").equals(String.valueOf(listId)));
		}
	}

	boolean hasItem(long localListId, String name) {
		return lists.findListItemByLocalShoppingListId(localListId).stream().anyMatch(i -> i.getItemName().equals(name));
	}

	/**
	 * Signing up leaves A inactive, with the nickname and one mail; the resend button sends a
	 * second.
	 */
	@Test
	public void signUpMakesAnInactiveUserAndMailsTheActivationTwiceOnResend() throws Exception {
		SignUpActivity a = start(SignUpActivity.class, null);
		type(a, R.id.editNickNameSignUp, "Anna");
		type(a, R.id.editEmailSignUp, A);
		type(a, R.id.editPasswordSignUp, PW);
		a.findViewById(R.id.buttonSignUp).performClick();
		// step2 becoming visible is the screen's sign that the server accepted the sign-up.
		waitFor(() -> a.findViewById(R.id.step2).getVisibility() == View.VISIBLE);
		assertFalse(server.users.get(A).active);
		assertEquals("Anna", server.users.get(A).nick);
		assertEquals(A, server.mails.get(0).to);
		a.findViewById(R.id.buttonResendIt).performClick();
		waitFor(() -> server.mails.size() == 2);
	}

	/**
	 * A wrong password shows the server's text and no resend button. An inactive user's correct
	 * password shows the button, which mails that user. Neither case logs in.
	 */
	@Test
	public void loginRefusesAWrongPasswordAndOffersAnInactiveUserAnotherActivationMail() throws Exception {
		LoginActivity a = login(B, "wrong");
		TextView message = a.findViewById(R.id.textLoginMessage);
		waitFor(() -> message.getText().toString().equals(Errors.WRONG_CREDENTIALS.getMessage()));
		assertFalse(AppApplication.getPrefsFacade().userIsLoggedIn());
		assertEquals(View.GONE, a.findViewById(R.id.buttonResendIt).getVisibility());

		// mails is still empty here because a wrong password sends none, so the next mail is the
		// first.
		server.addUser("Cy", "cy@test.se", PW, false);
		LoginActivity b = login("cy@test.se", PW);
		waitFor(() -> b.findViewById(R.id.buttonResendIt).getVisibility() == View.VISIBLE);
		assertFalse(AppApplication.getPrefsFacade().userIsLoggedIn());
		b.findViewById(R.id.buttonResendIt).performClick();
		waitFor(() -> server.mails.size() == 1);
		assertEquals("cy@test.se", server.mails.get(0).to);
	}

	/**
	 * A list made before login is sent up on login; afterwards only one local list exists, so the
	 * sync did not bring it down a second time.
	 */
	@Test
	public void loginRegistersTheDeviceAndSyncsListsMadeBefore() throws Exception {
		Subscription local = lists.createSubscription("Weekend");
		LoginActivity a = logIn();
		Context ctx = AppApplication.getAppContext();
		assertTrue(server.users.get(A).regIds.contains(GcmRegisterUtil2.getRegistrationId(ctx)));
		assertTrue(AppApplication.getPrefsFacade().userIsLoggedIn());
		// isFinishing shows the login screen closed itself on success.
		assertTrue(a.isFinishing());
		waitFor(() -> lists.findSubscriptionByLocalSubscriptionId(local.getLocalListId()).getServerShoppingListId() > 0);
		long id = lists.findSubscriptionByLocalSubscriptionId(local.getLocalListId()).getServerShoppingListId();
		assertEquals("Weekend", server.lists.get(id).name);
		assertEquals(1, lists.findAllSubscription().size());

		// The password stays out of the preferences file, and a lost session is still renewed.
		assertFalse(ctx.getSharedPreferences("userPreference", Context.MODE_PRIVATE).contains("password"));
		synchronized (server) {
			// Clearing the server's sessions forces the next sync to log in again, which the wait
			// below detects.
			server.sessions.clear();
		}
		ServerFacade.syncSubscriptionsComplete(ctx, null, false);
		waitFor(() -> {
			synchronized (server) {
				return !server.sessions.isEmpty();
			}
		});
	}

	/** The second list's sync starts while the first one's add is still on its way. */
	@Test
	public void twoListsCreatedOneAfterTheOtherBothReachTheServer() throws Exception {
		logIn();
		// Both screens exist before either click, and the clicks come back to back without
		// waiting, so the two syncs overlap.
		AddSubscriptionActivity[] screens = {start(AddSubscriptionActivity.class, null), start(AddSubscriptionActivity.class, null)};
		type(screens[0], R.id.addShoppingListEditText, "Party");
		type(screens[1], R.id.addShoppingListEditText, "Weekend");
		screens[0].findViewById(R.id.addShoppingListButton).performClick();
		screens[1].findViewById(R.id.addShoppingListButton).performClick();
		waitFor(() -> sub("Party").getServerShoppingListId() > 0 && sub("Weekend").getServerShoppingListId() > 0);
	}

	/** The device keeps a network that has dropped: sharing and logging in say so and send nothing. */
	@Test
	public void withADroppedNetworkSharingAndLoginSaySo() throws Exception {
		Subscription s = syncedList();
		Context ctx = AppApplication.getAppContext();
		// Marks the active network as a disconnected Wi-Fi one: the device still reports a
		// network, but not a connected one.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		ShareListActivity a = start(ShareListActivity.class, new Intent().putExtra("listId", s.getLocalListId()));
		type(a, R.id.shareListEditText, B);
		a.findViewById(R.id.shareListButton).performClick();
		// The message is set synchronously by the click, so no wait is needed.
		assertEquals(a.getString(R.string.no_network_message), ((TextView) a.findViewById(R.id.noUserText)).getText().toString());
		// Drains every activity started so far and checks that none of them is the login screen.
		for (Intent i; (i = shadowOf((Application) ctx).getNextStartedActivity()) != null; )
			assertNotEquals(LoginActivity.class.getName(), i.getComponent().getClassName());

		login(A, PW);
		// Without a connection, login shows a toast and sends nothing.
		assertEquals("No connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetPasswordFromTheLoginScreenMailsANewPassword() throws Exception {
		LoginActivity a = start(LoginActivity.class, null);
		type(a, R.id.editTextLogin, B);
		a.findViewById(R.id.buttonResetPwd).performClick();
		// The reset must be confirmed in a dialog before anything is sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> server.mails.size() == 1);
		String password = server.users.get(B).password;
		assertNotEquals(PW, password);
		// The mailed body must contain the new password stored on the server, and that password
		// must differ from the old one.
		assertTrue(server.mails.get(0).body.contains(password));
	}

	@Test
	public void logOutInSettingsUnregistersTheDevice() throws Exception {
		logIn();
		SettingsActivity s = start(SettingsActivity.class, null);
		s.findViewById(R.id.logOutButton).performClick();
		// Logging out clears A's registration ids on the server, and the settings screen switches
		// to its logged-out block.
		waitFor(() -> server.users.get(A).regIds.isEmpty());
		assertFalse(AppApplication.getPrefsFacade().userIsLoggedIn());
		assertEquals(View.VISIBLE, s.findViewById(R.id.isLoggedOutBlock).getVisibility());
	}

	@Test
	public void aListCreatedOnTheDeviceReachesTheServerAndTakesItsKeys() throws Exception {
		logIn();
		AddSubscriptionActivity a = start(AddSubscriptionActivity.class, null);
		type(a, R.id.addShoppingListEditText, "Party");
		a.findViewById(R.id.addShoppingListButton).performClick();
		// Waits until the local list exists and its key carries a server id; that id then names
		// the subscription on the server.
		waitFor(() -> sub("Party") != null && sub("Party").getKey().getId() != 0);
		ListServer.Sub s = server.subs.get(sub("Party").getKey().getId());
		assertEquals(A, s.email);
		// The local list's server list id must match the subscription's, and the server list keeps
		// the typed name.
		assertEquals(s.listId, sub("Party").getServerShoppingListId());
		assertEquals("Party", server.lists.get(s.listId).name);
	}

	/**
	 * A list that exists only on the server and one that exists only on the device both end up on
	 * both sides after a single menu sync.
	 */
	@Test
	public void drawerMenuSyncSendsNewListsUpAndBringsOthersDown() throws Exception {
		logIn();
		ListServer.Sub party = server.addList(A, "Party");
		lists.createSubscription("Weekend");
		DrawerLayoutActivity d = start(DrawerLayoutActivity.class, null);
		// Calls the drawer fragment's menu handler directly with a fake item instead of opening
		// the menu.
		drawer(d).onOptionsItemSelected(new RoboMenuItem(R.id.menu_sync_subscriptions));
		waitFor(() -> sub("Party") != null && sub("Weekend").getServerShoppingListId() > 0);
		assertEquals(party.listId, sub("Party").getServerShoppingListId());
		assertEquals("Weekend", server.lists.get(sub("Weekend").getServerShoppingListId()).name);
	}

	static DrawerMenuFragment drawer(DrawerLayoutActivity d) {
		return (DrawerMenuFragment) d.getSupportFragmentManager().findFragmentById(R.id.side_menu_fragment);
	}

	/** Anna's list "Weekend", synced by her login and made the current list; returns her local copy. */
	Subscription syncedList() throws Exception {
		server.addList(B, "Bo's own"); // so that server and local list ids differ
		lists.createSubscription("Weekend");
		logIn();
		waitFor(() -> sub("Weekend").getServerShoppingListId() > 0);
		Subscription s = sub("Weekend");
		// This inequality is what lets later tests catch a local id sent where a server id
		// belongs.
		assertNotEquals(s.getLocalListId(), s.getServerShoppingListId());
		AppApplication.getPrefsFacade().setCurrentLocalList(s);
		return s;
	}

	/** syncedList(), shared on the server with Bo. */
	Subscription sharedList() throws Exception {
		Subscription s = syncedList();
		// Enrols B on the server directly with state ACTIVE, with no sharing screen or push
		// involved.
		server.newSub(s.getServerShoppingListId(), B, "ACTIVE");
		return s;
	}

	/**
	 * Takes one shared list through four item changes: add, move all to the basket, rename and
	 * remove. Each change must reach the server, and the first two must also push ListUpdated to
	 * B.
	 */
	@Test
	public void itemsAddedCheckedEditedAndRemovedSyncUpAndArePushedToTheListsMembers() throws Exception {
		Subscription s = sharedList();
		long listId = s.getServerShoppingListId();
		DrawerLayoutActivity d = start(DrawerLayoutActivity.class, null);
		type(d, R.id.addListItemEditText, "Milk");
		d.findViewById(R.id.addListItemButton).performClick();
		waitFor(() -> pushed("ListUpdated", B, listId) && server.items.size() == 1);
		// The server now holds exactly one item, so its id is the first key.
		long itemId = server.items.keySet().iterator().next();
		assertEquals("Milk", server.items.get(itemId).get("itemName").getAsString());

		// Cleared so that the next wait needs a new push, not the one from the add.
		server.pushes.clear();
		content(d).onOptionsItemSelected(new RoboMenuItem(R.id.menu_all_items_to_basket));
		// the list fragment debounces its sync by a second; waitFor runs the clock past it
		waitFor(() -> server.items.get(itemId).get("itemStatus").getAsInt() == 1 && pushed("ListUpdated", B, listId));

		// The edit screen takes the local item id, so the item is read back from local storage
		// first.
		ListItem item = lists.findListItemByLocalShoppingListId(s.getLocalListId()).get(0);
		EditListItemActivity e = start(EditListItemActivity.class,
				new Intent().putExtra("itemId", item.getLocalListItemId()));
		type(e, R.id.addListItemEditText, "Oat milk");
		e.findViewById(R.id.acceptChangesButton).performClick();
		waitFor(() -> server.items.get(itemId).get("itemName").getAsString().equals("Oat milk"));

		e = start(EditListItemActivity.class, new Intent().putExtra("itemId", item.getLocalListItemId()));
		e.findViewById(R.id.removeItemButton).performClick();
		// Removing must empty both the server's items and the local list.
		waitFor(() -> server.items.isEmpty() && lists.findListItemByLocalShoppingListId(s.getLocalListId()).isEmpty());
	}

	static ShoppingListFragment content(DrawerLayoutActivity d) {
		return (ShoppingListFragment) d.getSupportFragmentManager().findFragmentById(R.id.shopping_list_fragment);
	}

	/**
	 * An item B added on the server comes down through the list menu sync, and the sync pushes
	 * ListUpdated to B. Because syncedList makes the two ids differ, a push carrying the local id
	 * would fail this check.
	 */
	@Test
	public void listMenuSyncBringsAnotherUsersItemsDownAndPushesTheServerListId() throws Exception {
		Subscription s = sharedList();
		long listId = s.getServerShoppingListId();
		server.addItem(B, listId, "Bread");
		DrawerLayoutActivity d = start(DrawerLayoutActivity.class, null);
		content(d).onOptionsItemSelected(new RoboMenuItem(R.id.menu_sync_shopping_list));
		waitFor(() -> hasItem(s.getLocalListId(), "Bread") && pushed("ListUpdated", B, listId));
	}

	/**
	 * Sharing with B's address enrols B with state ENROLLED and pushes SharedList with list id 0;
	 * sharing with an unknown address shows the no-user text.
	 */
	@Test
	public void shareByEmailEnrolsTheOtherUserAndPushesAndAnUnknownAddressShowsNoUser() throws Exception {
		Subscription s = syncedList();
		long listId = s.getServerShoppingListId();
		Intent intent = new Intent().putExtra("listId", s.getLocalListId());
		ShareListActivity a = start(ShareListActivity.class, intent);
		type(a, R.id.shareListEditText, B);
		a.findViewById(R.id.shareListButton).performClick();
		waitFor(() -> pushed("SharedList", B, 0));
		assertTrue(server.subs.values().stream().anyMatch(x -> x.email.equals(B) && x.listId == listId && x.state.equals("ENROLLED")));

		ShareListActivity b = start(ShareListActivity.class, intent);
		type(b, R.id.shareListEditText, "nobody@test.se");
		b.findViewById(R.id.shareListButton).performClick();
		TextView noUser = b.findViewById(R.id.noUserText);
		waitFor(() -> noUser.getVisibility() == View.VISIBLE);
		assertEquals(b.getString(R.string.shared_no_user_found), noUser.getText().toString());
	}

	/** Bo shares two lists with Anna; the push brings them, with their items, and a notification. */
	@Test
	public void sharedListPushNotifiesAndDrawerDialogAcceptsAndDeclines() throws Exception {
		logIn();
		ListServer.Sub[] shared = {server.addList(B, "Party"), server.addList(B, "Picnic")};
		// Both lists are shared with A on the server before any push, so one SharedList push
		// brings both.
		for (ListServer.Sub x : shared) server.newSub(x.listId, A, "ENROLLED");
		server.addItem(B, shared[0].listId, "Balloons");
		receive("SharedList", 0);
		waitFor(() -> sub("Party") != null && sub("Picnic") != null);
		// Two lists arrive, but only one notification is posted.
		assertEquals(1, notifications());
		// Items arrive after the lists, so they are waited for on their own.
		waitFor(() -> lists.findListItemByLocalShoppingListId(sub("Party").getLocalListId()).size() == 1);
		assertEquals("Balloons", lists.findListItemByLocalShoppingListId(sub("Party").getLocalListId()).get(0).getItemName());

		DrawerLayoutActivity d = start(DrawerLayoutActivity.class, null);
		// Accepting Party makes A's subscription on the server ACTIVE.
		tap(d, "Party", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> subOnServer(shared[0].listId).state.equals("ACTIVE"));
		long picnic = sub("Picnic").getLocalListId();
		AppApplication.getPrefsFacade().setCurrentLocalList(sub("Picnic"));
		// Cake is added to Picnic locally before declining, to check that declining also removes
		// the list's local items.
		lists.createListItem("Cake", Categories.FRESH_VEGETABLES, "");
		tap(d, "Picnic", DialogInterface.BUTTON_NEGATIVE);
		// Declining deletes both A's subscription on the server and the local list.
		waitFor(() -> subOnServer(shared[1].listId) == null && sub("Picnic") == null);
		assertTrue(lists.findListItemByLocalShoppingListId(picnic).isEmpty());
	}

	ListServer.Sub subOnServer(long listId) {
		synchronized (server) {
			// Returns the first of A's subscriptions to this server list, or null once it is gone.
			return server.subs.values().stream().filter(x -> x.email.equals(A) && x.listId == listId).findFirst().orElse(null);
		}
	}

	static void tap(DrawerLayoutActivity d, String name, int button) {
		GridView grid = d.findViewById(R.id.grid_view);
		// Clicks every grid cell whose list has this name, then presses the given button on the
		// newest dialog, so the click must have opened one.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((Subscription) grid.getAdapter().getItem(i)).getListName().equals(name))
				drawer(d).onGridItemClick(grid, null, i, i);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
	}

	void receive(String event, long listId) {
		Context ctx = AppApplication.getAppContext();
		// Sends the GCM receive action as an ordered broadcast, addressed by the package category,
		// so the app's registered receiver handles it like a push from B to A.
		ctx.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(ctx.getPackageName())
				.putExtra("FromUser", B).putExtra("ForUserId", A).putExtra("Event", event)
				.putExtra("FromDevice", "device-of-bo").putExtra("ShoppingListId", String.valueOf(listId)), null);
	}

	int notifications() {
		NotificationManager nm = (NotificationManager) AppApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Counts every notification posted so far, not just the new ones.
		return shadowOf(nm).getAllNotifications().size();
	}

	/**
	 * A ListUpdated push for the server list id brings B's Bread down and posts one notification,
	 * while Milk, created locally and not yet sent, survives the sync.
	 */
	@Test
	public void listUpdatedPushNotifiesAndSyncsTheItemsDown() throws Exception {
		Subscription s = sharedList();
		lists.createListItem("Milk", Categories.FRESH_VEGETABLES, ""); // not sent yet
		server.addItem(B, s.getServerShoppingListId(), "Bread");
		receive("ListUpdated", s.getServerShoppingListId());
		waitFor(() -> hasItem(s.getLocalListId(), "Bread"));
		assertEquals(1, notifications());
		assertTrue(hasItem(s.getLocalListId(), "Milk"));
	}
}
