/*
 * Builds a horizontal row of TextView segments from titles and records each segment's state only
 * in the view's selected flag. The look settings take effect on the next create call, because
 * create reads them while building the items; checkable is read at each tap. A tap goes through
 * onClick, which decides the new state, applies it with setChecked and then tells the listener.
 */
package branenix.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import branenix.android.Application;
import branenix.android.R;

/**
 * A row of segments. Not checkable, it is a single choice read with getSelectedIndex(); checkable,
 * each segment toggles and getResult() has bit i set for each checked segment i. A tap reports
 * onChange; setChecked() from code does not.
 */
public class SegmentedControl extends LinearLayout implements View.OnClickListener {

	public static interface OnChangeListener {
		public void onChange(int index, boolean checked);
	}

	private static final int ACTIVE_ITEM_TEXT_COLOR = Color.WHITE;

	private OnChangeListener onChangeListener;
	private boolean checkable = false;
	/**
	 * 0 keeps the TextView's default size; a positive value is applied in pixels.
	 */
	private int itemTextSize = 0;
	/**
	 * 0 makes segments share the row equally by weight 1; a positive value fixes every segment to
	 * that many pixels.
	 */
	private int itemWidth = 0;
	/**
	 * Ordered left, top, right, bottom; all zero until set.
	 */
	private int[] itemMargins = new int[4];
	private int[] itemPaddings = new int[4];
	/**
	 * All three backgrounds start as the middle drawable, so a control given no end drawables
	 * looks uniform.
	 */
	private int itemLeftBackground = R.drawable.segmented_control_background_middle;
	private int itemMiddleBackground = R.drawable.segmented_control_background_middle;
	private int itemRightBackground = R.drawable.segmented_control_background_middle;
	private int inactiveItemTextColor = Color.DKGRAY;

	public SegmentedControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.onChangeListener = listener;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public void setItemTextSize(int size) {
		this.itemTextSize = size;
	}

	public void setItemWidth(int width) {
		this.itemWidth = width;
	}

	public void setItemMargins(int left, int top, int right, int bottom) {
		itemMargins = new int[] { left, top, right, bottom };
	}

	public void setItemPaddings(int left, int top, int right, int bottom) {
		itemPaddings = new int[] { left, top, right, bottom };
	}

	public void setItemLeftBackground(int resId) {
		this.itemLeftBackground = resId;
	}

	public void setItemMiddleBackground(int resId) {
		this.itemMiddleBackground = resId;
	}

	public void setItemRightBackground(int resId) {
		this.itemRightBackground = resId;
	}

	public void setInactiveItemTextColor(int color) {
		this.inactiveItemTextColor = color;
	}

	/**
	 * Replaces the segments with one for each title.
	 */
	public void create(String[] titles) {
		removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			TextView item = new TextView(getContext());
			item.setText(titles[i]);
			item.setGravity(Gravity.CENTER);
			item.setTypeface(Application.getDefaultBoldTypeface());
			if (itemTextSize > 0) {
				item.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
			}
			// The first title gets the left background, the last gets the right one and the others
			// the middle one. With a single title it gets the left one, because i == 0 is tested
			// first.
			item.setBackgroundResource(i == 0 ? itemLeftBackground
					: (i == titles.length - 1 ? itemRightBackground : itemMiddleBackground));
			item.setPadding(itemPaddings[0], itemPaddings[1], itemPaddings[2], itemPaddings[3]);
			LinearLayout.LayoutParams params = itemWidth > 0
					? new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT)
					: new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			params.setMargins(itemMargins[0], itemMargins[1], itemMargins[2], itemMargins[3]);
			item.setOnClickListener(this);
			addView(item, params);
			// Every segment starts unchecked, in the inactive color.
			setItemState(i, false);
		}
	}

	/**
	 * Sets a segment's state without reporting it; a single choice unchecks the others.
	 */
	public void setChecked(int index, boolean checked) {
		// Checking in single-choice mode clears every segment first. Unchecking leaves the others
		// alone, so code can leave no segment checked.
		if (!checkable && checked) {
			for (int i = 0; i < getChildCount(); i++) {
				setItemState(i, false);
			}
		}
		setItemState(index, checked);
	}

	/**
	 * The checked segment of a single choice, or -1.
	 */
	public int getSelectedIndex() {
		// Returns the first selected child, so in checkable mode with several checked it gives the
		// lowest index.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).isSelected()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Bit i is set for each checked segment i.
	 */
	public int getResult() {
		int result = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).isSelected()) {
				// For example, segments 1 and 4 checked give 2 + 16 = 18, the rooms value the
				// search test expects. Index 31 lands on the sign bit, and 32 or more wraps
				// around.
				result |= 1 << i;
			}
		}
		return result;
	}

	private void setItemState(int index, boolean checked) {
		TextView item = (TextView) getChildAt(index);
		item.setSelected(checked);
		item.setTextColor(checked ? ACTIVE_ITEM_TEXT_COLOR : inactiveItemTextColor);
	}

	@Override
	public void onClick(View v) {
		int index = indexOfChild(v);
		// In single choice, tapping the segment already chosen changes nothing and reports
		// nothing, so taps can't empty the choice.
		if (!checkable && v.isSelected()) {
			return;
		}
		// Single choice always checks; checkable mode flips the current state.
		boolean checked = !checkable || !v.isSelected();
		setChecked(index, checked);
		if (onChangeListener != null) {
			onChangeListener.onChange(index, checked);
		}
	}
}
