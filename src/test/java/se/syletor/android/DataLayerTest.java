package se.syletor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import se.syletor.android.application.AppApplication;
import se.syletor.android.application.dto.AutoSuggestItem;
import se.syletor.android.application.dto.CategoryMapItem;
import se.syletor.android.application.facade.ListFacade;
import se.syletor.android.application.impl.Categories;
import se.syletor.android.domain.model.ListItem;
import se.syletor.android.domain.model.Subscription;
import se.syletor.android.infrastructure.util.CategoriesDatabaseHelper;

public class DataLayerTest extends AppTestCase {

	@Test
	public void listAndItemAreStoredAndReadBack() {
		ListFacade listFacade = AppApplication.getListFacade();
		Subscription created = listFacade.createSubscription("Weekend");
		AppApplication.getPrefsFacade().setCurrentLocalList(created);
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

	@Test
	public void categoriesAndSuggestionsInEnglishAndSwedish() {
		CategoriesDatabaseHelper helper = AppApplication.getCategoriesDbHelper();
		ArrayList<CategoryMapItem> categories = helper.findCategoryMapping();
		assertEquals(26, categories.size());
		assertEquals("Fresh vegetables", categories.get(0).getCatName());
		assertEquals(Categories.OTHER_STUFF, categories.get(25).getCatInt());
		assertTrue(hasSuggestion(helper.findAutoSuggestItems(), "Milk", Categories.DAIRY));

		AppApplication.getPrefsFacade().setLanguage("sv");
		CategoriesDatabaseHelper.getDbNameByLocaleAndLanguage();
		assertEquals("Färska grönsaker", helper.findCategoryMapping().get(0).getCatName());
		assertTrue(hasSuggestion(helper.findAutoSuggestItems(), "Mjölk", Categories.DAIRY));
	}

	private static boolean hasSuggestion(List<AutoSuggestItem> items, String name, int category) {
		for (AutoSuggestItem item : items) {
			if (item.getItemName().equals(name) && item.getItemCatInt() == category) {
				return true;
			}
		}
		return false;
	}
}
