/*
 * Shows estate search results with thumbnails that load in the background. items and images are
 * parallel arrays. The constructor and appendData send one image request per estate, using the
 * array index as the request id. requestDone checks that the reply still matches the estate at
 * that index, stores the decoded bitmap there and refreshes. getView draws the default image for
 * any index still without a bitmap. Subclasses use these protected fields directly.
 */
package branenix.android.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import branenix.android.Application;
import branenix.android.R;
import branenix.android.data.Estate;
import branenix.android.net.SimpleHttpClient;
import branenix.android.utils.Helper;

import java.util.Arrays;

public class SearchResultAdapter extends BaseAdapter implements SimpleHttpClient.RequestListener {

	protected Context context;
	protected Estate[] items;
	/**
	 * Kept the same length as items; a null entry means no thumbnail has arrived yet.
	 */
	protected Bitmap[] images;
	private SimpleHttpClient httpClient;
	
	protected Bitmap defaultImage;

	public SearchResultAdapter(Context context, Estate[] items) {
		this.context = context;
		this.items = items;
		this.images = new Bitmap[items.length];

		httpClient = new SimpleHttpClient();
		httpClient.setRequestListener(this);
		
		// Decoded once and shared by every row that lacks its own thumbnail.
		defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image);
		
		for (int i = 0; i < images.length; i++) {
			Estate item = items[i];
			String imageUrl = Helper.createSmallImageUrl(item.getMainImage());
			// The request id is the item's index, which requestDone uses to place the bitmap.
			httpClient.sendRequest(i, imageUrl);
		}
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
		View view = null;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.search_result_item, null);
			
			TextView tv = (TextView) view.findViewById(R.id.searchResult_Type_Zone);
			tv.setTypeface(Application.getDefaultBoldTypeface());
			
			tv = (TextView) view.findViewById(R.id.searchResult_Street);
			tv.setTypeface(Application.getDefaultTypeface());

			tv = (TextView) view.findViewById(R.id.searchResult_Area);
			tv.setTypeface(Application.getDefaultTypeface());

			tv = (TextView) view.findViewById(R.id.searchResult_Price);
			tv.setTypeface(Application.getDefaultBoldTypeface());
		} else {
			view = convertView;
		}

		Estate estate = (Estate) getItem(position);
		
		ImageView imgView = (ImageView) view.findViewById(R.id.searchResult_RowImage);
		if (images[position] != null) {
			imgView.setImageBitmap(images[position]);
		} else {
			imgView.setImageBitmap(defaultImage);
		}

		String typeZone = estate.getSubType() + (estate.getZone() == null ? "" : ", " + estate.getZone());
		String street = "";
		// Without a city, only the street is shown.
		if (estate.getCity() == null) {
			street = estate.getStreet();
		} else {
			// Prefix the city unless it is the capital in the current app language
			if (Application.getAppLanguage().equals("am") && !estate.getCity().equals("\u0535\u0580\u0587\u0561\u0576")
					|| Application.getAppLanguage().equals("en") && !estate.getCity().equals("Yerevan")
					|| Application.getAppLanguage().equals("ru") && !estate.getCity().equals("\u0415\u0440\u0435\u0432\u0430\u043d")) {
				street = estate.getCity() + ", " + estate.getStreet();
				
			} else {
				street = estate.getStreet();
			}
		}

		StringBuilder area = new StringBuilder();
		area.append(estate.getArea() == -1 ? "" : context.getResources().getString(R.string.area, (int) estate.getArea()));
		
		if (estate.getRooms() != -1 && estate.getRooms() > 0) {

			if (area.length() != 0) {
				area.append(", ");
			}
			area.append(estate.getRooms() == 1 
					? context.getResources().getString(R.string.label_detail_room, estate.getRooms())
					: context.getResources().getString(R.string.label_detail_rooms, estate.getRooms()));
		}

		String price = (estate.getPrice() <= 0 ? context.getResources().getString(R.string.label_detail_negotiable) : String.format("%s %s", estate.getFormatedPrice(), Helper.getCurrencyString(estate.getCurrencyID())));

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

	public void appendData(Estate[] appendItems) {
		// With 20 items and 10 appended, both arrays grow to 30. The new estates are copied to
		// indices 20 to 29, images gets nulls there, and only those ten indices are requested.
		int newDataSize = items.length + appendItems.length;
		items = Arrays.copyOf(items, newDataSize);
		System.arraycopy(appendItems, 0, items, newDataSize - appendItems.length, appendItems.length);
		images = Arrays.copyOf(images, newDataSize);
		
		for (int i = newDataSize - appendItems.length; i < items.length; i++) {
			Estate item = items[i];
			String imageUrl = Helper.createSmallImageUrl(item.getMainImage());
			httpClient.sendRequest(i, imageUrl);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Empty arrays rather than null keep getCount at 0.
	 */
	public void clear() {
		items = new Estate[0];
		images = new Bitmap[0];
		
		notifyDataSetChanged();
	}

	/**
	 * synchronized makes replies that arrive together update images one at a time.
	 */
	@Override
	public synchronized void requestDone(int requestID, String url, Object result) {
		// Any failure here is dropped: a result that is not a byte[], or an index no longer inside
		// images. In that case the row keeps its current image. Undecodable data makes
		// decodeByteArray return null, which getView treats as a missing image. A reply for an
		// estate that no longer stands at its index, after clear(), is dropped too.
		try {
			// Comparing the URL ties the reply to the estate now at that index. This matters after
			// a subclass has shifted entries left.
			if (!url.equals(Helper.createSmallImageUrl(items[requestID].getMainImage()))) {
				return;
			}
			byte[] imgData = (byte[]) result;
			Bitmap imgBitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);

			images[requestID] = imgBitmap;
			notifyDataSetChanged();
		} catch (Exception e) {
		}
		
	}

	@Override
	public void requestFailed(int requestID) {
	}

}
