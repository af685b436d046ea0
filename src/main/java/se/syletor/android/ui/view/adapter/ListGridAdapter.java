/*
 * Builds one grid cell per Subscription for a drawer grid. Item counts and sync state do not come
 * from the Subscription: they are read on each bind from static maps on AppApplication, keyed by
 * the subscription's local list id. Cells for subscriptions flagged for server removal get an
 * empty layout with a null tag, and getView re-inflates a normal cell whenever the recycled view
 * lacks a ViewHolder tag. Active subscriptions show counts, sync, shared and date info. Others are
 * shown as new shared lists with the context button hidden. The cell whose id matches the current
 * list id in preferences is marked activated.
 */
package se.syletor.android.ui.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import se.syletor.android.R;
import se.syletor.android.application.AppApplication;
import se.syletor.android.application.DateRepresentationUtil;
import se.syletor.android.application.facade.ListFacade;
import se.syletor.android.domain.enums.SubscriptionState;
import se.syletor.android.domain.model.Subscription;
import se.syletor.android.domain.model.UserSharedPreferences;
import se.syletor.android.ui.activity.ApplicationLaunchActivity;

public class ListGridAdapter extends BaseAdapter {

    /**
     * Receives taps on a cell's context menu button, with the whole cell view and its adapter
     * position.
     */
    public interface ButtonHandler {
        public void onContextMenuButtonClick(View view, int position);
    }

    /**
     * Caches the child lookups of one cell and is stored as the cell's tag. A null tag marks a
     * view that is not a normal cell.
     */
    private class ViewHolder {
        public TextView titleTextView, ownerTextView, dateTextView;
        public ImageView imageView;
        public View contentButton;
        public ImageView syncedIndicator;
        public ProgressBar syncIndicator;
        public LinearLayout allItemsInBasket;
        public RelativeLayout itemsInListInfo;
        public LinearLayout noItems;
        public TextView itemsInListInfoText;
        public TextView itemsInListInfoTextNoPurchased;
        
        public ImageView sharedIndicator;
        public ImageView newSharedIndicator;
    }
    
    private final ButtonHandler mButtonHandler;

    private final Context mContext;

    private final LayoutInflater mInflater;
    private List<Subscription> subscriptions;

    private final ListFacade mListFacade;
    private final UserSharedPreferences mUserSharedPreferences;

    /**
     * Read once in the constructor, so a nick change made later is not seen by this adapter.
     */
    private final String mUserNick;

