/*
 * Shows bookmarked estates as list rows and lets each row remove its bookmark. It reuses the
 * parent's estate and thumbnail arrays and its background image loading. getView fills a row from
 * items and images at the same index and stores the estate id on the row's remove button. The
 * adapter itself listens for that button. onClick deletes the bookmark through the data provider,
 * then drops the matching entry from both arrays so their indices stay paired, and refreshes the
 * list.
 */
package branenix.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import branenix.android.Application;
import branenix.android.R;
import branenix.android.data.Estate;
import branenix.android.data.dao.impl.DataProviderImpl;
import branenix.android.utils.Helper;

import java.util.Arrays;

public class BookmarksListAdapter extends SearchResultAdapter implements View.OnClickListener {

	public BookmarksListAdapter(Context context, Estate[] items) {
		super(context, items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.bookmark_row, null);
			
			// Set all typefaces
			TextView tv = (TextView) view.findViewById(R.id.searchResult_Type_Zone);
			tv.setTypeface(Application.getDefaultBoldTypeface());
			
			tv = (TextView) view.findViewById(R.id.searchResult_Street);
			tv.setTypeface(Application.getDefaultTypeface());

			tv = (TextView) view.findViewById(R.id.searchResult_Area);
			tv.setTypeface(Application.getDefaultTypeface());

			tv = (TextView) view.findViewById(R.id.searchResult_Price);
			tv.setTypeface(Application.getDefaultBoldTypeface());
			
			
			View btn = view.findViewById(R.id.bookmarkActivityRemoveBookmarkButton);
			btn.setOnClickListener(this);
			
		} else {
			view = convertView;
		}
		
		Estate estate = (Estate) getItem(position);
		View btn = view.findViewById(R.id.bookmarkActivityRemoveBookmarkButton);
		// The tag is rewritten on every bind, not only on inflation. A recycled row would
		// otherwise carry the previous estate's id into onClick.
		btn.setTag(estate.getId());
		
		ImageView imgView = (ImageView) view.findViewById(R.id.searchResult_RowImage);
		// images fills in asynchronously from the parent's requests. Until a bitmap arrives for
		// this index, the shared default image is shown.
		if (images[position] != null) {
			imgView.setImageBitmap(images[position]);
		} else {
			imgView.setImageBitmap(defaultImage);
		}
		
		String typeZone = estate.getSubType() + (estate.getZone() == null ? "" : ", " + estate.getZone());
		String street = estate.getStreet();
		
		StringBuilder area = new StringBuilder();
		// An area of -1 contributes nothing. With area 80 and 3 rooms, the text is the area
		// string, then ", ", then the plural rooms string. A single room uses the singular
		// resource instead.
		area.append(estate.getArea() == -1 ? "" : context.getResources().getString(R.string.area, (int) estate.getArea()));
		
		if (estate.getRooms() != -1 && estate.getRooms() > 0) {
			if (area.length() != 0) {
				area.append(", ");
			}
		
			area.append(estate.getRooms() == 1 ? context.getResources().getString(R.string.label_detail_room, estate.getRooms())
						: context.getResources().getString(R.string.label_detail_rooms, estate.getRooms()));
		}
		
		// A price of zero or less shows the negotiable label instead of a number and currency.
		String price = (estate.getPrice() <= 0 ? context.getResources().getString(R.string.label_detail_negotiable) : 
				String.format("%s %s", estate.getFormatedPrice(), Helper.getCurrencyString(estate.getCurrencyID()))); 
		
		TextView tv = (TextView) view.findViewById(R.id.searchResult_Type_Zone);
		tv.setText(typeZone);
		
		tv = (TextView) view.findViewById(R.id.searchResult_Street);
		tv.setText(street);
		
		tv = (TextView) view.findViewById(R.id.searchResult_Area);
		tv.setText(area);
		
		tv = (TextView) view.findViewById(R.id.searchResult_Price);
		tv.setText(price);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		DataProviderImpl dp = DataProviderImpl.getInstance(context);
		// The tag is the Integer id set in getView. The same boxed value is compared with each
		// estate id below.
		dp.removeBookmark((Integer) v.getTag(), Application.getAppLanguage());
		// Only the first estate with that id is removed; break stops the scan there.
		for (int i = 0; i < items.length; i++) {
			Estate e = items[i];
			if (v.getTag().equals(e.getId())) {
				// Delete from scope
				items[i] = null;
				images[i] = null;
				
				// A match in the last slot needs no shift, because truncating by one drops it.
				// Otherwise later entries move left by one in both arrays. For example, removing
				// index 1 of 4 moves entries 2 and 3 to 1 and 2, and the arrays then shrink to
				// length 3.
				if (i != items.length - 1) {
					// Shift elements
					for (int j = i; j < items.length - 1; j++) {
						items[j] = items[j + 1];
						images[j] = images[j + 1];
					}
					
					// Shrink array by one
					items = Arrays.copyOf(items, items.length - 1);
					images = Arrays.copyOf(images, images.length - 1);
					
				} else {
					// Shrink array by one
					items = Arrays.copyOf(items, items.length - 1);
					images = Arrays.copyOf(images, images.length - 1);
				}
				
				// The list must be notified because getCount now reads the shorter items array.
				notifyDataSetChanged();
				break;
			}
		}
		
	}
}
