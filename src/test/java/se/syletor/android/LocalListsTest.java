/*
 * Drives the app's on-device shopping lists end to end under Robolectric: lists and items are
 * seeded straight through the ListFacade, activities are built, their views clicked, touched or
 * dragged, and both what the screens show and what the facade reads back are asserted. Helpers at
 * the bottom keep test bodies short: list() creates a list and makes it current, drawer() builds
 * the main screen with window focus, and tap, drag and dragRow synthesize MotionEvent sequences.
 * Because list() changes the current list in the preferences, a test that seeds several lists ends
 * with the last one current. Results that show up later are checked through waitFor rather than
 * asserted at once.
 */
package se.syletor.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import se.syletor.android.application.AppApplication;
import se.syletor.android.application.dto.AutoSuggestItem;
import se.syletor.android.application.dto.CategoryMapItem;
import se.syletor.android.application.dto.UserProfileDto;
import se.syletor.android.application.facade.ListFacade;
import se.syletor.android.application.impl.Categories;
import se.syletor.android.domain.model.ListItem;
import se.syletor.android.domain.model.Subscription;
import se.syletor.android.infrastructure.repository.ormlite.OrmLiteDatabaseHelper;
import se.syletor.android.ui.activity.AboutActivity;
import se.syletor.android.ui.activity.AddListItemActivity;
import se.syletor.android.ui.activity.AddSubscriptionActivity;
import se.syletor.android.ui.activity.ApplicationLaunchActivity;
import se.syletor.android.ui.activity.DrawerLayoutActivity;
import se.syletor.android.ui.activity.EditListItemActivity;
import se.syletor.android.ui.activity.EditShoppingListActivity;
import se.syletor.android.ui.activity.FragmentTabActivity;
import se.syletor.android.ui.activity.SettingsActivity;
import se.syletor.android.ui.activity.SignUpActivity;
import se.syletor.android.ui.activity.SortCategoriesActivity;
import se.syletor.android.ui.activity.widget.ListWidget;
import se.syletor.android.ui.activity.widget.WidgetConfiguration;
import se.syletor.android.ui.activity.widget.WidgetService;
import se.syletor.android.ui.fragments.ShoppingListFragment;

/** What the app does with lists on the device alone, driven through the drawer screen. */
public class LocalListsTest extends AppTestCase {

	/**
	 * Fetched again before every test, so each test talks to the facade AppApplication hands out
	 * at that point.
	 */
	private ListFacade lists;

	@Before
	public void facade() {
		lists = AppApplication.getListFacade();
	}

	@After
	public void systemZone() {
		// The rename test pins a zone west of UTC; passing null makes TimeZone fall back to the
		// system zone, so that zone cannot leak into later tests.
		TimeZone.setDefault(null);
	}

