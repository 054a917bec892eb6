/*
 * A two-thumb slider that picks a sub-range of [absoluteMin, absoluteMax] for a boxed number type
 * T. Thumb positions are kept as fractions from 0 to 1. Touches pick a thumb, turn x into a
 * fraction and pass it to setNormalizedMin/MaxValue, which clamp it and move the selected T values
 * in whole steps. onDraw maps the fractions back to pixels, and NumberType turns computed doubles
 * back into T's class. The listener gets the selected values on release, and also during drags
 * when notifyWhileDragging is set.
 */
package branenix.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

import branenix.android.R;

import java.math.BigDecimal;

public class RangeSeekBar<T extends Number> extends ImageView {
	/**
	 * Double copies of the bounds, used for all range arithmetic.
	 */
	private double absoluteMinValuePrim, absoluteMaxValuePrim;
	/**
	 * Positions as fractions of the range; the setters keep 0 <= min <= max <= 1.
	 */
	private double normalizedMinValue = 0d;
	private double normalizedMaxValue = 1d;
	private Thumb pressedThumb = null;
	private boolean notifyWhileDragging = false;
	private OnRangeSeekBarChangeListener<T> listener;
	private int step = 10;

	private enum Thumb {
		MIN, MAX
	};

	private T absoluteMinValue, absoluteMaxValue, selectedMax, selectedMin;

	private NumberType numberType;

	private final float thumbHalfWidth;
	private final float thumbHalfHeight;
	private final float lineHeight;
	private final float padding;
	/**
	 * Field initializers run after super(context), so getResources works here. They also run
	 * before the constructor body, which reads thumbImage.
	 */
	private final Bitmap thumbImage = BitmapFactory.decodeResource(getResources(), R.drawable.slider_ball);
	private final Bitmap thumbPressedImage = BitmapFactory.decodeResource(getResources(), R.drawable.slider_ball);
	private final float thumbWidth = thumbImage.getWidth();
	private final Paint paint = new Paint();

