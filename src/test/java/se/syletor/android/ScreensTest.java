/*
 * Starts the app's screens under Robolectric and checks that each one opens on its layout, sends
 * the user on to the expected screen, or finishes at once. Screens are launched with the inherited
 * start helper and either null or a prepared Intent. Data a screen reads is put in place first
 * through AppApplication's preference and list facades, so the order of steps inside each test
 * matters.
 */
package se.syletor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import se.syletor.android.application.AppApplication;
import se.syletor.android.application.facade.ListFacade;
import se.syletor.android.application.impl.Categories;
import se.syletor.android.domain.model.ListItem;
import se.syletor.android.domain.model.Subscription;
import se.syletor.android.domain.model.UserSharedPreferences;
import se.syletor.android.ui.activity.*;
import se.syletor.android.ui.activity.widget.WidgetConfiguration;
import se.syletor.android.ui.animation.AnimationFactory;
import se.syletor.android.ui.view.adapter.ListItemAdapter;
import se.syletor.android.ui.fragments.AddListItemFragment;
import se.syletor.android.ui.fragments.DrawerMenuFragment;
import se.syletor.android.ui.fragments.ShoppingListFragment;

public class ScreensTest extends AppTestCase {

	/**
	 * The long parameter fixes the extra's type in the Bundle as long, even when the caller passes
	 * an int value.
	 */
	private static Intent with(String name, long value) {
		return new Intent().putExtra(name, value);
	}

	/**
	 * Reads the stored preferences, sets the member flag and stores them again, so screens started
	 * later in the same test see a registered member.
	 */
	private static void becomeMember() {
		UserSharedPreferences prefs = AppApplication.getPrefs();
		prefs.setRegisteredMemeber(true);
		AppApplication.storePrefs(prefs);
	}

	@Test
	public void launcherSendsFirstStartToLoginThenToLists() {
		// On a first start the launcher finishes itself and its next started activity is the login
		// screen.
		Activity launcher = start(ApplicationLaunchActivity.class, null);
		assertTrue(launcher.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		// The second start of the same class goes to the drawer screen instead, so the first run
		// must leave state behind; swapping the two checks would fail.
		launcher = start(ApplicationLaunchActivity.class, null);
		assertEquals(DrawerLayoutActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void drawerScreenShowsItsThreeFragments() {
		// Each fragment is looked up by its container id, checked by type, and then probed for one
		// view, which also shows that its view was inflated.
		DrawerLayoutActivity activity = start(DrawerLayoutActivity.class, null);
		Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.side_menu_fragment);
		Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.shopping_list_fragment);
		Fragment add = activity.getSupportFragmentManager().findFragmentById(R.id.add_item_fragment);
		assertTrue(menu instanceof DrawerMenuFragment);
		assertTrue(list instanceof ShoppingListFragment);
		assertTrue(add instanceof AddListItemFragment);
		assertNotNull(menu.getView().findViewById(R.id.grid_view));
		assertNotNull(list.getView().findViewById(R.id.upper_list));
		assertNotNull(add.getView().findViewById(R.id.addListItemEditText));
	}

	@Test
	public void simpleScreensOpenWithTheirLayouts() {
		// Each row pairs an activity class with the id of a view its layout must contain; a new
		// screen is covered by adding a row.
		Object[][] screens = { { LoginActivity.class, R.id.buttonLogin }, { SignUpActivity.class, R.id.buttonSignUp },
				{ SettingsActivity.class, R.id.notificationsSwitch }, { SortCategoriesActivity.class, R.id.listview },
				{ AboutActivity.class, R.id.sendMail }, { AddSubscriptionActivity.class, R.id.addShoppingListButton },
				{ AddListItemActivity.class, R.id.addListItemButton },
				{ FragmentTabActivity.class, R.id.add_subscription_button } };
		for (Object[] screen : screens) {
			@SuppressWarnings("unchecked")
			Activity activity = start((Class<Activity>) screen[0], null);
			// The class name is the assertion message, so a failure tells which row broke.
			assertNotNull(screen[0].toString(), activity.findViewById((Integer) screen[1]));
		}
	}

	@Test
	public void listScreensOpenOnAnExistingListAndItem() {
		ListFacade lists = AppApplication.getListFacade();
		Subscription list = lists.createSubscription("Weekend");
		AppApplication.getPrefsFacade().setCurrentLocalList(list);
		// The item is created after Weekend is made the current list, and that is the only link
		// between the two that this test sets up.
		ListItem item = lists.createListItem("Milk", Categories.DAIRY, "");

		// The item id goes in with whatever type getLocalListItemId returns, while the list id
		// below goes through with() as a long.
		Activity edit = start(EditListItemActivity.class, new Intent().putExtra("itemId", item.getLocalListItemId()));
		assertEquals("Milk", ((TextView) edit.findViewById(R.id.addListItemEditText)).getText().toString());
		assertFalse(edit.isFinishing());
		Activity editList = start(EditShoppingListActivity.class, with("listId", list.getLocalListId()));
		assertEquals("Weekend", ((TextView) editList.findViewById(R.id.listNameEditText)).getText().toString());
		Activity widget = start(WidgetConfiguration.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3));
		// A count of 1 expects exactly the list made above, so the test relies on starting with no
		// other lists.
		assertEquals(1, ((ListView) widget.findViewById(R.id.lists)).getAdapter().getCount());
	}

	@Test
	public void shareScreenOpensOnlyForAMembersSyncedList() {
		becomeMember();
		ListFacade lists = AppApplication.getListFacade();
		Subscription list = lists.createSubscription("Weekend");
		// With no key id set on the new list, the share screen finishes at once, even for a
		// member.
		assertTrue(start(ShareListActivity.class, with("listId", list.getLocalListId())).isFinishing());

		// Once a key id is set and saved through subscriptionUpdate, the screen stays open and
		// shows the list name in its title.
		list.getKey().setId(7);
		lists.subscriptionUpdate(list);
		Activity share = start(ShareListActivity.class, with("listId", list.getLocalListId()));
		assertFalse(share.isFinishing());
		assertTrue(((TextView) share.findViewById(R.id.shareListTitle)).getText().toString().contains("Weekend"));
	}

	@Test
	public void rowAnimationsChangeAPlainRowAndAnEmptyItemAdapterCanBeShown() {
		Context context = AppApplication.getAppContext();
		View row = new View(context);
		row.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
		Animator insert = AnimationFactory.InsertListItem(row);
		// Calling end right after start jumps the animator to its final values, so the test
		// doesn't wait for the animation to run.
		insert.start();
		insert.end();
		// The row was given height 50 and ends the insert animation with height 100.
		assertEquals(100, row.getLayoutParams().height);
		Animator squeeze = AnimationFactory.SqueezeHeight(row, true);
		squeeze.start();
		squeeze.end();
		// After squeezing with true, the row ends fully transparent and with zero horizontal
		// scale.
		assertEquals(0f, row.getAlpha(), 0);
		assertEquals(0f, row.getScaleX(), 0);

		ListView list = new ListView(context);
		list.setAdapter(new ListItemAdapter(context));
		// An adapter with no items gives the list a count of 0, so it can be shown when it is
		// empty.
		assertEquals(0, list.getCount());
	}
}