	@Test
	public void createdListOpensFromTheDrawerGrid() throws Exception {
		// One list already exists, so the first click below, with the name field still empty, must
		// be refused: the screen stays open and the count stays at 1.
		Subscription weekend = list("Weekend", "Milk");
		AddSubscriptionActivity add = start(AddSubscriptionActivity.class, null);
		add.findViewById(R.id.addShoppingListButton).performClick();
		assertFalse(add.isFinishing());
		assertEquals(1, lists.findAllSubscription().size());
		((EditText) add.findViewById(R.id.addShoppingListEditText)).setText("Party");
		add.findViewById(R.id.addShoppingListButton).performClick();
		assertTrue(add.isFinishing());

		// Built after Party exists, so the grid is expected to hold both lists.
		DrawerLayoutActivity a = drawer();
		GridView grid = a.findViewById(R.id.grid_view);
		ListView upper = a.findViewById(R.id.upper_list);
		waitFor(() -> grid.getChildCount() == 2);
		// The upper pane reports no items here; it only fills once Weekend is picked from the
		// grid.
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_items_upper).getVisibility());
		// The test does not fix the grid order, so the position is found by name: if child 0 reads
		// "Party", pos becomes 1.
		int pos = text(grid.getChildAt(0), R.id.list_name).equals("Weekend") ? 0 : 1;
		grid.performItemClick(grid.getChildAt(pos), pos, grid.getItemIdAtPosition(pos));
		waitFor(() -> upper.getChildCount() == 1);
		assertEquals("Milk", text(upper.getChildAt(0), R.id.text));
		// Picking from the grid also stores that list as the current one in the preferences.
		assertEquals(weekend.getLocalListId(), AppApplication.getPrefs().getCurrentLocalListId());
		waitFor(() -> "Weekend".equals(a.getActionBar().getTitle().toString()));
	}

	@Test
	public void itemIsAddedWithTheSuggestedCategoryInThePaneAndTheScreen() throws Exception {
		Subscription s = list("Weekend");
		DrawerLayoutActivity a = drawer();
		// clickMenuItem returns true only if the activity handled the item, so this checks the add
		// pane really opened.
		assertTrue(shadowOf(a).clickMenuItem(R.id.menu_add_list_item));
		// In the drawer screen the add pane sits in the same activity, so the helper can look up
		// its views on the activity itself.
		addSuggested(a, "two litres");
		ListView upper = a.findViewById(R.id.upper_list);
		waitFor(() -> upper.getChildCount() == 1);
		assertEquals("Milk", text(upper.getChildAt(0), R.id.text));
		counts(a, "1", "0");

		// A second pass through the standalone add screen, which is expected to write into the
		// current list s as well.
		addSuggested(start(AddListItemActivity.class, null), "skimmed");
		List<ListItem> items = lists.findListItemByLocalShoppingListId(s.getLocalListId());
		assertEquals(2, items.size());
		for (ListItem item : items) {
			assertEquals("Milk", item.getItemName());
			assertEquals(Categories.DAIRY, item.getItemCategory());
		}
		// Relies on the facade returning items in the order they were added.
		assertEquals("two litres", items.get(0).getItemComment());
		assertEquals("skimmed", items.get(1).getItemComment());
	}

	/** Types "Mil", picks the suggestion, which sets the category, adds a comment and adds. */
	private static void addSuggested(Activity a, String comment) throws Exception {
		AutoCompleteTextView name = a.findViewById(R.id.addListItemEditText);
		// The field is focused first, as a user's tap would do, before text is typed into it.
		name.requestFocus();
		name.setText("Mil");
		// Exactly one suggestion must match "Mil", so row 0 of the drop-down is that suggestion.
		waitFor(() -> name.getAdapter().getCount() == 1);
		name.showDropDown();
		// Runs queued main-looper work so the drop-down is shown and laid out before a row is
		// selected.
		shadowOf(getMainLooper()).idle();
		name.setListSelection(0);
		shadowOf(getMainLooper()).idle();
		// With a row selected, performCompletion takes that row as if it were tapped, filling the
		// name and the category.
		name.performCompletion();
		Spinner category = a.findViewById(R.id.category_spinner);
		// The spinner shows dairy only because the suggestion set it; nothing else here touches
		// the spinner.
		assertEquals(Categories.DAIRY, ((CategoryMapItem) category.getSelectedItem()).getCatInt());
		((EditText) a.findViewById(R.id.comment)).setText(comment);
		a.findViewById(R.id.addListItemButton).performClick();
	}

	@Test
	public void itemsGoToTheBasketAndBackOneByOneAndAllWithTheirCounts() throws Exception {
		// list() files Milk under dairy and Carrots under vegetables.
		Subscription s = list("Weekend", "Milk", "Carrots");
		DrawerLayoutActivity a = drawer();
		ListView upper = a.findViewById(R.id.upper_list), lower = a.findViewById(R.id.lower_list);
		waitFor(() -> upper.getChildCount() == 2);
		// A single tap on a row moves it to the basket: upper goes from 2 to 1, lower from 0 to 1.
		tap(upper.getChildAt(0));
		waitFor(() -> lower.getChildCount() == 1 && upper.getChildCount() == 1);
		// Status 1 marks an item in the basket and 0 one on the list, as the two bulk checks below
		// read them.
		assertEquals(1, lists.findListItemByLocalShoppingListId(s.getLocalListId()).stream().filter(i -> i.getItemStatus() == 1).count());
		counts(a, "1", "1");
		tap(lower.getChildAt(0));
		waitFor(() -> lower.getChildCount() == 0 && upper.getChildCount() == 2);
		counts(a, "2", "0");

		// The menu moves every item at once, so the basket holds 2 and the upper count drops to 0.
		shadowOf(a).clickMenuItem(R.id.menu_all_items_to_basket);
		waitFor(() -> lower.getChildCount() == 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.all_items_in_basket).getVisibility());
		counts(a, "0", "2");
		assertTrue(lists.findListItemByLocalShoppingListId(s.getLocalListId()).stream().allMatch(i -> i.getItemStatus() == 1));
		shadowOf(a).clickMenuItem(R.id.menu_all_items_to_list);
		waitFor(() -> upper.getChildCount() == 2);
		counts(a, "2", "0");
		assertTrue(lists.findListItemByLocalShoppingListId(s.getLocalListId()).stream().allMatch(i -> i.getItemStatus() == 0));
	}

	@Test
	public void movingAllItemsWithNoListSelectedLeavesTheAppRunning() throws Exception {
		// An array so the handler lambda can store the throwable; a lambda may only capture
		// effectively final locals.
		Throwable[] crash = {null};
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A crash on a background thread would go to the default handler; this one records it
		// instead so the assert below sees it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			DrawerLayoutActivity a = drawer();
			((ShoppingListFragment) a.getSupportFragmentManager().findFragmentById(R.id.shopping_list_fragment))
					.onOptionsItemSelected(new RoboMenuItem(R.id.menu_all_items_to_basket));
			Thread.sleep(500); // the move runs on a thread of its own
			// Runs anything the background thread posted back to the main thread, where a failure
			// would also surface.
			shadowOf(getMainLooper()).idle();
			assertNull(crash[0]);
		} finally {
			// Restored in finally so later tests get the usual handler even if the assert fails.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** The basket, the add pane and (on a phone held sideways) the drawer, dragged a little and let go. */
	@Test
	public void panesDraggedALittleAndLetGoGoBackWhereTheyWere() throws Exception {
		list("Weekend", "Milk");
		DrawerLayoutActivity a = drawer();
		a.openContent();
		// One second of looper time lets the opening animation finish before positions are read.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		View basket = a.findViewById(R.id.lower_list_container);
		float closed = basket.getY();
		View main = a.findViewById(R.id.main);
		// The finger lands 20 px below the basket's top and moves 60 px up, which the test expects
		// to be too little to open it.
		drag(main::dispatchTouchEvent, 10, closed + 20, 0, -60);
		// The basket must be back within 1 px of where it was.
		assertEquals(closed, basket.getY(), 1);

		a.openRightPane();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		View pane = a.getSupportFragmentManager().findFragmentById(R.id.add_item_fragment).getView();
		float open = pane.getX();
		// A 40 px drag to the right on the open pane, expected to be too short to close it.
		drag(a::dispatchTouchEvent, 100, 200, 40, 0);
		assertEquals(open, pane.getX(), 1);

		// "+land" adds the landscape qualifier to the current configuration, so the next activity
		// is built for a phone held sideways.
		RuntimeEnvironment.setQualifiers("+land");
		DrawerLayoutActivity wide = drawer();
		wide.openDrawer();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		View content = wide.findViewById(R.id.fragment_container);
		float drawerOpen = content.getX();
		// A 40 px drag to the left from x 400, expected to leave the open drawer open.
		drag(wide::dispatchTouchEvent, 400, 100, -40, 0);
		assertEquals(drawerOpen, content.getX(), 1);
	}

	/** A finger put down, moved by (dx, dy) and lifted, then the snap animation run to its end. */
	private static void drag(Consumer<MotionEvent> screen, float x, float y, float dx, float dy) {
		// Down at time 0; the moves follow at 10 ms steps and the lift at 50 ms.
		screen.accept(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			// Each move covers a quarter of the way: for dy -60 the y values run y-15, y-30, y-45,
			// y-60.
			screen.accept(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		}
		// The lift lands at the full offset, where the last move left the finger.
		screen.accept(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// One second of looper time lets the snap animation run out before the caller reads
		// positions.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void itemIsEditedFromALongPressAndRemovedFromItsPopup() throws Exception {
		Subscription s = list("Weekend", "Milk", "Carrots");
		DrawerLayoutActivity a = drawer();
		ListView upper = a.findViewById(R.id.upper_list);
		waitFor(() -> upper.getChildCount() == 2);
		// Milk is expected in the second row, after Carrots.
		View row = upper.getChildAt(1);
		assertEquals("Milk", text(row, R.id.text));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Holding for 600 ms of looper time passes the platform's long-press timeout before the
		// finger lifts.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		// The long press only asks for the edit screen; the test builds it from that intent by
		// hand.
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(EditListItemActivity.class.getName(), edit.getComponent().getClassName());
		EditListItemActivity e = start(EditListItemActivity.class, edit);
		assertEquals("Milk", ((EditText) e.findViewById(R.id.addListItemEditText)).getText().toString());
		((EditText) e.findViewById(R.id.addListItemEditText)).setText("Oat milk");
		((EditText) e.findViewById(R.id.comment)).setText("organic");
		e.findViewById(R.id.acceptChangesButton).performClick();
		assertTrue(e.isFinishing());
		waitFor(() -> "Oat milk".equals(text(upper.getChildAt(1), R.id.text)));
		assertEquals("organic", text(upper.getChildAt(1), R.id.comment));
		// Index 0 is Milk because list() added it first; its category stays dairy though the name
		// changed.
		ListItem stored = lists.findListItemByLocalShoppingListId(s.getLocalListId()).get(0);
		assertEquals("Oat milk", stored.getItemName());
		assertEquals(Categories.DAIRY, stored.getItemCategory());

		upper.getChildAt(1).findViewById(R.id.openContextMenuButton).performClick();
		// Entry 1 of the row popup removes the item, leaving Carrots alone in the upper list.
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
		waitFor(() -> upper.getChildCount() == 1);
		counts(a, "1", "0");
		assertEquals(1, lists.findListItemByLocalShoppingListId(s.getLocalListId()).size());
	}

	@Test
	public void listIsRenamedAndRemovedAfterConfirmationFromItsGridPopup() throws Exception {
		list("Party");
		Subscription s = list("Weekend", "Milk");
		// A store name is set so the test can prove that renaming keeps it.
		s.setStoreName("Corner shop");
		lists.subscriptionUpdate(s);
		DrawerLayoutActivity a = drawer();
		GridView grid = a.findViewById(R.id.grid_view);
		waitFor(() -> grid.getChildCount() == 2);
		int pos = text(grid.getChildAt(0), R.id.list_name).equals("Weekend") ? 0 : 1;
		grid.getChildAt(pos).findViewById(R.id.openContextMenuButton).performClick();
		// Entry 2 of the grid popup opens the edit screen for that list.
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2);
		// The edit screen is built after this, so its last-edit text is worked out in a zone
		// behind UTC and must still read "Just now" for a list made moments ago.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // west of UTC
		EditShoppingListActivity e = start(EditShoppingListActivity.class, shadowOf(a).getNextStartedActivity());
		assertTrue(text(e.getWindow().getDecorView(), R.id.last_edit_time).startsWith("Just now"));
		((EditText) e.findViewById(R.id.listNameEditText)).setText("Sunday");
		e.findViewById(R.id.okButton).performClick();
		assertTrue(e.isFinishing());
		assertEquals("Sunday", lists.findSubscriptionByLocalSubscriptionId(s.getLocalListId()).getListName());
		assertEquals("Corner shop", lists.findSubscriptionByLocalSubscriptionId(s.getLocalListId()).getStoreName());
		// Checked at the same position, so the renamed list is expected to keep its place in the
		// grid.
		waitFor(() -> text(grid.getChildAt(pos), R.id.list_name).equals("Sunday"));

		grid.getChildAt(pos).findViewById(R.id.openContextMenuButton).performClick();
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(2, lists.findAllSubscription().size());
		grid.getChildAt(pos).findViewById(R.id.openContextMenuButton).performClick();
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The confirmation quotes the list's new name.
		assertTrue(shadowOf(confirm).getMessage().toString().contains("'Sunday'"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> grid.getChildCount() == 1);
		assertEquals("Party", text(grid.getChildAt(0), R.id.list_name));
		assertEquals(1, lists.findAllSubscription().size());
		// Removing the list also removes its items.
		assertEquals(0, lists.findListItemByLocalShoppingListId(s.getLocalListId()).size());
	}

	@Test
	public void categoriesSortedByDragAreSavedAndOrderTheList() throws Exception {
		list("Weekend");
		SortCategoriesActivity sort = start(SortCategoriesActivity.class, null);
		ListView rows = sort.findViewById(R.id.listview);
		// Ids are read from whatever order is shown, so the test does not depend on the default
		// category order.
		int first = ((CategoryMapItem) rows.getItemAtPosition(0)).getCatInt();
		int third = ((CategoryMapItem) rows.getItemAtPosition(2)).getCatInt();
		// Added to the current list, Weekend, one item in each of the two categories.
		lists.createListItem("Carrots", first, "");
		lists.createListItem("Yoghurt", third, "");
		// If the rows were A, B, C, moving C to the top gives C, A, B, so first ends at index 1.
		dragRow(rows, 2, 0);
		assertEquals(third, ((CategoryMapItem) rows.getItemAtPosition(0)).getCatInt());
		// Leaving by the home button saves the new order in the category mapping.
		assertTrue(shadowOf(sort).clickMenuItem(android.R.id.home));
		assertEquals(third, AppApplication.getCategoriesDbHelper().findCategoryMapping().get(0).getCatInt());
		assertEquals(first, AppApplication.getCategoriesDbHelper().findCategoryMapping().get(1).getCatInt());

		ListView upper = drawer().findViewById(R.id.upper_list);
		waitFor(() -> upper.getChildCount() == 2);
		// The list is expected to follow the saved order, so Yoghurt now comes before Carrots.
		assertEquals("Yoghurt", text(upper.getChildAt(0), R.id.text));
		assertEquals("Carrots", text(upper.getChildAt(1), R.id.text));

		// Leaving with the back key saves the order too.
		sort = start(SortCategoriesActivity.class, null);
		rows = sort.findViewById(R.id.listview);
		// Row 1 now holds first; moving it back to the top gives A, C, B.
		dragRow(rows, 1, 0);
		sort.onBackPressed();
		assertEquals(first, AppApplication.getCategoriesDbHelper().findCategoryMapping().get(0).getCatInt());
	}

	/** Long-presses the row at one position and drags it onto another. */
	private static void dragRow(ListView rows, int from, int to) {
		// The finger goes to the horizontal middle, 5 px inside each row's top; both positions
		// must be rows on screen, or getChildAt gives null.
		float x = rows.getWidth() / 2f, fromY = rows.getChildAt(from).getTop() + 5, toY = rows.getChildAt(to).getTop() + 5;
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, fromY, 0));
		// 800 ms of holding still is what the test treats as enough to pick the row up.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
		// A single move jumps straight to the target row before the lift drops it there.
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, toY, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, toY, 0));
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void settingsKeepNotificationsAndSwitchCategoriesToSwedish() throws Exception {
		SettingsActivity settings = start(SettingsActivity.class, null);
		Switch notifications = settings.findViewById(R.id.notificationsSwitch);
		// The starting state is read, not assumed, so the test holds whichever way the switch
		// begins.
		boolean shown = notifications.isChecked();
		notifications.performClick();
		assertEquals(!shown, AppApplication.getPrefs().isSettingsShowNotifications());
		Spinner language = settings.findViewById(R.id.selectLanguage);
		// Position 2 of the language spinner is the one the assertion below expects to store "sv".
		language.setSelection(2);
		shadowOf(getMainLooper()).idle();
		assertEquals("sv", AppApplication.getPrefs().getLanguage());

		// A fresh screen, so both controls must be restored from the preferences.
		settings = start(SettingsActivity.class, null);
		assertEquals(!shown, ((Switch) settings.findViewById(R.id.notificationsSwitch)).isChecked());
		assertEquals(2, ((Spinner) settings.findViewById(R.id.selectLanguage)).getSelectedItemPosition());
		list("Weekend");
		AddListItemActivity add = start(AddListItemActivity.class, null);
		Spinner categories = add.findViewById(R.id.category_spinner);
		// With Swedish chosen, the first category is shown by its Swedish name.
		assertEquals("Färska grönsaker", ((CategoryMapItem) categories.getItemAtPosition(0)).getCatName());
		AutoCompleteTextView name = add.findViewById(R.id.addListItemEditText);
		name.setText("Mjö");
		// Suggestions must switch too: the first one for "Mjö" has to start with it.
		waitFor(() -> name.getAdapter().getCount() > 0 && ((AutoSuggestItem) name.getAdapter().getItem(0)).getItemName().startsWith("Mjö"));
	}

	@Test
	public void drawerButtonsLogOutAndOpenSignUpAndAbout() throws Exception {
		UserProfileDto me = new UserProfileDto();
		me.setNickName("me");
		// Logging a user in first means the logged-out block starts hidden.
		AppApplication.getPrefsFacade().loginUser(me);
		DrawerLayoutActivity a = drawer();
		assertEquals(View.GONE, a.findViewById(R.id.isLoggedOutBlock).getVisibility());
		a.findViewById(R.id.logOutButton).performClick();
		assertFalse(AppApplication.getPrefsFacade().userIsLoggedIn());
		waitFor(() -> a.findViewById(R.id.isLoggedOutBlock).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.signUpButton).performClick();
		assertEquals(SignUpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.aboutButton).performClick();
		// The About screen is built from the intent the button asked for.
		AboutActivity about = start(AboutActivity.class, shadowOf(a).getNextStartedActivity());
		about.findViewById(R.id.sendMail).performClick();
		// The mail button wraps its request in a chooser rather than naming one mail app.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(about).getNextStartedActivity().getAction());
	}

	@Test
	public void widgetShowsThePickedListAndItsButtonsOpenTheAppAndTheNextList() throws Exception {
		list("Party", "Carrots");
		list("Weekend", "Milk");
		Context app = AppApplication.getAppContext();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Registers a widget instance with the shadow manager and returns its id.
		int id = widgets.createWidget(ListWidget.class, R.layout.widget);
		// The configuration screen gets the widget id the way a launcher would pass it.
		Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		WidgetConfiguration c = start(WidgetConfiguration.class, configure);
		ListView names = c.findViewById(R.id.lists);
		// Picks Weekend by name, since the order of the two lists is not fixed here.
		int pos = text(names.getChildAt(0), R.id.text1).equals("Weekend") ? 0 : 1;
		names.performItemClick(names.getChildAt(pos), pos, 0);
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// Lets the widget update posted by the configuration reach the shadow manager before its
		// view is read.
		shadowOf(getMainLooper()).idle();
		View widget = widgets.getViewFor(id);
		assertEquals("Weekend", text(widget, R.id.list_name));

		// The bind intent carries the same id, so the factory can look up which list this widget
		// shows.
		Intent bind = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// onCreate must run before getCount, as the platform would call it, so the rows are
		// loaded.
		RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WidgetService.class).onGetViewFactory(bind);
		rows.onCreate();
		assertEquals(1, rows.getCount());
		assertEquals("Milk", text(rows.getViewAt(0).apply(app, null), R.id.text));

		// Both buttons start activities through the application context, which started() reads.
		widget.findViewById(R.id.nextList).performClick();
		assertEquals(WidgetConfiguration.class.getName(), started().getComponent().getClassName());
		widget.findViewById(R.id.icon).performClick();
		assertEquals(ApplicationLaunchActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void tabScreenSavesTheDatabaseToExternalStorage() throws Exception {
		list("Weekend", "Milk");
		FragmentTabActivity tabs = start(FragmentTabActivity.class, null);
		tabs.findViewById(R.id.save_to_database).performClick();
		// The copy is expected under the external storage root with the database's own file name.
		File copy = new File(Environment.getExternalStorageDirectory(), OrmLiteDatabaseHelper.DATABASE_NAME);
		assertTrue(copy.exists());
		// Equal length is taken as the sign of a full copy.
		assertEquals(tabs.getDatabasePath(OrmLiteDatabaseHelper.DATABASE_NAME).length(), copy.length());
		assertEquals(tabs.getString(R.string.save_to_database_message), ShadowToast.getTextOfLatestToast());
	}

	private static Intent started() {
		// Widget clicks start activities from the application, not an activity, so the
		// application's shadow records them.
		return shadowOf((Application) AppApplication.getAppContext()).getNextStartedActivity();
	}

	/**
	 * Compares the shown texts of the two count labels, upper first.
	 */
	private static void counts(Activity a, String upper, String lower) {
		assertEquals(upper, ((TextView) a.findViewById(R.id.upperlist_item_count)).getText().toString());
		assertEquals(lower, ((TextView) a.findViewById(R.id.lowerlist_item_count)).getText().toString());
	}

	/**
	 * Down and up at the same point with no time between them, so it counts as a short tap, never
	 * a long press.
	 */
	private static void tap(View row) {
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	private Subscription list(String name, String... items) {
		Subscription s = lists.createSubscription(name);
		// Made current first, so the createListItem calls below add to this list.
		AppApplication.getPrefsFacade().setCurrentLocalList(s);
		for (String item : items) {
			// Milk is the only name filed under dairy; every other name goes under fresh
			// vegetables.
			lists.createListItem(item, item.equals("Milk") ? Categories.DAIRY : Categories.FRESH_VEGETABLES, "");
		}
		return s;
	}

	private static DrawerLayoutActivity drawer() {
		// setup() takes the activity through create, start and resume; window focus is then given
		// as on a device.
		return Robolectric.buildActivity(DrawerLayoutActivity.class).setup().windowFocusChanged(true).get();
	}

	/**
	 * Throws if the view under that id is missing or is not a TextView.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