    public ListGridAdapter(Context context, List<Subscription> subscriptions, ButtonHandler buttonHandler, ListFacade listFacade) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mButtonHandler = buttonHandler;
        mContext = context;
        this.subscriptions = subscriptions;
        this.mListFacade = listFacade;
        this.mUserSharedPreferences = AppApplication.getPrefs();
        this.mUserNick = mUserSharedPreferences.getUserNick();
    }

    @Override
    public int getCount() {
        return subscriptions != null ? subscriptions.size() : 0;
    }

    @Override
    public Subscription getItem(int i) {
        // Out-of-range or missing data yields null instead of an exception.
        return subscriptions != null && i >= 0 && i < getCount() ? subscriptions.get(i) : null;
    }

    /**
     * Returns the adapter's own list reference, not a copy.
     */
    public List<Subscription> getItems() {
        return subscriptions;
    }

    public void setItems(List<Subscription> items) {
        // Only swaps the reference. Callers must call notifyDataSetChanged for the grid to redraw.
        this.subscriptions = items;

    }

    @Override
    public long getItemId(int i) {
        // Ids come from Subscription.hashCode, so they are only as stable and distinct as that
        // method. Out-of-range positions give 0.
        return subscriptions != null && i >= 0 && i < getCount() ? subscriptions.get(i).hashCode() : 0;
    }

    private View inflateNormalView(ViewGroup parent) {

        // Inflated against the parent for its layout params, with attachToRoot false because the
        // grid attaches the cell itself.
        View view = mInflater.inflate(R.layout.drawer_grid_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.imageView = (ImageView) view.findViewById(R.id.grid_image);
        viewHolder.titleTextView = (TextView) view.findViewById(R.id.list_name);
        viewHolder.dateTextView = (TextView) view.findViewById(R.id.last_edited);
        viewHolder.contentButton = view.findViewById(R.id.openContextMenuButton);
        viewHolder.syncIndicator = (ProgressBar) view.findViewById(R.id.syncIndicator);
        viewHolder.syncedIndicator = (ImageView) view.findViewById(R.id.syncedIndicator);
        viewHolder.itemsInListInfo = (RelativeLayout) view.findViewById(R.id.itemsInListInfo);
        viewHolder.allItemsInBasket = (LinearLayout) view.findViewById(R.id.allItemsInBasket);
        viewHolder.noItems = (LinearLayout) view.findViewById(R.id.noItems);
        viewHolder.itemsInListInfoText = (TextView) view.findViewById(R.id.itemsInListInfoText);
        viewHolder.sharedIndicator = (ImageView) view.findViewById(R.id.shared_indicator);
        viewHolder.newSharedIndicator = (ImageView) view.findViewById(R.id.new_shared_indicator);
        viewHolder.itemsInListInfoTextNoPurchased = (TextView) view.findViewById(R.id.itemsInListInfoTextNoPurchased);
        
        view.setTag(viewHolder);

        return view;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Unlike getItem, this indexes the list directly, so it expects a non-null list and a
        // valid position.
        Subscription subscription = subscriptions.get(position);
        if (subscription.getRemoveServerSyncFlag() == 1) {
            view = mInflater.inflate(R.layout.listitem_null, null);
            // The null tag makes the next bind of this recycled view inflate a fresh normal cell.
            view.setTag(null);
        }
        else {

            if (view == null || view.getTag() == null) {
                view = inflateNormalView(parent);
            }
            ViewHolder viewHolder = (ViewHolder) view.getTag();

            final View onClickView = view;
            // A new listener replaces any previous one on a recycled button, so the captured
            // position is always the current one.
            viewHolder.contentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mButtonHandler.onContextMenuButtonClick(onClickView, position);
                }
            });
            
            int itemsInListStatus0 = 0;
            int itemsInListStatus1 = 0;
            
            // All per-list state below is looked up by this local id. A list missing from a map
            // counts as 0 items or not syncing.
            long subId = subscription.getLocalListId();

            if (AppApplication.status0ItemsInList.containsKey(subId)) {
                itemsInListStatus0 = AppApplication.status0ItemsInList.get(subId);
            }
            if (AppApplication.status1ItemsInList.containsKey(subId)) {
                itemsInListStatus1 = AppApplication.status1ItemsInList.get(subId);
            }
            
            // sync indicator
            if (AppApplication.isListItemsSyncingDown.containsKey(subId) && AppApplication.isListItemsSyncingDown.get(subId) || AppApplication.isListItemsSyncingUp.containsKey(subId) && AppApplication.isListItemsSyncingUp.get(subId)) {
                viewHolder.syncIndicator.setIndeterminate(true);
                viewHolder.syncIndicator.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.syncIndicator.setVisibility(View.INVISIBLE);
            }
            
            
            // Brighter (0.6) only when logged in and the subscription has a server key with a
            // non-zero id. Every other case dims to 0.2.
            if (ApplicationLaunchActivity.isUserLoggedIn()){
	            if (subscription.getKey() == null || subscription.getKey().getId() == 0) {
	                viewHolder.syncedIndicator.setAlpha(0.2f);
	            }else{	    
	                viewHolder.syncedIndicator.setAlpha(0.6f);
	            }
            } else {
            	viewHolder.syncedIndicator.setAlpha(0.2f);
            }
            
            
            // More than one user nick marks the list as shared. A null or one-entry list dims the
            // icon.
            if (subscription.getShoppingListUserNicks() != null && subscription.getShoppingListUserNicks().size() > 1){
                viewHolder.sharedIndicator.setAlpha(0.6f);
            } else {
            	viewHolder.sharedIndicator.setAlpha(0.2f);
            }
            
            
            if (subscription.getSubscriptionState() == SubscriptionState.ACTIVE) {
            	// These are reset here because a recycled cell may have come from the non-active
            	// branch, which hides them.
            	viewHolder.newSharedIndicator.setVisibility(View.INVISIBLE);
            	viewHolder.contentButton.setVisibility(View.VISIBLE);
            	viewHolder.syncedIndicator.setVisibility(View.VISIBLE);
            	viewHolder.sharedIndicator.setVisibility(View.VISIBLE);
            	viewHolder.itemsInListInfoText.setText(String.valueOf(itemsInListStatus0));
            	// With 3 items at status 0 and 2 at status 1, the cell reads "3" and "/5".
            	viewHolder.itemsInListInfoTextNoPurchased.setText("/" + String.valueOf(itemsInListStatus0 + itemsInListStatus1));
            	
            	// With 0 and 0 the empty panel shows. With 0 and 4 the allItemsInBasket panel
            	// shows. Any status-0 item shows the counts.
            	if (itemsInListStatus0 + itemsInListStatus1 < 1){
                    viewHolder.noItems.setVisibility(View.VISIBLE);
                    viewHolder.allItemsInBasket.setVisibility(View.GONE);
                    viewHolder.itemsInListInfo.setVisibility(View.INVISIBLE);
            	} else if(itemsInListStatus0 < 1) {
            		viewHolder.noItems.setVisibility(View.GONE);
                    viewHolder.allItemsInBasket.setVisibility(View.VISIBLE);
                    viewHolder.itemsInListInfo.setVisibility(View.INVISIBLE);
            	} else {
            		viewHolder.noItems.setVisibility(View.GONE);
                    viewHolder.allItemsInBasket.setVisibility(View.GONE);
                    viewHolder.itemsInListInfo.setVisibility(View.VISIBLE);

            	}
            	
            	viewHolder.titleTextView.setText(subscription.getListName());
            	// A recycled cell may carry another state's colour.
            	viewHolder.titleTextView.setTextColor(mContext.getResources().getColor(R.color.darkGray));
                try{
	            	String lastChangeUser = subscription.getShoppingListLastModifiedUser();
	            	// Your own edits read as the localized "you" string. The line becomes the
	            	// relative date, a newline, then "by" and the user.
	            	if (lastChangeUser.equals(mUserNick)){
	            		lastChangeUser = mContext.getResources().getString(R.string.edit_list_you_string);
	            	}
	                viewHolder.dateTextView.setText(DateRepresentationUtil.getRelativeToNowString(subscription.getShoppingListLastModifiedDate()) + "\nby " + lastChangeUser);
                } catch (Exception e){
                	viewHolder.dateTextView.setText("");
                }
                
                if (subscription.getRemoveServerSyncFlag() == 1){
                	viewHolder.titleTextView.setTextColor(Color.RED);
                	viewHolder.titleTextView.setPaintFlags(viewHolder.titleTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }           
            }
            
            else {
                // Non-active subscriptions get a "New: " prefix, a highlight colour and the owner
                // in the date line.
                viewHolder.titleTextView.setText("New: " + subscription.getListName());
                viewHolder.titleTextView.setTextColor(mContext.getResources().getColor(R.color.tertiary_bright));
                viewHolder.newSharedIndicator.setVisibility(View.VISIBLE);
                viewHolder.sharedIndicator.setVisibility(View.INVISIBLE);
                viewHolder.dateTextView.setText("created by " + subscription.getShoppingListOwnerNick());
                
                // Sync status and the context menu button are hidden for lists not yet active.
                viewHolder.syncedIndicator.setVisibility(View.INVISIBLE);
                
                if (subscription.getRemoveServerSyncFlag() == 1){
                	viewHolder.titleTextView.setTextColor(Color.GREEN);
                	viewHolder.titleTextView.setPaintFlags(viewHolder.titleTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                
                viewHolder.contentButton.setVisibility(View.INVISIBLE);
            }
            
            
            // Read from preferences on each bind, so the highlight follows the current list
            // without rebuilding the adapter.
            long currentListId = AppApplication.getPrefs().getCurrentLocalListId();
            long localListId = subscription.getLocalListId();
            if (currentListId == localListId){
                view.setActivated(true);
            } else {
            	view.setActivated(false);
            }
 
        }

        return view;
    }
}
