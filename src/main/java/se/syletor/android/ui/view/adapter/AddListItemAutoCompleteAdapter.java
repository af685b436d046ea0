/*
 * Drives an autocomplete drop-down of AutoSuggestItem names. Its filter scans a private copy of
 * the full item list on a background thread, then refills the adapter's live list on the UI
 * thread. The shown rows shrink to the matches while the copy keeps every item for the next query.
 * Both view methods render a row from the live list with the same layout and text view.
 */
package se.syletor.android.ui.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import se.syletor.android.R;
import se.syletor.android.application.dto.AutoSuggestItem;

public class AddListItemAutoCompleteAdapter extends ArrayAdapter<AutoSuggestItem> {
	
	/**
	 * The same list object handed to ArrayAdapter, which uses it as its backing store, so clear()
	 * and add() in publishResults change this list too.
	 */
	private final ArrayList<AutoSuggestItem> mItems;
	/**
	 * Shallow copy taken at construction. It is the filter's only source, so items added to the
	 * caller's list later are never offered as suggestions.
	 */
	private final ArrayList<AutoSuggestItem> mItemsAll;


	public AddListItemAutoCompleteAdapter(Context context, int viewResourceId, ArrayList<AutoSuggestItem> items) {
		super(context, viewResourceId, items);
		this.mItems = items;
		this.mItemsAll = (ArrayList<AutoSuggestItem>) items.clone();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		TextView textView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.drop_down_autosuggest, null);
			textView = (TextView) v.findViewById(R.id.text);
		} else {
			textView = (TextView) v.findViewById(R.id.text);
		}

		final AutoSuggestItem suggestion = mItems.get(position);
		// Tagging the row with its suggestion lets code holding only the view read the item back.
		v.setTag(suggestion);

		if (suggestion != null) {
			if (textView != null) {
				textView.setText(suggestion.getItemName());
			}
		}

		return v;
	}
	
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
	    View v = convertView;
	    TextView textView;
	    if (v == null) {
	        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(R.layout.drop_down_autosuggest, null);
	        textView = (TextView) v.findViewById(R.id.text);
	    } else {
	        textView = (TextView) v.findViewById(R.id.text);
	    }

	    final AutoSuggestItem suggestion = mItems.get(position);
	    v.setTag(suggestion);

	    if (suggestion != null) {
	        if (textView != null) {
	        	textView.setText(suggestion.getItemName());
	        }
	    }

	    return v;
	}

	@Override
	public Filter getFilter() {
		return nameFilter;
	}

	Filter nameFilter = new Filter() {
		@Override
		public String convertResultToString(Object resultValue) {
			// Supplies the text written into the input field when a suggestion is picked.
			return ((AutoSuggestItem) resultValue).getItemName();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			if (constraint != null) {
				// A new list for each run, so a run on the worker thread never changes the
				// results an earlier run is still handing to publishResults.
				ArrayList<AutoSuggestItem> suggestions = new ArrayList<AutoSuggestItem>();
				for (AutoSuggestItem autoItemSuggestion : mItemsAll) {
					// Case-insensitive prefix test on the whole name first. For example "mi"
					// matches "Milk".
					if (autoItemSuggestion.getItemName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
						suggestions.add(autoItemSuggestion);
					}
					else {
						// match the start of any word in the item name
						for (String word : autoItemSuggestion.getItemName().split(" ")){
							// With "mil" and "Whole milk" the whole-name test fails, the word
							// "milk" matches, and the break stops the item being added twice.
							if (word.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
								suggestions.add(autoItemSuggestion);
								break;
							}
						}
					}
				}

				filterResults.values = suggestions;
				filterResults.count = suggestions.size();
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			@SuppressWarnings("unchecked")
			ArrayList<AutoSuggestItem> filteredList = (ArrayList<AutoSuggestItem>) results.values;
			// Nothing changes when count is 0, which covers both a null constraint and no matches.
			// In those cases the previous suggestions stay on screen.
			if (results != null && results.count > 0) {
				clear();
				// If re-adding fails, the error is logged and the rows added so far are kept.
				try {
					for (AutoSuggestItem c : filteredList) {
						add(c);
					}
				}
				catch (Exception e) {
					Log.e(getClass().toString(), "Error for Autosuggest filtering");
				}
				notifyDataSetChanged();
			}
		}
	};
}
