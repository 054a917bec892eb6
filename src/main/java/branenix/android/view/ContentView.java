/*
 * A LinearLayout that, on its first draw, spreads the height its children leave unused as top
 * margins on every child but the first.
 */
package branenix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContentView extends LinearLayout {

	private boolean contentInitialized = false;
	
	public ContentView(Context context, AttributeSet attrs ) {
		super(context, attrs);
	}

	public ContentView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Runs once, when the children already have measured heights; setting new layout params
		// then requests a fresh layout.
		if(!contentInitialized){
			contentInitialized = true;
			initContent(getHeight());
		}
		
		super.onDraw(canvas);
	}
	
	private void initContent(int height){
		int minHeight = 0;
		for(int i=0; i<getChildCount(); ++i){
			View ch = getChildAt(i);
			minHeight += ch.getHeight();
		}
		
		int freeSpace = height - minHeight - 10;
		// Example: 101 free pixels gives 51 to non-TextView children, a margin of 51/8 = 6 each,
		// and 50 to TextViews, a margin of 50/3 = 16 each.
		int buttonsMargine = (int) Math.ceil(freeSpace/2d);
		int labelsMargins = freeSpace - buttonsMargine;
		
		int buttonMargine = buttonsMargine/8;
		int labelMargine = labelsMargins/3;
		
		for(int i=0; i<getChildCount(); ++i){
			if(i != 0){
				View ch = getChildAt(i);
				LinearLayout.LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				// Compares exact class names, so TextView subclasses such as Button get the button
				// margin.
				if(ch.getClass().getName().equals(TextView.class.getName())){
					p.setMargins(0, labelMargine, 0, 0);
				}else{
					p.setMargins(0, buttonMargine, 0, 0);
				}
				ch.setLayoutParams(p);
			}
		}
	}
}
