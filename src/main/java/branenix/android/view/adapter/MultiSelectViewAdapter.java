/*
 * Displays the currently selected entities as centred text rows built in code rather than
 * inflated. The list is held by reference, so once the adapter is notified, the count and rows
 * follow changes made to it elsewhere.
 */
package branenix.android.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import branenix.android.Application;
import branenix.android.R;
import branenix.android.data.Entity;

import java.util.ArrayList;

public class MultiSelectViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Entity> selectedItems;

	public MultiSelectViewAdapter(Context context, ArrayList<Entity> selectedItems) {
		this.context = context;
		this.selectedItems = selectedItems;
	}

	@Override
	public int getCount() {
		return selectedItems.size();
	}

	@Override
	public Object getItem(int position) {
		return selectedItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = null;
		if (convertView == null) {
			tv = new TextView(context);
			tv.setTypeface(Application.getDefaultTypeface());
			// getDimension already returns pixels, so the pixel unit keeps the size from being
			// scaled twice.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.listSelector_MultiSelect_Item_TextSize));
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			tv.setBackgroundResource(R.drawable.zone_btn_bg);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.BLACK);
			
			// The same padding value applies to top and bottom only; left and right are zero.
			int padding = context.getResources().getDimensionPixelSize(R.dimen.listSelector_MultiSelect_Item_Padding);
			
			tv.setPadding(0, padding, 0, padding);
		} else {
			tv = (TextView) convertView;
		}

		Entity location = (Entity) getItem(position);
		// The entity id is stored as the view's tag on every bind, so a recycled view never keeps
		// an old id.
		tv.setTag(location.getId());
		tv.setText(location.getTitle());

		return tv;
	}

}
