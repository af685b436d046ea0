/*
 * An ArrayAdapter shows the shopping list's ListItem rows, keeps them sorted with
 * ListItemIdComparator over a category mapping loaded from the categories database, and hands each
 * item a stable id kept in mIdMap. getView binds a row's name, comment, category icon and check
 * mark, or swaps in a placeholder layout for rows whose remove-sync flag is 1. Each bound row gets
 * an OnTouchItem that pulses the icon on touch and reports a tap or a long press through
 * ButtonHandler. The tap counter mDownCount is one adapter-wide field shared by the touch handlers
 * of every row.
 */
package se.syletor.android.ui.view.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import se.syletor.android.R;
import se.syletor.android.application.AppApplication;
import se.syletor.android.application.impl.Categories;
import se.syletor.android.application.impl.ListItemIdComparator;
import se.syletor.android.domain.model.Key;
import se.syletor.android.domain.model.ListItem;
import se.syletor.android.infrastructure.util.CategoriesDatabaseHelper;

public class ShoppingListAdapter extends ArrayAdapter<ListItem> {

	/** A list item child that contains the view components for each item in the shopping list. */
    private class ViewHolder {
        public TextView textView;
        public TextView commentTextView;
        public View iconView;
        public View contextButton;
        public View checkMark;
    }
    
    /**
     * Callbacks the adapter raises for row gestures; each gets the touched view and the adapter
     * position the row was bound at.
     */
    public interface ButtonHandler{
    	public void onIconClick(View v, int itemPosition);
    	public void onLongClick(View v, int itemPosition);
    	public void onContextButtonClick(View v, int itemPosition);    	
    }

    // animation constants
    private static int ANIMATION_REPEATMODE = ValueAnimator.REVERSE; 
	/**
	 * Together these make the icon pulse: scale 1.0 to 1.3 over 250 ms, then one REVERSE repeat
	 * back to 1.0, so 500 ms in all; the same 500 ms is the long-press delay in onTouch.
	 */
	private static int ANIMATION_REPETIONS = 1;
	private static int ANIMATION_DURATION = 250;
	private static String ANIMATION_PROPERTY = "scaleX";
    private static float ANIMATION_START_VALUE = 1.0f;
    private static float ANIMATION_END_VALUE = 1.3f;
    
    private Drawable mDrawable;
    private final Context mContext;
	/**
	 * Category mapping read once in the constructor and passed to every ListItemIdComparator, so
	 * sort order follows it.
	 */
	private final HashMap<Integer, Integer> mCategoryMapItems;	
	/**
	 * Maps each item to the stable id getItemId returns; the constructor, add, addItems and remove
	 * keep it up to date.
	 */
	HashMap<ListItem, Integer> mIdMap = new HashMap<ListItem, Integer>();
	/** The id the next added item gets; ids are never handed out twice. */
	private int mNextId;
	private final List<ListItem> mObjects; 
	private final LayoutInflater mInflater;
	private final AnimatorSet mRotationSet;	
	private final ButtonHandler mButtonHandler;
	
	/**
	 * Tap counter shared by all rows: a tap adds one, a long press resets it to 0, and a tap at 3
	 * or more resets it to 0; it starts at 3 on a fresh install.
	 */
	private int mDownCount = 1;
	
