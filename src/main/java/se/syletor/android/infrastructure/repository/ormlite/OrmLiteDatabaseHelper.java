/*
 * Opens the app's SQLite database file through ORMLite's open helper, creates the five entity
 * tables when the file has no schema yet, and adds columns when an older schema version is opened.
 * It also hands out one cached DAO per entity; DaoSubscription fetches three of these in its
 * constructor.
 */
package se.syletor.android.infrastructure.repository.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import se.syletor.android.application.impl.LogUtil;
import se.syletor.android.domain.model.Key;
import se.syletor.android.domain.model.ListItem;
import se.syletor.android.domain.model.ParentKey;
import se.syletor.android.domain.model.ShoppingList;
import se.syletor.android.domain.model.Subscription;

public class OrmLiteDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Each DAO field starts null, is filled by its getter on the first call and is returned as is
     * on later calls.
     */
    private Dao<ListItem, Integer> listItemDao = null;
    private Dao<ShoppingList, Integer> shoppingListDao = null;
    private Dao<Subscription, Integer> subscriptionDao = null;
    private Dao<Key, Integer> keyDao = null;
    private Dao<ParentKey, Integer> parentKeyDao = null;
    // name of the database file
    public static final String DATABASE_NAME = "android.db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 3;

    public OrmLiteDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * A SQLException while creating tables is rethrown unchecked, so opening the database fails
     * instead of going on without tables.
     */
    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            Log.i(OrmLiteDatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, ListItem.class);
            TableUtils.createTable(connectionSource, ShoppingList.class);
            TableUtils.createTable(connectionSource, Subscription.class);
            TableUtils.createTable(connectionSource, Key.class);
            TableUtils.createTable(connectionSource, ParentKey.class);

        } catch (SQLException e) {
            LogUtil.e(OrmLiteDatabaseHelper.class, "Can't create database " + e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Steps are cumulative: a version 1 database gets both ALTER TABLE statements, a version 2 one
     * only the second, so each column is added once. A later schema change needs another step here
     * together with a higher DATABASE_VERSION.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {

            Log.i(OrmLiteDatabaseHelper.class.getName(), "onUpgrade");

            if (oldVersion < 2) {
                // Existing rows are kept and hold NULL in the added column.
                getSubscriptionDao().executeRaw("ALTER TABLE `subscription_t` ADD COLUMN store_name STRING;");
            }
            if (oldVersion < 3) {
                getSubscriptionDao().executeRaw("ALTER TABLE `subscription_t` ADD COLUMN update_server_sync_flag STRING;");
            }

        } catch (SQLException e) {
            LogUtil.e(OrmLiteDatabaseHelper.class, "Can't drop databases " + e);
            throw new RuntimeException(e);
        }
    }

    public Dao<ListItem, Integer> getListItemDao() throws SQLException {
        if (listItemDao == null) {
            listItemDao = getDao(ListItem.class);
        }
        return listItemDao;
    }

    public Dao<ShoppingList, Integer> getShoppingListDao() throws SQLException {
        if (shoppingListDao == null) {
            shoppingListDao = getDao(ShoppingList.class);
        }
        return shoppingListDao;
    }

    public Dao<Subscription, Integer> getSubscriptionDao() throws SQLException {
        if (subscriptionDao == null) {
            subscriptionDao = getDao(Subscription.class);
        }
        return subscriptionDao;
    }

    public Dao<Key, Integer> getKeyDao() throws SQLException {
        if (keyDao == null) {
            keyDao = getDao(Key.class);
        }
        return keyDao;
    }

    public Dao<ParentKey, Integer> getParentKeyDao() throws SQLException {
        if (parentKeyDao == null) {
            parentKeyDao = getDao(ParentKey.class);
        }
        return parentKeyDao;
    }

    /**
     * Only delegates to the superclass; the cached DAO fields are not cleared.
     */
    @Override
    public void close() {
        super.close();
    }

}
