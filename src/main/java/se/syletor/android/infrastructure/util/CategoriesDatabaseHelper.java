/*
 * Reads and updates two lookup tables, autosuggest items and category mapping, in a SQLite
 * database opened through ExternalDbOpenHelper. The constructor first calls
 * getDbNameByLocaleAndLanguage, which picks the table names from the stored language ("sv" adds a
 * "_sv" suffix) and returns the file name. Because those names and DB_NAME are static, every
 * instance uses whatever the most recent construction or call set. Each query method opens the
 * database, walks a cursor into a list or map, and closes both before returning, so no connection
 * is held between calls. refreshCategoriesFromBundle copies names from a second, freshly copied
 * database into the user's one, keyed by category index.
 */
package se.syletor.android.infrastructure.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import se.syletor.android.application.AppApplication;
import se.syletor.android.application.dto.AutoSuggestItem;
import se.syletor.android.application.dto.CategoryMapItem;
import se.syletor.android.domain.model.UserSharedPreferences;
import se.syletor.android.infrastructure.repository.ExternalDbOpenHelper;

/**
 * Represents an autosuggest and category mapping as a database and provides necessary methods
 * for giving access to those objects
 *
 */
public class CategoriesDatabaseHelper {

    private final static String ITEM_ID = "_id";
    private final static String ITEM_NAME = "item";
    private final static String CAT_INDEX = "cat_index";
    private final static String DRAWABLE_INT = "drawable_int";
    private final static String SORT_BY_INT = "sort_by_int";
    /**
     * The _STANDARD names stay fixed as the base that the language suffix is appended to, while
     * the two non-final names below are reassigned on every language lookup.
     */
    private static String AUTOSUGGEST_TABLE_NAME_STANDARD = "autosuggest_items";
    private static String CATEGORY_MAP_TABLE_NAME_STANDARD = "category_mapping";
    private static String AUTOSUGGEST_TABLE_NAME = "autosuggest_items";
    private static String CATEGORY_MAP_TABLE_NAME = "category_mapping";

    /**
     * This is static, so it holds the name chosen by the latest constructor call for all
     * instances.
     */
    private static String DB_NAME;

    private final Context mContext;
    private final ExternalDbOpenHelper mDbOpenHelper;

    /*
     * Constructor of CategoriesDatabaseHelper
     */
    public CategoriesDatabaseHelper(Context context){
        DB_NAME = getDbNameByLocaleAndLanguage();
        mContext = context;
        mDbOpenHelper = new ExternalDbOpenHelper(context, DB_NAME, false);
    }

