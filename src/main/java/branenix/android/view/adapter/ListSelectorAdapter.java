/*
 * Lists entities as selectable rows that can be narrowed by a typed prefix. original keeps the
 * full array, while items is what the list currently shows. The filter builds a new array from
 * original, and publishResults swaps it into items before refreshing. Rows whose entity appears in
 * the selectedItems list passed by the caller get the selected background.
 */
package branenix.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import branenix.android.Application;
import branenix.android.R;
import branenix.android.data.Entity;

import java.util.ArrayList;

public class ListSelectorAdapter extends BaseAdapter implements Filterable {
	
	private Context context;
	/** Original location list */
	private Entity[] original;
	/** Loaded locations list */
	private Entity[] items;
	private ArrayList<Entity> selectedItems;
	private ListFilter filter;
	
	public ListSelectorAdapter(Context context, Entity[] items, ArrayList<Entity> selectedItems) {
		this.context = context;
		this.original = items;
		this.items = items;
		this.selectedItems = selectedItems;
		// One filter instance serves every getFilter call.
		this.filter = new ListFilter();
	}
	
	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup view = null;
		if (convertView == null) {
			view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.list_selector_item, null);
		} else {
			view = (ViewGroup) convertView;
		}
		
		Entity location = (Entity) getItem(position);
		// contains relies on Entity.equals. A null selectedItems is treated as nothing selected.
		if (selectedItems != null && selectedItems.contains(location)) {
			view.setBackgroundResource(R.drawable.sel_zone_cell);
		} else {
			view.setBackgroundResource(R.drawable.pas_zone_cell);
		}
		// setBackgroundResource can replace padding with the drawable's own padding, so the left
		// inset is applied after the background.
		view.setPadding(30, 0, 0, 0);
		
		TextView tv = (TextView) view.findViewById(R.id.listSelectorItemLabel);
		tv.setText(location.getTitle());
		tv.setTypeface(Application.getDefaultTypeface());
		
		return view;
	}
	
	@Override
	public Filter getFilter() {
		return filter;
	}
	
	private class ListFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			
			if (constraint != null) {
				// An empty constraint restores the full original array.
				if (constraint.length() == 0) {
					filterResults.values = original;
					filterResults.count = original.length;
					
				} else {
					ArrayList<Entity> filteredList = new ArrayList<Entity>();
					for (int i = 0; i < original.length; i++) {
						Entity m = original[i];
						String label = m.getTitle().toLowerCase();
						// The match is a case-insensitive prefix test on the title. For example,
						// "no" matches "North" but not "Snow".
						if (label.startsWith(constraint.toString().toLowerCase())) {
							filteredList.add(m);
						}
					}
					
					filterResults.values = filteredList.toArray(new Entity[filteredList.size()]);
					filterResults.count = filteredList.size();
				}
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Filter calls this on the UI thread after performFiltering finishes. Only items is
			// swapped; original is never changed.
			items = (Entity[]) results.values;
			notifyDataSetChanged();
		}
		
	}
}
