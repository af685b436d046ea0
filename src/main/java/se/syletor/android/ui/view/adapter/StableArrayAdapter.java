/*
 * An ArrayAdapter draws CategoryMapItem entries for a category drop-down, each row showing the
 * category icon and name. Stable ids are the items' starting indexes, stored in mIdMap when the
 * adapter is built. getView reuses rows through a ViewHolder kept in each row's tag.
 */
package se.syletor.android.ui.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import se.syletor.android.R;
import se.syletor.android.application.dto.CategoryMapItem;
import se.syletor.android.application.impl.Categories;

/**
 * The <code>StableArrayAdapter</code> is a custom ArrayAdapter for rendering the Category list drop-down.
 *
 */
public class StableArrayAdapter extends ArrayAdapter<CategoryMapItem> {

    
	/** A list item child that contains the view components for each item in the drop-down listView. */
    private class ViewHolder {
        public TextView textView;
        public View iconView;
    }

    private Drawable mDrawable;
    /**
     * Id given for positions outside the map's range.
     */
    final int INVALID_ID = -1;
    private final Context mContext;
	
    /**
     * Item-to-id map filled once in the constructor: the item at index i gets id i.
     */
    HashMap<CategoryMapItem, Integer> mIdMap = new HashMap<CategoryMapItem, Integer>();
    private final List<CategoryMapItem> mObjects; 
	private final LayoutInflater mInflater;
	
    public StableArrayAdapter(Context context, int textViewResourceId, List<CategoryMapItem> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mObjects = objects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < objects.size(); ++i) {
            mIdMap.put(objects.get(i), i);
        }
        
    }

    /**
     * The position is checked against the id map's size, not the current list size.
     */
    @Override
    public long getItemId(int position) {
    	// returning id of the cat names drop down
        if  (position < 0 || position >= mIdMap.size()) {
            return INVALID_ID;
        }
        CategoryMapItem item = getItem(position);
        return mIdMap.get(item);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder = null;
        
        // Only this method sets the tag, so a recycled row always carries a ViewHolder.
        if (view == null) {
            //if there is no reusable view, inflate a new one
            view = mInflater.inflate(R.layout.spinner_item, null);
                    
            viewHolder = new ViewHolder();
	        viewHolder.textView = (TextView) view.findViewById(R.id.text);
	        viewHolder.iconView = view.findViewById(R.id.cat_icon);

            view.setTag(viewHolder);
        }    
        else {
        	viewHolder = (ViewHolder) view.getTag();
        }
                        
        final CategoryMapItem catItem = mObjects.get(position);
        
        // The icon resource is found from the item's drawable number through
        // Categories.getIconRes, and the name text is set on each bind.
        mDrawable = mContext.getResources().getDrawable(Categories.getIconRes(catItem.getDrawableInt()));
        viewHolder.iconView.setBackgroundDrawable(mDrawable);
        viewHolder.textView.setText(catItem.getCatName());
        
        return view;
    }
}
