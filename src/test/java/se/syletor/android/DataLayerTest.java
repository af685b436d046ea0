/*
 * Exercises storage without the server: the list facade's ORMLite tables for lists, items and
 * their keys, and the categories helper in English and Swedish.
 */
package se.syletor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import se.syletor.android.application.AppApplication;
import se.syletor.android.application.dto.AutoSuggestItem;
import se.syletor.android.application.dto.CategoryMapItem;
import se.syletor.android.application.facade.ListFacade;
import se.syletor.android.application.impl.Categories;
import se.syletor.android.domain.model.Key;
import se.syletor.android.domain.model.ListItem;
import se.syletor.android.domain.model.Subscription;
import se.syletor.android.infrastructure.repository.ormlite.OrmLiteDatabaseHelper;
import se.syletor.android.infrastructure.util.CategoriesDatabaseHelper;

public class DataLayerTest extends AppTestCase {

	/**
	 * A list just created has server key id 0 and a User parent; the item goes into the list made
	 * current just before, with a ListItem key under a ShoppingList parent.
	 */
	@Test
	public void listAndItemAreStoredAndReadBack() {
		ListFacade listFacade = AppApplication.getListFacade();
		Subscription created = listFacade.createSubscription("Weekend");
		AppApplication.getPrefsFacade().setCurrentLocalList(created);
		// createListItem takes no list argument, so setting the current list first is what places
		// the item.
		listFacade.createListItem("Milk", Categories.DAIRY, "two litres");

		Subscription stored = listFacade.findSubscriptionByLocalSubscriptionId(created.getLocalListId());
		assertEquals("Weekend", stored.getListName());
		assertEquals(0, stored.getKey().getId());
		assertEquals("User", stored.getKey().getParentKey().getKind());

		List<ListItem> items = listFacade.findListItemByLocalShoppingListId(created.getLocalListId());
		assertEquals(1, items.size());
		ListItem item = items.get(0);
		assertEquals("Milk", item.getItemName());
		assertEquals(Categories.DAIRY, item.getItemCategory());
		assertEquals("two litres", item.getItemComment());
		assertEquals("ListItem", item.getKey().getKind());
		assertEquals("ShoppingList", item.getKey().getParentKey().getKind());
	}

	/**
	 * Gives the list server id 42, as a sync would. It then checks that storing the item and the
	 * list again updates their Key rows in place rather than adding new ones, and that id 42 finds
	 * the list and both items.
	 */
	@Test
	public void storingAgainKeepsTheKeyRowsAndTheServerListIdFindsTheListAndAllItsItems() throws Exception {
		ListFacade listFacade = AppApplication.getListFacade();
		Subscription list = listFacade.createSubscription("Weekend");
		list.getShoppingListKey().setId(42);
		list.setAddServerSyncFlag(0);
		listFacade.subscriptionUpdate(list);
		AppApplication.getPrefsFacade().setCurrentLocalList(list);
		ListItem milk = listFacade.createListItem("Milk", Categories.DAIRY, "");
		listFacade.createListItem("Carrots", Categories.FRESH_VEGETABLES, "");

		Dao<Key, Integer> keys = OpenHelperManager.getHelper(AppApplication.getAppContext(), OrmLiteDatabaseHelper.class).getKeyDao();
		// Key rows are counted before the second store; an insert instead of an update would raise
		// countOf and give the milk a new local id.
		long rows = keys.countOf();
		int milkKey = milk.getKey().getLocalId();
		milk.setItemName("Oat milk");
		listFacade.listItemStore(milk);
		listFacade.subscriptionUpdate(list);
		assertEquals(rows, keys.countOf());
		assertEquals(milkKey, milk.getKey().getLocalId());

		// The lookup is given a Key with only id 42 set.
		Key listKey = new Key();
		listKey.setId(42);
		assertEquals("Weekend", listFacade.getRepositoryInstance().getSubscription().getByShoppingListKeyId(listKey).getListName());
		// Both items count, because both were created after the list took id 42.
		assertEquals(2, listFacade.findListItemByShoppingListId(42).size());
	}

	/**
	 * Checks the 26 categories and a dairy suggestion in English, then switches the language to sv
	 * and expects Swedish names from the same helper.
	 */
	@Test
	public void categoriesAndSuggestionsInEnglishAndSwedish() {
		CategoriesDatabaseHelper helper = AppApplication.getCategoriesDbHelper();
		ArrayList<CategoryMapItem> categories = helper.findCategoryMapping();
		assertEquals(26, categories.size());
		assertEquals("Fresh vegetables", categories.get(0).getCatName());
		assertEquals(Categories.OTHER_STUFF, categories.get(25).getCatInt());
		assertTrue(hasSuggestion(helper.findAutoSuggestItems(), "Milk", Categories.DAIRY));

		AppApplication.getPrefsFacade().setLanguage("sv");
		// The return value is dropped; the call is made for its effect on which database the
		// helper reads next.
		CategoriesDatabaseHelper.getDbNameByLocaleAndLanguage();
		assertEquals("Färska grönsaker", helper.findCategoryMapping().get(0).getCatName());
		assertTrue(hasSuggestion(helper.findAutoSuggestItems(), "Mjölk", Categories.DAIRY));
	}

	/**
	 * Needs an exact, case-sensitive name and the same category code; Milk filed under another
	 * category does not count.
	 */
	private static boolean hasSuggestion(List<AutoSuggestItem> items, String name, int category) {
		for (AutoSuggestItem item : items) {
			if (item.getItemName().equals(name) && item.getItemCatInt() == category) {
				return true;
			}
		}
		return false;
	}
}
