/*
 * Adapts CategoryMapItem entries for a Spinner. An entry whose getCatInt is -1 acts as a
 * placeholder: in the closed spinner it shows a hint string in a faded colour, and in the
 * drop-down its row is set to GONE. Every other entry shows its category name and the icon that
 * Categories.getIconRes maps from its drawable number.
 */
package se.syletor.android.ui.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import se.syletor.android.R;
import se.syletor.android.application.dto.CategoryMapItem;
import se.syletor.android.application.impl.Categories;

public class CategorySpinnerAdapter extends ArrayAdapter<CategoryMapItem> {

	private final Context mContext;
	/**
	 * Reassigned on every view call and only used within that call.
	 */
	private Drawable mDrawable;
	private final LayoutInflater mInflater;
	private final List<CategoryMapItem> mObjects;

	public CategorySpinnerAdapter(final Context context, final int textViewResourceId, final List<CategoryMapItem> objects) {
		super(context, textViewResourceId, objects);
		mObjects = objects;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.spinner_item, null);
		}
		final TextView vText = (TextView) v.findViewById(R.id.text);
		final CategoryMapItem catItem = mObjects.get(position);
		// Both branches set the text colour, because a recycled row may still carry the other
		// branch's colour.
		if (catItem.getCatInt() == -1) {
			vText.setText(mContext.getResources().getString(R.string.add_list_items_category_hint));
			vText.setTextColor(mContext.getResources().getColor(R.color.dark_gray_transparent));
			mDrawable = mContext.getResources().getDrawable(Categories.getIconRes(catItem.getDrawableInt()));
			v.findViewById(R.id.cat_icon).setBackgroundDrawable(mDrawable);
		}
		else {
			mDrawable = mContext.getResources().getDrawable(Categories.getIconRes(catItem.getDrawableInt()));
			vText.setTextColor(mContext.getResources().getColor(R.color.darkGray));
			v.findViewById(R.id.cat_icon).setBackgroundDrawable(mDrawable);
			vText.setText(catItem.getCatName());
		}
		return v;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		TextView vText;
		if (v == null) {
			v = mInflater.inflate(R.layout.spinner_item, null);
			vText = (TextView) v.findViewById(R.id.text);
		}
		else {
			vText = (TextView) v.findViewById(R.id.text);
		}

		final CategoryMapItem catItem = mObjects.get(position);

		if (catItem.getCatInt() == -1) {
			
			// Hiding the row instead of dropping the entry keeps drop-down positions matching
			// indexes into mObjects.
			v.setVisibility(View.GONE);
			
		}
		else {
			// Reset is needed because a recycled row may have been hidden as the placeholder.
			v.setVisibility(View.VISIBLE);
		}

		mDrawable = mContext.getResources().getDrawable(Categories.getIconRes(catItem.getDrawableInt()));

		v.findViewById(R.id.cat_icon).setBackgroundDrawable(mDrawable);
		vText.setText(catItem.getCatName());
		return v;

	}
}
