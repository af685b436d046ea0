package se.syletor.android.ui.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.syletor.android.R;
import se.syletor.android.domain.model.ListItem;

/**
 * The Class ListItemAdapter.
 */
@Deprecated
public class ListItemAdapter extends BaseAdapter {
	
	/** The context. */
	private final Context context;
	
	/** The list items. */
	private List<ListItem> listItems;

	/**
	 * Instantiates a new list item adapter.
	 *
	 * @param context the context
	 */
	public ListItemAdapter(Context context) {
		// listItems stays empty until setListItemAdapterChildren is called.
		this.context = context;
		listItems = new ArrayList<ListItem>();
	}

	/**
	 * Instantiates a new list item adapter.
	 *
	 * @param context the context
	 * @param listItems the list items
	 */
	public ListItemAdapter(Context context, List<ListItem> listItems) {

		this.context = context;
		this.listItems = listItems;
	}

	/**
	 * Sets the list item adapter children.
	 *
	 * @param listItems the new list item adapter children
	 */
	public void setListItemAdapterChildren(List<ListItem> listItems) {
		// This only swaps the reference, so the caller must call notifyDataSetChanged for the view
		// to update.
		this.listItems = listItems;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is never reused.
		View rowView = inflater.inflate(R.layout.row_list_item, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.toptext);
		textView.setText(listItems.get(position).getItemName());

		return rowView;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {

		return listItems.size();

	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {

		return listItems.get(position);

	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		
		// Ids are positions, so they shift when items are inserted or removed.
		return position;
	}

}