	/**
	 * Starts with the full range selected. T's class is taken from the min bound, and
	 * NumberType.fromNumber throws IllegalArgumentException for an unsupported class.
	 */
	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) throws IllegalArgumentException {
		super(context);
		thumbHalfWidth = 0.5f * thumbWidth;
		thumbHalfHeight = 0.5f * thumbImage.getHeight();
		lineHeight = 0.3f * thumbHalfHeight;
		padding = thumbHalfWidth;
		
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		selectedMax = absoluteMaxValue;
		selectedMin = absoluteMinValue;
		normalizedMinValue = 0d;
		normalizedMaxValue = 1d;

		absoluteMinValuePrim = absoluteMinValue.doubleValue();
		absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
		numberType = NumberType.fromNumber(absoluteMinValue);
	}

	/**
	 * Swaps in new bounds, selects the whole range again and then redraws.
	 */
	public void reset(T absoluteMinValue, T absoluteMaxValue) {
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		this.absoluteMinValuePrim = absoluteMinValue.doubleValue();
		this.absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
		numberType = NumberType.fromNumber(absoluteMinValue);
		normalizedMinValue = 0d;
		normalizedMaxValue = 1d;
		selectedMax = absoluteMaxValue;
		selectedMin = absoluteMinValue;
		invalidate();
	}

	public void reset() {
		normalizedMinValue = 0d;
		normalizedMaxValue = 1d;
		selectedMax = absoluteMaxValue;
		selectedMin = absoluteMinValue;
		invalidate();
	}

	public boolean isNotifyWhileDragging() {
		return notifyWhileDragging;
	}
	
	public int getStep(){
		return step;
	}

	public void setStep(int step){
		this.step = step;
	}
	
	public void setNotifyWhileDragging(boolean flag) {
		this.notifyWhileDragging = flag;
	}

	public T getAbsoluteMinValue() {
		return absoluteMinValue;
	}

	public T getAbsoluteMaxValue() {
		return absoluteMaxValue;
	}

	public T getSelectedMinValue() {
		return selectedMin;
	}

	/**
	 * Goes through the normalized setter, so the selection snaps by steps: with step 10, selected
	 * min 0 and value 25, it becomes 20. Equal bounds pin the thumb to 0.
	 */
	public void setSelectedMinValue(T value) {
		if (0d == absoluteMaxValuePrim - absoluteMinValuePrim) {
			setNormalizedMinValue(0d);
		} else {
			setNormalizedMinValue(valueToNormailzed(value));
		}
	}

	public T getSelectedMaxValue() {
		return selectedMax;
	}

	public void setSelectedMaxValue(T value) {
		if (0d == absoluteMaxValuePrim - absoluteMinValuePrim) {
			setNormalizedMaxValue(1d);
		} else {
			setNormalizedMaxValue(valueToNormailzed(value));
		}
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressedThumb = evalPressedThumb(event.getX());
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb != null) {
				if (Thumb.MIN.equals(pressedThumb)) {
					setNormalizedMinValue(screenToNormalized(event.getX()));
				} else if (Thumb.MAX.equals(pressedThumb)) {
					// The max thumb's hit area lies to the right of its position, so its width is
					// taken off x before converting.
					setNormalizedMaxValue(screenToNormalized(event.getX()-thumbImage.getWidth()));
				}
				if (notifyWhileDragging && listener != null) {
					listener.rangeSeekBarValuesChanged(getSelectedMinValue(), getSelectedMaxValue());
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		// Release and cancel notify any listener, whether or not a thumb moved.
		case MotionEvent.ACTION_UP:
			pressedThumb = null;
			invalidate();
			if (listener != null) {
				listener.rangeSeekBarValuesChanged(getSelectedMinValue(), getSelectedMaxValue());
			}
			break;
		default:
		}
		// Returning true, including for ACTION_DOWN, keeps the rest of each gesture coming to this
		// view.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width falls back to 200 when unconstrained. Height is the thumb bitmap's height, capped
		// by the spec.
		int width = 200;
		if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		int height = thumbImage.getHeight();
		if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A gray band lineHeight tall, centered vertically, spans the full width, and the selected
		// part is then repainted light blue over it.
		RectF rect = new RectF(0, (getHeight() - lineHeight) * .5f, getWidth(), (getHeight() + lineHeight) * .5f);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		canvas.drawRect(rect, paint);

		rect.left = normalizedToScreen(normalizedMinValue);
		rect.right = normalizedToScreen(normalizedMaxValue);

		paint.setColor(Color.rgb(231, 247, 255));
		canvas.drawRect(rect, paint);

		// Thumbs are drawn padding outside their positions: the min to the left and the max to the
		// right.
		drawThumb(normalizedToScreen(normalizedMinValue)-padding, Thumb.MIN.equals(pressedThumb), canvas);
		drawThumb(normalizedToScreen(normalizedMaxValue)+padding, Thumb.MAX.equals(pressedThumb), canvas);
	}

	private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
		// Centers the bitmap on screenCoord and on the view's middle line.
		canvas.drawBitmap(pressed ? thumbPressedImage : thumbImage, screenCoord - thumbHalfWidth, 0.5f * getHeight() - thumbHalfHeight, paint);
	}

	private Thumb evalPressedThumb(float touchX) {
		Thumb result = null;
		boolean minThumbPressed = isInThumbRange(touchX, normalizedMinValue);
		boolean maxThumbPressed = isInMaxThumbRange(touchX, normalizedMaxValue);
		// When both hit areas contain x, an x beyond half the width picks MIN and any other picks
		// MAX: with width 400 and x 300, the ratio is 0.75, so MIN is picked.
		if (minThumbPressed && maxThumbPressed) {
			if(touchX/getWidth() > 0.5f){
				result = Thumb.MIN;
			}else{
				result = Thumb.MAX;
			}
		}else if (minThumbPressed) {
			result = Thumb.MIN;
		} else if (maxThumbPressed) {
			result = Thumb.MAX;
		}
		return result;
	}

	private boolean isInThumbRange(float touchX, double normalThumbValue) {
		return touchX >= normalizedToScreen(normalThumbValue) - thumbImage.getWidth() && touchX <= normalizedToScreen(normalThumbValue);
	}
	
	private boolean isInMaxThumbRange(float touchX, double normalThumbValue) {
		return touchX >= normalizedToScreen(normalThumbValue) && touchX <= normalizedToScreen(normalThumbValue) + thumbImage.getWidth();
	}

	private void setNormalizedMinValue(double value) {
		// Clamping to normalizedMaxValue first keeps the min thumb from passing the max.
		normalizedMinValue = Math.max(0f, Math.min(1d, Math.min(value, normalizedMaxValue)));
		
		if(step != -1){
			// When step is not -1, selectedMin moves by whole steps toward the pointer value, and
			// only when it is at least a step away. With step 10, selected 100 and pointer 127, it
			// becomes 120. The stored value keeps T's number type.
			double stepDiff = normalizedToValue(normalizedMinValue).doubleValue() - selectedMin.doubleValue();
			if(Math.abs(stepDiff) >= step){
				double selected = selectedMin.doubleValue();
				selected += (int) (stepDiff / step) * step;
				selectedMin = (T) numberType.toNumber(selected);
			}
		}
		invalidate();
	}

	private void setNormalizedMaxValue(double value) {
		normalizedMaxValue = Math.max(0f, Math.min(1d, Math.max(value, normalizedMinValue)));
		
		if(step != -1){
			double stepDiff = normalizedToValue(normalizedMaxValue).doubleValue() - selectedMax.doubleValue();
			// Moves truncate toward zero: with step 10, selected 500 and pointer value 463, the
			// difference is -37, so (int)(-3.7) * 10 = -30 and the selection becomes 470.
			if(Math.abs(stepDiff) >= step){
				double selected = selectedMax.doubleValue();
				selected += (int) (stepDiff / step) * step;
				selectedMax = (T) numberType.toNumber(selected);
			}
		}
		invalidate();
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		// Linear interpolation: bounds 0 to 1000 and fraction 0.25 give 250.0, which is then
		// converted to T's class; integer types truncate.
		return (T) numberType.toNumber(absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim));
	}

	private double valueToNormailzed(T value) {
		// Equal bounds would divide by zero, so they map to 0. Values outside the bounds give
		// fractions below 0 or above 1, which the setters clamp.
		if (0d == absoluteMaxValuePrim - absoluteMinValuePrim) {
			return 0d;
		}
		return (value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
	}

	private float normalizedToScreen(double normalizedCoord) {
		// With view width 300 and thumb width 40, the layout width is 260, so fraction 0 lands at
		// x 40 and fraction 1 at 260.
		return (float) (thumbImage.getWidth()+(getLayoutWidth()-thumbImage.getWidth()) * normalizedCoord);
	}

	private double screenToNormalized(float screenCoord) {
		int width = getLayoutWidth();
		// Maps x across the layout width less one padding on each side: width 260 and padding 20
		// give (x - 20) / 220, so x 130 is 0.5. A view too narrow for that gives 0.
		if (width <= 2 * padding) {
			return 0d;
		} else {
			double result = (screenCoord - padding) / (width - 2 * padding);
			return Math.min(1d, Math.max(0d, result));
		}
	}

	public int getLayoutWidth() {
		return super.getWidth() - thumbImage.getWidth();
	}

	public static interface OnRangeSeekBarChangeListener<T> {
		public void rangeSeekBarValuesChanged(T minValue, T maxValue);
	}

	private static enum NumberType {
		LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

		/**
		 * Checks the boxed classes in order and throws for any other Number subclass.
		 */
		public static <E extends Number> NumberType fromNumber(E value) throws IllegalArgumentException {
			if (value instanceof Long) {
				return LONG;
			}
			if (value instanceof Double) {
				return DOUBLE;
			}
			if (value instanceof Integer) {
				return INTEGER;
			}
			if (value instanceof Float) {
				return FLOAT;
			}
			if (value instanceof Short) {
				return SHORT;
			}
			if (value instanceof Byte) {
				return BYTE;
			}
			if (value instanceof BigDecimal) {
				return BIG_DECIMAL;
			}
			throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
		}

		public Number toNumber(double value) {
			// Integral types are cast, dropping the fraction, and BigDecimal takes the double's
			// exact binary value.
			switch (this) {
			case LONG:
				return new Long((long)value);
			case DOUBLE:
				return new Double(value);
			case INTEGER:
				return new Integer((int)value);
			case FLOAT:
				return new Float(value);
			case SHORT:
				return new Short((short)value);
			case BYTE:
				return new Byte((byte)value);
			case BIG_DECIMAL:
				return new BigDecimal(value);
			}
			throw new InstantiationError("can't convert " + this + " to a Number object");
		}
	}
}
