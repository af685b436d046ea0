/*
 * Builds and runs a form for adding a list item: a name field with suggestions from earlier
 * entries, a category spinner and a comment field, all filled from the local categories database
 * when the view is created. A hint entry is appended as the spinner's last category and reselected
 * after each add, so the spinner shows a prompt instead of a real category. Picking a suggestion
 * preselects that entry's category; the Add button hands name, category number and comment to the
 * list facade, then asks the server facade to sync that item's list. Model events enable or
 * disable adding depending on whether any lists exist, and onOpen and onClose show or hide the
 * keyboard.
 */
package se.syletor.android.ui.fragments;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import se.syletor.android.R;
import se.syletor.android.application.AppApplication;
import se.syletor.android.application.broadcastmanaging.DataModelUpdateNotifier;
import se.syletor.android.application.dto.AutoSuggestItem;
import se.syletor.android.application.dto.CategoryMapItem;
import se.syletor.android.application.facade.ListFacade;
import se.syletor.android.application.facade.ServerFacade;
import se.syletor.android.domain.model.ListItem;
import se.syletor.android.infrastructure.util.CategoriesDatabaseHelper;
import se.syletor.android.ui.activity.DrawerLayoutActivity;
import se.syletor.android.ui.view.adapter.AddListItemAutoCompleteAdapter;
import se.syletor.android.ui.view.adapter.CategorySpinnerAdapter;

public class AddListItemFragment extends ModelListeningFragment {
    private AutoCompleteTextView mAutoSuggestListItemTextView;
    private Button mAddButton;
    private Button mCancelButton;
    /**
     * The hosting activity, cast and stored in onCreateView; it stays null until then, which
     * onResume checks for.
     */
    private DrawerLayoutActivity mContext;
    private CategorySpinnerAdapter mCategoriesSpinnerAdapter;
    private Spinner mCategorySelectSpinner;
    private EditText mComment;