    /**
     * Keeps the caller's list as mObjects, so later sorts reorder that same list in place.
     */
    public ShoppingListAdapter(Context context, int textViewResourceId, List<ListItem> objects, ButtonHandler pButtonHandler) {
        super(context, textViewResourceId, objects);
         
        mButtonHandler = pButtonHandler;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mObjects = objects;
        mContext = context;
        
        final CategoriesDatabaseHelper databaseHelper = AppApplication.getCategoriesDbHelper();
        mCategoryMapItems = databaseHelper.findCategoryMappingJustSorting();
        
        // Initial ids are the starting indexes, e.g. three items get 0, 1 and 2, and mNextId
        // becomes 3.
        for (int i = 0; i < objects.size(); ++i) {
            mIdMap.put(objects.get(i), i);
        }
        mNextId = objects.size();

        mRotationSet = new AnimatorSet();
        
        if(AppApplication.FRESH_INSTALL){
        	mDownCount = 3;
        }
    }
    
    
    /**
     * Gives 0 for an out-of-range position or an empty id map, otherwise the id recorded for the
     * item now at that position, which stays the same after re-sorting.
     */
    @Override
    public long getItemId(int position) {
    	long itemId = 0;
    	if(mObjects != null && mIdMap.size() > 0 && position >= 0 && position < getCount()){
	    	// returning the stable id assigned to a ListItem
	    	final ListItem item = getItem(position);
	    	itemId = mIdMap.get(item);
    	}
    	
        return itemId;
    }
    
    @Override
    public int getCount() {    	
        return mObjects.size();
    }

    @Override
    public void clear() {
        super.clear();
    }
    
    @Override
    public void remove(ListItem item) {
    	// The id is dropped with the item; mNextId never goes back, so a removed id is not given
    	// out again.
    	mIdMap.remove(item);
    	super.remove(item);
    }
    
    /**
     * The new item takes the next id, is appended, and then the whole list is re-sorted, so it
     * ends up at its sorted position rather than at the end.
     */
    @Override
    public void add(ListItem object) {
    	mIdMap.put(object, mNextId++);
        setNotifyOnChange(false);
    	super.add(object);
        Collections.sort(mObjects, new ListItemIdComparator(mCategoryMapItems));
    	notifyDataSetChanged();
    }
    
    /**
     * Each item gets a consecutive id first; the batch is then added and the list sorted and
     * redrawn once, not once per item.
     */
    public void addItems(List<ListItem> listItems) {
    	for(ListItem l : listItems){
    		mIdMap.put(l, mNextId++);
    		setNotifyOnChange(false);
    	}
    	super.addAll(listItems);
    	Collections.sort(mObjects, new ListItemIdComparator(mCategoryMapItems));
    	notifyDataSetChanged();
    }
    
    @Override
    public void addAll(Collection<? extends ListItem> items) {
    	super.addAll(items);
    }
 
    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    public List<ListItem> getListItems(){
    	return mObjects;
    }
    
    @Override
    public void setNotifyOnChange(boolean notifyOnChange) {
    	// The argument is ignored; notify-on-change is always switched on.
    	super.setNotifyOnChange(true);
    }
    
    @Override
    public void setDropDownViewResource(int resource) {
    	super.setDropDownViewResource(resource);
    }
    
    @Override
    public ListItem getItem(int position) {
    	// Returns null for any position outside the list instead of throwing.
    	if(mObjects != null && position >= 0 && position < getCount()){
    		return mObjects.get(position);
    	}
    	return null;
    }
    
    @Override
    public void notifyDataSetChanged() {
    	super.notifyDataSetChanged();
    }
    
    /**
     * Returns null when the position is out of range.
     */
    public Key getItemKey(int position) {
    	Key key = null;
    	if(mObjects != null && position >= 0 && position < getCount()){
    		key = mObjects.get(position).getKey();
    	}
    	
    	return key;
    }
    
    /**
     * Searches for an entry with the same local list item id; if none is found it returns -1,
     * otherwise the index indexOf gives for the passed item.
     */
    @Override
    public int getPosition(ListItem item) {
    	int toReturn = -1;
    	for(ListItem i : mObjects){
    		if(i.getLocalListItemId() == item.getLocalListItemId()){
    			toReturn = mObjects.indexOf(item);
    			break;
    		}
    	}
    	return toReturn;
    }
    
    /**
     * Builds one row from R.layout.list_item and looks up its child views once, storing them in a
     * ViewHolder on the row's tag.
     */
    private View inflateNormalView(ViewGroup parent) {
    	final View view = mInflater.inflate(R.layout.list_item, null);
    	
        //new holder pattern
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.textView = (TextView) view.findViewById(R.id.text);
        viewHolder.iconView = view.findViewById(R.id.box);
        viewHolder.commentTextView = (TextView) view.findViewById(R.id.comment);
        viewHolder.contextButton = view.findViewById(R.id.openContextMenuButton);
        viewHolder.checkMark = view.findViewById(R.id.checkmark);
        view.setTag(viewHolder);
        
        return view;
    }

