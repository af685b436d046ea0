/*
 * Stores and looks up Subscription rows through ORMLite, keeping the Key and ParentKey rows a
 * subscription points to in step with it. The three DAOs come from the helper passed to the
 * constructor. Create, update and delete first write or remove the key rows and only then touch
 * the subscription row. A lookup by key id takes two queries: the first finds the Key row with
 * that id and kind, and its local id is then matched against a subscription column. Every method
 * catches SQLException itself, so callers get 0 or null rather than an exception.
 */
package se.syletor.android.infrastructure.repository.ormlite;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import se.syletor.android.application.impl.LogUtil;
import se.syletor.android.domain.model.Key;
import se.syletor.android.domain.model.ParentKey;
import se.syletor.android.domain.model.Subscription;

public class DaoSubscription {

    /**
     * All three DAOs are set once in the constructor and reused by every method; if fetching one
     * throws, the stack trace is printed and that field and the ones after it stay null.
     */
    private Dao<Subscription, Integer> subscriptionDao;
    private Dao<ParentKey, Integer> parentKeyDao;
    private Dao<Key, Integer> keyDao;

    public DaoSubscription(OrmLiteDatabaseHelper db) {
        try {
            this.subscriptionDao = db.getSubscriptionDao();
            this.parentKeyDao = db.getParentKeyDao();
            this.keyDao = db.getKeyDao();

            LogUtil.d(getClass(), "RepoShoppingList");

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the parent key, then the key, then the shopping-list key, each only when present,
     * and the subscription row last, so the subscription is written after the key rows it refers
     * to. Returns the count from the subscription insert, or 0 if any step throws; key rows
     * inserted before the failure stay in their tables.
     */
    public int create(Subscription subscription) {
        int rowCount = 0;
        try {
            if (subscription.getKey() != null) {
                if (subscription.getKey().getParentKey() != null) {
                    parentKeyDao.create(subscription.getKey().getParentKey());
                }
                keyDao.create(subscription.getKey());
            }
            if (subscription.getShoppingListKey() != null) {

                keyDao.create(subscription.getShoppingListKey());
                LogUtil.d(getClass(), "create shoppingListKey: ID: " + subscription.getShoppingListKey().getId());

            }
            rowCount = subscriptionDao.create(subscription);

        } catch (SQLException e) {
            LogUtil.d(getClass(), e.getMessage());
        }
        return rowCount;
    }

    /**
     * Key rows go through createOrUpdate, so stored ones are updated in place and new ones
     * inserted, before the subscription row is updated. Returns the updated-row count, or 0 after
     * a caught SQLException.
     */
    public int update(Subscription subscription) {
        int i = 0;
        try {

            if (subscription.getKey() != null) {
                if (subscription.getKey().getParentKey() != null) {
                    parentKeyDao.createOrUpdate(subscription.getKey().getParentKey());
                }
                keyDao.createOrUpdate(subscription.getKey());
            }
            if (subscription.getShoppingListKey() != null) {
                keyDao.createOrUpdate(subscription.getShoppingListKey());
                LogUtil.d(getClass(), "update shoppingListKey: ID: " + subscription.getShoppingListKey().getId());

            }
            i = subscriptionDao.update(subscription);
            LogUtil.d(getClass(), "update subscription " + i);


        } catch (SQLException e) {
            LogUtil.d(getClass(), "ERROR " + e.getMessage());
        }
        return i;
    }

    /**
     * Removes the key rows first, parent key before key, then the subscription row. Returns the
     * subscription delete count, or 0 if a SQLException is thrown, in which case any key deletes
     * that already ran stay done.
     */
    public int delete(Subscription subscription) {
        int i = 0;
        try {
            if (subscription.getKey() != null) {
                if (subscription.getKey().getParentKey() != null) {
                    parentKeyDao.delete(subscription.getKey().getParentKey());
                }
                keyDao.delete(subscription.getKey());
            }
            if (subscription.getShoppingListKey() != null) {
                keyDao.delete(subscription.getShoppingListKey());
            }
            LogUtil.d(getClass(), "delete subscription");
            i = subscriptionDao.delete(subscription);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Matches both the id and the kind "Subscription", so a shopping-list key with the same id is
     * not picked up. Returns null when no subscription matches or on error.
     */
    public Subscription getByKeyId(Key key) {
        Subscription subscription = null;
        try {
            QueryBuilder<Key, Integer> keyQueryBuilder = keyDao.queryBuilder();
            keyQueryBuilder.where().eq("id", key.getId()).and().eq("kind", "Subscription");
            List<Key> keyDb = keyQueryBuilder.query();

            QueryBuilder<Subscription, Integer> qb = subscriptionDao.queryBuilder();
            // must find the local id of the Key object
            int keyLocalId = 0;
            // If no key row matches, keyLocalId stays 0 and the second query looks for
            // subscriptions whose key column is 0.
            if (keyDb.size() != 0) {
                keyLocalId = keyDb.get(0).getLocalId();
            }
            // The key column holds the Key row's local id, not its id; for example a key with id
            // 57 stored as local row 3 is found here with key = 3.
            qb.where().eq("key", keyLocalId);

            LogUtil.d(this.getClass(), "getByKeyId: " + key.getId() + " and LocalKeyId: " + keyLocalId);
            PreparedQuery<Subscription> pq = qb.prepare();
            subscription = subscriptionDao.queryForFirst(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return subscription;
    }

    /**
     * Same two-step lookup with kind "ShoppingList". The local id found is compared with the
     * shopping_list_key column.
     */
    public Subscription getByShoppingListKeyId(Key key) {
        Subscription subscription = null;
        try {
            QueryBuilder<Key, Integer> keyQueryBuilder = keyDao.queryBuilder();
            keyQueryBuilder.where().eq("id", key.getId()).and().eq("kind", "ShoppingList");
            List<Key> keyDb = keyQueryBuilder.query();

            QueryBuilder<Subscription, Integer> qb = subscriptionDao.queryBuilder();
            // must find the local id of the Key object
            int keyLocalId = 0;
            if (keyDb.size() != 0) {
                keyLocalId = keyDb.get(0).getLocalId();
            }
            qb.where().eq("shopping_list_key", keyLocalId);

            LogUtil.d(this.getClass(), "getByKeyId: " + key.getId() + " and LocalKeyId: " + keyLocalId);
            PreparedQuery<Subscription> pq = qb.prepare();
            subscription = subscriptionDao.queryForFirst(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return subscription;
    }

    /**
     * This method and getByLocalSubscriptionId both match the local_id column and differ only in
     * taking an int or a long.
     */
    public Subscription getByLocalId(int localId) {
        Subscription subscription = null;
        try {
            QueryBuilder<Subscription, Integer> qb = subscriptionDao.queryBuilder();
            qb.where().eq("local_id", localId);
            PreparedQuery<Subscription> pq = qb.prepare();
            subscription = subscriptionDao.queryForFirst(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return subscription;
    }

    public Subscription getByLocalSubscriptionId(long localSubscriptionId) {
        Subscription subscription = null;
        try {
            QueryBuilder<Subscription, Integer> qb = subscriptionDao.queryBuilder();
            qb.where().eq("local_id", localSubscriptionId);
            PreparedQuery<Subscription> pq = qb.prepare();
            subscription = subscriptionDao.queryForFirst(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return subscription;
    }

    /**
     * queryForFirst returns the first row with a matching local_shopping_list_id, or null when
     * there is none.
     */
    public Subscription getByLocalShoppingListId(long localShoppinListId) {
        Subscription subscription = null;
        try {
            QueryBuilder<Subscription, Integer> qb = subscriptionDao.queryBuilder();
            qb.where().eq("local_shopping_list_id", localShoppinListId);
            PreparedQuery<Subscription> pq = qb.prepare();
            subscription = subscriptionDao.queryForFirst(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return subscription;
    }

    /**
     * Compares the given name with the list_name column for equality; with several matches only
     * the first row is returned.
     */
    public Subscription getByItemName(String subscriptionName) {
        Subscription subscription = null;
        try {
            QueryBuilder<Subscription, Integer> qb = subscriptionDao.queryBuilder();
            qb.where().eq("list_name", subscriptionName);
            PreparedQuery<Subscription> pq = qb.prepare();
            subscription = subscriptionDao.queryForFirst(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return subscription;
    }

    /**
     * Returns null, not an empty list, when the query throws.
     */
    public List<Subscription> getAll() {
        List<Subscription> subscriptions = null;
        try {
            subscriptions = subscriptionDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return subscriptions;
    }

    /**
     * Leaves out every row whose remove_server_sync_flag is not 0; returns null on error.
     */
    public List<Subscription> getAllExceptRemoveServerSync() {
        List<Subscription> subscriptions = null;
        try {
            QueryBuilder<Subscription, Integer> qb = subscriptionDao.queryBuilder();
            qb.where().eq("remove_server_sync_flag", 0);
            PreparedQuery<Subscription> pq = qb.prepare();
            subscriptions = subscriptionDao.query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return subscriptions;
    }
}