    /**
     * Returns the autosuggestitems from dataBase
     * @return An ArrayList with autosuggestItems
     */
    public ArrayList<AutoSuggestItem> findAutoSuggestItems(){
        // Rows come back sorted by item name, so the list is in alphabetical order.
        SQLiteDatabase database = mDbOpenHelper.openDataBase();
        ArrayList<AutoSuggestItem> autoSuggestItems = new ArrayList<AutoSuggestItem>();
        Cursor cursor = null;

        cursor =
                database.query(
                        AUTOSUGGEST_TABLE_NAME,
                        new String[] {ITEM_ID, ITEM_NAME, CAT_INDEX},
                        null,
                        null,
                        null,
                        null,
                        ITEM_NAME
                );

        // On an empty result moveToFirst leaves the cursor after the last row, so the isAfterLast
        // check skips the loop and an empty list is returned.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                AutoSuggestItem autoSuggestItem = new AutoSuggestItem();
                // Columns are read by position, matching the order of the projection array: 0 id,
                // 1 name, 2 category index.
                autoSuggestItem.setId(cursor.getInt(0));
                autoSuggestItem.setItemName(cursor.getString(1));
                autoSuggestItem.setItemCatInt(cursor.getInt(2));
                autoSuggestItems.add(autoSuggestItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return autoSuggestItems;
    }

    /**
     * Returns the categoryMapItems from dataBase
     * @return An ArrayList with categoryMapItems
     */
    public ArrayList<CategoryMapItem> findCategoryMapping(){
        SQLiteDatabase database = mDbOpenHelper.openDataBase();
        ArrayList<CategoryMapItem> categoryMapItems = new ArrayList<CategoryMapItem>();
        Cursor cursor = null;

        cursor =
                database.query(
                        CATEGORY_MAP_TABLE_NAME,
                        new String[] {ITEM_ID, ITEM_NAME, CAT_INDEX, DRAWABLE_INT, SORT_BY_INT},
                        null,
                        null,
                        null,
                        null,
                        SORT_BY_INT
                );

        // The query sorts by SORT_BY_INT, so the items appear in their display order.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                CategoryMapItem categoryMapItem = new CategoryMapItem();
                categoryMapItem.setId(cursor.getInt(0));
                categoryMapItem.setCatName(cursor.getString(1));
                categoryMapItem.setCatInt(cursor.getInt(2));
                categoryMapItem.setDrawableInt(cursor.getInt(3));
                categoryMapItem.setSortingIndex(cursor.getInt(4));
                categoryMapItems.add(categoryMapItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return categoryMapItems;
    }

    /**
     * Returns the sorting index of each category
     * @return A map from category index to sorting index
     */
    public HashMap<Integer, Integer> findCategoryMappingJustSorting(){
        SQLiteDatabase database = mDbOpenHelper.openDataBase();
        HashMap<Integer, Integer> categoryMapItems = new HashMap<Integer, Integer>();
        Cursor cursor = null;

        cursor = database.query(
                CATEGORY_MAP_TABLE_NAME,
                new String[] {ITEM_ID, ITEM_NAME, CAT_INDEX, DRAWABLE_INT, SORT_BY_INT},
                null,
                null,
                null,
                null,
                SORT_BY_INT
        );

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                // The map is keyed by category index, so if two rows share an index the one read
                // later in sort order overwrites the earlier one; for example, rows (index 3, sort
                // 1) and (index 3, sort 5) leave 3 mapped to 5.
                categoryMapItems.put(
                        cursor.getInt(2),
                        cursor.getInt(4));
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return categoryMapItems;
    }

    /**
     * Updates the given item in the database, matched by its id.
     * @param categoryMapItem the category mapping item to store
     *
     */
    public void updateCategoryMapping(CategoryMapItem categoryMapItem){
        SQLiteDatabase database = mDbOpenHelper.openDataBase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(ITEM_NAME, categoryMapItem.getCatName());
        contentValues.put(CAT_INDEX, categoryMapItem.getCatInt());
        contentValues.put(DRAWABLE_INT, categoryMapItem.getDrawableInt());
        contentValues.put(SORT_BY_INT, categoryMapItem.getSortingIndex());

        // The where clause is built from the numeric id; if no row has that id nothing changes,
        // and the count of updated rows is not used.
        database.update(
                CATEGORY_MAP_TABLE_NAME,
                contentValues,
                ITEM_ID+"="+categoryMapItem.getId(),
                null);
        database.close();
    }

    /*
     * Updates the user's category names with the ones from the database
     * bundled with the app. The bundled database is copied to a temp
     * database, read from there, and its names are set per category index.
     */
    public void refreshCategoriesFromBundle(){

        // The target database is opened before the bundle copy is made, and both stay open until
        // the end of the method.
        SQLiteDatabase dbToChange = mDbOpenHelper.openDataBase();
        ExternalDbOpenHelper dbExternal = new ExternalDbOpenHelper(mContext, DB_NAME, true);

        try {
            // A failed copy is only printed; the method still goes on to open and read whatever
            // the second helper provides.
            dbExternal.copyDataBase();
        } catch (IOException io){
            io.printStackTrace();
        }
        SQLiteDatabase dbFromBundle = dbExternal.openDataBase();
        Cursor cursor = dbFromBundle.query(
                CATEGORY_MAP_TABLE_NAME,
                new String[] {ITEM_ID, ITEM_NAME, CAT_INDEX, DRAWABLE_INT, SORT_BY_INT},
                null,
                null,
                null,
                null,
                SORT_BY_INT
        );

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                // Only the name is copied, and rows are matched by category index rather than id,
                // so each user row keeps its own id, drawable and sorting index; a category index
                // missing from the user's table changes nothing.
                String categoryName = cursor.getString(1);
                ContentValues contentValues = new ContentValues();
                contentValues.put(ITEM_NAME, categoryName);
                dbToChange.update(
                        CATEGORY_MAP_TABLE_NAME,
                        contentValues,
                        CAT_INDEX+"="+cursor.getInt(2),
                        null);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbFromBundle.close();
        dbToChange.close();
    }

    /**
     * Returns the correct database file name based on locale and language
     * @return A database filename
     */
    public static String getDbNameByLocaleAndLanguage(){
        // Retrieve values in app settings
        UserSharedPreferences prefs = AppApplication.getPrefs();
        String language = prefs.getLanguage();
        // The file name is the same for every language; only the table names differ between
        // Swedish and the rest.
        String dbFname = "autosuggest_and_categories_en_us.sqlite";

        // Only exactly "sv" selects the suffixed tables; any other value, including the empty
        // default, uses the base names.
        if(language.equals("sv")){
            AUTOSUGGEST_TABLE_NAME = AUTOSUGGEST_TABLE_NAME_STANDARD.concat("_sv");
            CATEGORY_MAP_TABLE_NAME = CATEGORY_MAP_TABLE_NAME_STANDARD.concat("_sv");
        }else{
            AUTOSUGGEST_TABLE_NAME = AUTOSUGGEST_TABLE_NAME_STANDARD;
            CATEGORY_MAP_TABLE_NAME = CATEGORY_MAP_TABLE_NAME_STANDARD;
        }

        return dbFname;
    }
}
