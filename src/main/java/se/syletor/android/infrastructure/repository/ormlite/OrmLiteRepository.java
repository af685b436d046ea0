/*
 * Obtains one database helper from a manager and wraps it in three entity DAO classes, all built
 * in the constructor and handed out through getters, so every wrapper shares the same helper.
 */
package se.syletor.android.infrastructure.repository.ormlite;

import android.content.Context;

public class OrmLiteRepository {

    private final DaoListItem listItem;
    private final DaoShoppingList shoppingList;
    private final DaoSubscription subscription;
    private final OrmLiteDatabaseHelper db;

    public OrmLiteRepository(Context context) {
        OrmLiteDatabaseManager<OrmLiteDatabaseHelper> manager = new OrmLiteDatabaseManager<OrmLiteDatabaseHelper>();
        db = manager.getHelper(context);
        listItem = new DaoListItem(db);
        shoppingList = new DaoShoppingList(db);
        subscription = new DaoSubscription(db);
    }

    public DaoListItem getListItem() {
        return listItem;
    }

    public DaoShoppingList getShoppingList() {
        return shoppingList;
    }

    public DaoSubscription getSubscription() {
        return subscription;
    }
}
