/*
 * Shows a horizontally scrolling row of square ImageViews, one per URL, sized by
 * smallGallery_ImageSize and 5 px apart, each starting with default_image. create sends one
 * request per image through a single SimpleHttpClient, with the image's index as the request id.
 * requestDone uses that id to put the decoded bitmap into the matching view.
 */
package branenix.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import branenix.android.R;
import branenix.android.net.SimpleHttpClient;
import branenix.android.utils.Helper;

/**
 * The image strip of the estate details: a thumbnail for each image, default_image until the
 * download arrives.
 */
public class SmallGallery extends HorizontalScrollView implements SimpleHttpClient.RequestListener {

	private LinearLayout content;

	public SmallGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		content = new LinearLayout(context);
		addView(content);
	}

	public void create(String[] urls) {
		content.removeAllViews();
		int size = getResources().getDimensionPixelSize(R.dimen.smallGallery_ImageSize);
		SimpleHttpClient client = new SimpleHttpClient();
		client.setRequestListener(this);
		for (int i = 0; i < urls.length; i++) {
			ImageView image = new ImageView(getContext());
			image.setImageResource(R.drawable.default_image);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(0, 0, 5, 0);
			content.addView(image, params);
			client.sendRequest(i, Helper.createSmallImageUrl(urls[i]));
		}
	}

	@Override
	public void requestDone(int requestID, String url, Object data) {
		byte[] bytes = (byte[]) data;
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// Bytes that don't decode leave the placeholder. The bounds check drops an answer whose
		// index no longer exists, as after create is called again with fewer URLs.
		if (bitmap != null && requestID < content.getChildCount()) {
			((ImageView) content.getChildAt(requestID)).setImageBitmap(bitmap);
		}
	}

	@Override
	public void requestFailed(int requestID) {
	}
}
