/*
 * Gives each shopping category a fixed integer code from 0 to 25 and turns a code into the
 * drawable resource id of its icon. getIconRes holds the only logic: one switch over the codes
 * that starts from a preset icon and ends in a default branch, so every int, in range or not,
 * yields some icon.
 */
package se.syletor.android.application.impl;

import se.syletor.android.R;

public class Categories {
    /**
     * The codes are compile-time constants used as case labels in getIconRes, so each must stay
     * distinct; two equal values would no longer compile.
     */
    public static final int FRESH_VEGETABLES = 0;
    public static final int FRESH_FRUITS = 1;
    public static final int REFRIGERATED_ITEMS = 2;
    public static final int FROZEN = 3;
    public static final int CONDIMENTS_SAUCES = 4;
    public static final int VARIOUS_GROCERIES = 5;
    public static final int CANNED_FOODS = 6;
    public static final int SPICES_HERBS = 7;
    public static final int DAIRY = 8;
    public static final int CHEESE = 9;
    public static final int MEAT = 10;
    public static final int SEAFOOD = 11;
    public static final int BEVERAGES = 12;
    public static final int BAKED_GOODS = 13;
    public static final int BAKING = 14;
    public static final int SNACKS = 15;
    public static final int THEMED_MEALS = 16;
    public static final int BABY_FOOD = 17;
    public static final int PETS = 18;
    public static final int PERSONAL_CARE = 19;
    public static final int MEDICINE = 20;
    public static final int KITCHEN = 21;
    public static final int CLEANING_PRODUCTS = 22;
    public static final int OFFICE_SUPPLIES = 23;
    public static final int CARCINOGENS = 24;
    public static final int OTHER_STUFF = 25;
    
    
    /**
     * Returns an R.drawable id and never throws. Example: 3 (FROZEN) gives cat_frozen, 9 (CHEESE)
     * keeps the starting cat_dairy, and 26 or -1 reaches the default and gives cat_other_stuff.
     */
    public static int getIconRes(int cat) {
    	
    	// This starting value is the result for DAIRY and CHEESE, whose cases below leave it
    	// unchanged.
    	int iconRes = R.drawable.cat_dairy;
    	
    	switch (cat) {
    	
    		case FRESH_VEGETABLES:
    			iconRes = R.drawable.cat_fresh_vegetable;
    			break;
    		case FRESH_FRUITS:
    			iconRes = R.drawable.cat_fresh_fruit;
    			break;
    		case REFRIGERATED_ITEMS:
    			iconRes = R.drawable.cat_refrigerated;
    			break;
    		case FROZEN:
    			iconRes = R.drawable.cat_frozen;
    			break;
    		case CONDIMENTS_SAUCES:
    			iconRes = R.drawable.cat_condiments;
    			break;
    		case VARIOUS_GROCERIES:
    			iconRes = R.drawable.cat_various_groceries;
    			break;
    		case CANNED_FOODS:
    			iconRes = R.drawable.cat_canned_food;
    			break;
    		case SPICES_HERBS:
    			iconRes = R.drawable.cat_herbs_and_spices;
    			break;
    		// No assignment here, so DAIRY returns the preset cat_dairy.
    		case DAIRY:
    			break;
    		// CHEESE falls back on the same preset icon.
    		case CHEESE:
    			break;
    		case MEAT:
    			iconRes = R.drawable.cat_meat;
    			break;
    		case SEAFOOD:
    			iconRes = R.drawable.cat_seafood;
    			break;
    		case BEVERAGES:
    			iconRes = R.drawable.cat_beverages;
    			break;
    		case BAKED_GOODS:
    			iconRes = R.drawable.cat_baked_goods;
    			break;
    		case BAKING:
    			iconRes = R.drawable.cat_baking;
    			break;
    		case SNACKS:
    			iconRes = R.drawable.cat_snacks;
    			break;
    		case THEMED_MEALS:
    			iconRes = R.drawable.cat_themed_meals;
    			break;
    		case BABY_FOOD:
    			iconRes = R.drawable.cat_baby_foods;
    			break;
    		case PETS:
    			iconRes = R.drawable.cat_pets;
    			break;
    		case PERSONAL_CARE:
    			iconRes = R.drawable.cat_personal_care;
    			break;
    		case MEDICINE:
    			iconRes = R.drawable.cat_medicine;
    			break;
    		case KITCHEN:
    			iconRes = R.drawable.cat_kitchen;
    			break;
    		case CLEANING_PRODUCTS:
    			iconRes = R.drawable.cat_cleaning_products;
    			break;
    		case OFFICE_SUPPLIES:
    			iconRes = R.drawable.cat_office_supplies;
    			break;
    		case CARCINOGENS:
    			iconRes = R.drawable.cat_carcinogens;
    			break;
    		case OTHER_STUFF:
    			iconRes = R.drawable.cat_other_stuff;
    			break;
    		// Any code outside 0 to 25 gets the same icon as OTHER_STUFF.
    		default:
    			iconRes = R.drawable.cat_other_stuff;
    			break;
        }
        
        return iconRes;
    }

}