    /**
     * Views are recycled only when they carry a ViewHolder tag, and the touch listener and
     * context-button listener are rebound on every call so they capture the current position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ListItem listItem = mObjects.get(position);
        
        // Items flagged for server removal show the listitem_null layout; a null tag marks it so
        // later calls inflate a fresh normal row instead of reusing it.
        if(listItem.getRemoveServerSyncFlag() == 1){
        	view = mInflater.inflate(R.layout.listitem_null, null);
        	view.setTag(null);
        }
        else{
        	if (view == null || view.getTag() == null) {
                //if there is no reusable view, inflate a new one
                view = inflateNormalView(parent);
            }
            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            // The icon comes from the item's category through Categories.getIconRes.
            mDrawable = mContext.getResources().getDrawable(Categories.getIconRes(listItem.getItemCategory()));
            viewHolder.iconView.setBackgroundDrawable(mDrawable);
            
            final View onClickView = viewHolder.contextButton;
            viewHolder.contextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mButtonHandler.onContextButtonClick(onClickView, position);
				}
			});
            
            final View iconView = viewHolder.iconView;
            // A new handler per bind, holding this row's icon view and position.
            View.OnTouchListener gestureListener = new OnTouchItem(iconView, position);
            view.setOnTouchListener(gestureListener);
            
            viewHolder.textView.setText(listItem.getItemName());
            
            String commentString = listItem.getItemComment();
            // A null or empty comment hides the comment line completely (GONE), so it takes no
            // space.
            if(commentString == null || commentString.isEmpty()){
              viewHolder.commentTextView.setVisibility(View.GONE);
            }
            else{
              viewHolder.commentTextView.setText(commentString);
              viewHolder.commentTextView.setVisibility(View.VISIBLE);
            }
            
            // Only status 1 shows the check mark; any other value hides it.
            if (listItem.getItemStatus() == 1) {
                viewHolder.checkMark.setVisibility(View.VISIBLE);
            }
            else {
              viewHolder.checkMark.setVisibility(View.GONE);
            }
        }
        
        return view;
    }

    /**
     * Inner Touch and Tap handler class for handling long clicks and "normal" clicks.
     *
     */
    private final class OnTouchItem implements View.OnTouchListener {
    	
    	private final View iconView;
    	private final int position;
    	/**
    	 * Built lazily on the first ACTION_DOWN and reused after that, so removeCallbacks can find
    	 * the posted long-press action.
    	 */
    	private Runnable mTapAction;
    	private Runnable mLongPressAction;
    	/**
    	 * Set on each down and cleared once a tap or long press has run, so ACTION_UP runs the tap
    	 * only if the long press has not fired.
    	 */
    	private boolean doTapUp;
    	private boolean mHasPerformedLongPress;
    	
    	private final AnimatorSet scaleSet;

        /**
         * Builds the pulse animation once per handler and targets this row's icon on both axes.
         */
        public OnTouchItem(final View iconView, final int position) {
            super();
            this.iconView = iconView;
            this.position = position;
            
            scaleSet = new AnimatorSet();
            
            final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(iconView, ANIMATION_PROPERTY, ANIMATION_START_VALUE, ANIMATION_END_VALUE);
            final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(iconView, "scaleY", ANIMATION_START_VALUE, ANIMATION_END_VALUE);
            scaleXAnimator.setRepeatCount(ANIMATION_REPETIONS);
            scaleYAnimator.setRepeatCount(ANIMATION_REPETIONS);
            scaleXAnimator.setRepeatMode(ANIMATION_REPEATMODE);
            scaleYAnimator.setRepeatMode(ANIMATION_REPEATMODE);
            scaleXAnimator.setDuration(ANIMATION_DURATION);
            scaleYAnimator.setDuration(ANIMATION_DURATION);
            scaleXAnimator.setInterpolator(new DecelerateInterpolator());
            scaleYAnimator.setInterpolator(new DecelerateInterpolator());
            scaleXAnimator.setTarget(iconView);
            scaleYAnimator.setTarget(iconView);
            
            // Set up the animation that is run when touching the item.
            scaleSet.playTogether(scaleXAnimator, scaleYAnimator);
           
        }