    /* List of previous list entries saved in local cache db */
    private ArrayList<AutoSuggestItem> mAutoSuggestItems;
    /* List of categories defined in local cache db */
    private ArrayList<CategoryMapItem> mCategoryMapItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_add_list_item, container, false);

        mContext = (DrawerLayoutActivity) getActivity();

        mAutoSuggestListItemTextView = (AutoCompleteTextView) view.findViewById(R.id.addListItemEditText);

        mAddButton = (Button) view.findViewById(R.id.addListItemButton);
        mCancelButton = (Button) view.findViewById(R.id.cancelButton);
        mCategorySelectSpinner = (Spinner) view.findViewById(R.id.category_spinner);

        mComment = (EditText) view.findViewById(R.id.comment);

        // Get the autosuggestion items and categories
        CategoriesDatabaseHelper categoriesDatabaseHelper = AppApplication.getCategoriesDbHelper();
        // Both lists come from the local cache; the category list gets the hint item appended
        // below, so it must accept additions.
        mAutoSuggestItems = categoriesDatabaseHelper.findAutoSuggestItems();
        mCategoryMapItems = categoriesDatabaseHelper.findCategoryMapping();

        // Create item for spinner that tricks the hint logic to show hint before user can select default category
        CategoryMapItem hintItem = new CategoryMapItem();
        hintItem.setCatName(getResources().getString(R.string.add_list_items_category_hint));
        hintItem.setId(25);
        // A category number of -1 is what the Add button reads if the hint is still selected when
        // an item is added.
        hintItem.setCatInt(-1);
        hintItem.setDrawableInt(-1);

        // Appended last so its position is always count - 1; with 8 categories from the database,
        // for example, the hint sits at index 8 of 9 entries, which the selection calls below rely
        // on.
        mCategoryMapItems.add(hintItem);

        // Create array adapter for items that shows previous item names as suggestions
        AddListItemAutoCompleteAdapter itemAutoSuggestAdapter =
                new AddListItemAutoCompleteAdapter(mContext, R.layout.drop_down_autosuggest, mAutoSuggestItems);

        mAutoSuggestListItemTextView.setAdapter(itemAutoSuggestAdapter);

        // Create array adapter for the category spinner
        mCategoriesSpinnerAdapter =
                new CategorySpinnerAdapter(mContext, android.R.layout.simple_spinner_item, mCategoryMapItems);

        mCategorySelectSpinner.setAdapter(mCategoriesSpinnerAdapter);
        // Start on the hint so the spinner shows the prompt rather than a real category.
        mCategorySelectSpinner.setSelection(mCategoriesSpinnerAdapter.getCount() - 1);

        mCategorySelectSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Leave the hint item (last position) once the user touches the spinner
                if (mCategorySelectSpinner.getSelectedItemPosition() ==
                        mCategoriesSpinnerAdapter.getCount() -1) {
                    // Jumps to the first real category before the dropdown opens, so the hint is
                    // only left once the user interacts with the spinner.
                    mCategorySelectSpinner.setSelection(0);
                }

                // Returning false lets the spinner handle the touch normally, so its dropdown
                // still opens.
                return false;
            }
        });

        // When an list item got selected from the suggestion drop down called
        mAutoSuggestListItemTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View row, int arg2, long arg3) {
                try {
                    // Relies on each suggestion row carrying its AutoSuggestItem as the view tag;
                    // a wrong or missing tag throws and is caught and logged below.
                    AutoSuggestItem asi = (AutoSuggestItem) row.getTag();

                    int itemCatIndex = asi.getItemCatInt();
                    // Preselects the category that was stored with the earlier entry of the same
                    // name.
                    setSpinnerByCatId(itemCatIndex);

                    InputMethodManager imm = (InputMethodManager) mContext.
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(mAutoSuggestListItemTextView.getWindowToken(), 0);

                    // Move focus to element hidden to avoid showing auto suggest drop down when switching fragment.
                    view.findViewById(R.id.hiddenFocus).requestFocus();
                }
                catch (Exception e) {
                    Log.e(getClass().toString(), e.getMessage());
                }
            }
        });

        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String itemName = mAutoSuggestListItemTextView.getText().toString();
                String comments = mComment.getText().toString();

                CategoryMapItem categoryMapItem = (CategoryMapItem) mCategorySelectSpinner.getSelectedItem();
                // If the spinner was never touched since the last reset, the hint is still
                // selected and category is -1.
                int category = categoryMapItem.getCatInt();

                // An empty name adds nothing and keeps the comment.
                if (itemName.length() > 0) {

                    // The name, category and comment were read above, so the fields can be cleared
                    // right after this call.
                    addListItem(itemName, category, comments);
                    mAutoSuggestListItemTextView.setText("");

                    // Empty comment for next item
                    mComment.getText().clear();

                    // Show hint after add new element
                    mCategorySelectSpinner.setSelection(mCategoriesSpinnerAdapter.getCount() - 1);

                    // Trigger feedback animation
                    final AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.anim.add_item_animation);
                    // The feedback animation plays on the fragment's whole root view, not just the
                    // button.
                    set.setTarget(view);
                    set.start();

                    Toast.makeText(mContext, itemName + " added.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close right pane
                mContext.closeRightPane();
            }
        });

        mAutoSuggestListItemTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // IME_NULL covers a hardware Enter key and IME_ACTION_DONE the keyboard's Done
                // action; other actions pass through with no change here.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) mContext.
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(mAutoSuggestListItemTextView.getWindowToken(), 0);

                    // Move focus to element hidden to avoid showing auto suggest drop down when switching fragment.
                    mContext.findViewById(R.id.hiddenFocus).requestFocus();
                }
                // Returning false leaves the event to default handling even after the keyboard has
                // been hidden.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // mContext is set in onCreateView, so this skips the button update if the view has not
        // been created yet.
        if (mContext != null) {
            // The Cancel button shows only on a phone in portrait, and is hidden otherwise.
            if (mContext.orientation == DrawerLayoutActivity.PORTRAIT &&
                        mContext.deviceType == DrawerLayoutActivity.PHONE) {
                mCancelButton.setVisibility(View.VISIBLE);
            } else {
                mCancelButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onModelEvent(int eventId, ArrayList<Object> params) {
        super.onModelEvent(eventId, params);

        switch (eventId) {
            case DataModelUpdateNotifier.ARE_THERE_LISTS:
                // Boolean.parseBoolean yields true only for the text "true" in any letter case, so
                // any other first parameter disables adding.
                boolean doesListsExist = Boolean.parseBoolean(params.get(0).toString());
                if (doesListsExist) {
                    mAddButton.setEnabled(true);
                    mAddButton.setClickable(true);
                }
                else {
                    mAddButton.setEnabled(false);
                    mAddButton.setClickable(false);
                }

                break;
        }
    }

    public void onOpen() {
        // Focus comes first, since the keyboard is shown for the view that receives input.
        mAutoSuggestListItemTextView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mAutoSuggestListItemTextView, InputMethodManager.SHOW_IMPLICIT);
    }

    public void onClose() {
        InputMethodManager imm = (InputMethodManager) mContext.
                getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(mAutoSuggestListItemTextView.getWindowToken(), 0);
    }

    private void addListItem(String listItemName, int category, String comments) {
        ListFacade listFacade = AppApplication.getListFacade();
        ListItem listItem = listFacade.createListItem(listItemName, category, comments);

        // Sync is keyed by the local list id of the newly created item, so the list that got the
        // item is the one synced.
        ServerFacade.syncListItemsUpOnlyAndPush(listItem.getLocalListId());
    }

    private void setSpinnerByCatId(int catId) {
        if (mCategorySelectSpinner != null) {
            int catItemNoInArray = -1;

            // The loop does not stop at the first match: if several categories share the number,
            // the last one's position wins.
            for (CategoryMapItem categoryMapItem : mCategoryMapItems) {
                if (catId == categoryMapItem.getCatInt()) {
                    catItemNoInArray = mCategoriesSpinnerAdapter.getPosition(categoryMapItem);
                }
            }

            // An unknown category number leaves the current selection as it was, which may still
            // be the hint.
            if (catItemNoInArray != -1) {
                mCategorySelectSpinner.setSelection(catItemNoInArray, true);
            }
        }
    }
}