		/**
		 * On down the icon pulses and a long press is scheduled 500 ms later; an up before then
		 * cancels it and runs the tap at once, and a cancel drops the pending action. Every
		 * handled action returns true, so the row consumes the whole gesture.
		 */
		@Override
		public boolean onTouch(final View view, final MotionEvent event) {
			boolean result = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Down action for the entire item.
				if (mLongPressAction == null) {
					mLongPressAction = new Runnable() {
						public void run() {
							doTapUp = false;
							
					        // A position of -1 suppresses the callback.
					        if (view != null && OnTouchItem.this.position!= -1) {
					        	// reset the tap counter
					        	mDownCount = 0;
					        	mButtonHandler.onLongClick(view, OnTouchItem.this.position);
					        }
						}
					};
				}
				
		        if (mTapAction == null) {
		          mTapAction = new Runnable() {

		            public void run() {
		            	if (view != null && OnTouchItem.this.position!= -1) {
		            		doTapUp = false;
		            		
		            		// After three or more taps the counter wraps to 0 before the icon
		            		// click is reported.
		            		if(mDownCount >= 3){
		            			mDownCount = 0;
		            		}
		            		mButtonHandler.onIconClick(view, OnTouchItem.this.position);
		            	}	            	
		            }
		          };
		        }

		        doTapUp = true;
		        
		        mHasPerformedLongPress = false;
	            
	            startAnimation(scaleSet, iconView);
	            
	            // ANIMATION_DURATION*2 is 250*2 = 500 ms, the length of the whole pulse, so a hold
	            // lasting through the animation becomes a long press.
	            view.postDelayed(mLongPressAction, ANIMATION_DURATION*2);
				result = true;
				break;
				
			case MotionEvent.ACTION_CANCEL:
		        view.setPressed(false);             

		        if (!mHasPerformedLongPress) {
		          // remove the pending longpress check
		          if (mLongPressAction != null) {
		            view.removeCallbacks(mLongPressAction);
		          }
		        }
		        if (mTapAction != null) {
		        	view.removeCallbacks(mTapAction);
		        }
		        				
		        result = true;
		        break;
			        
			case MotionEvent.ACTION_UP:
				view.setPressed(false);             

		        if (!mHasPerformedLongPress) {
		          // This is a tap, so remove the longpress check
		          if (mLongPressAction != null) {
		            view.removeCallbacks(mLongPressAction);
		          }
		        }
		        if (mTapAction != null) {
		        	view.removeCallbacks(mTapAction);
		        	// Only when doTapUp is still true, meaning the long press has not fired, is
		        	// this a tap: the counter goes up and the tap action runs straight away on the
		        	// UI thread.
		        	if(doTapUp) {
		        		// count the taps
		        		++mDownCount;
		        		mTapAction.run();
		        	}
		        }
				
				result = true;
				break;
			}
			return result;
		}
    }
    
    /**
     * A pulse already running is cancelled first, so a new touch restarts it from the start value.
     */
    private void startAnimation(final AnimatorSet set, final View iconView) {
        if (set.isRunning()) {
            set.cancel();
        }

        set.start();
    }

	/**
	 * Inner gesture listener class for item taps.
	 * Not used at the moment
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		public MyGestureDetector(final View iconView, final int position, final AnimatorSet pRotationSet, final View mRotationView) {
        }
        
	    @Override
	    public boolean onSingleTapUp(final MotionEvent e) {
	        return super.onSingleTapUp(e);
	    }
	}
}
