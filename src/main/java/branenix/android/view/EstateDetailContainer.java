/*
 * A collapsible section. It inflates a title bar and a content area, routes children added later
 * into that content area, and hides or shows the area each time the title is clicked.
 */
package branenix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import branenix.android.Application;
import branenix.android.R;

public class EstateDetailContainer extends LinearLayout implements View.OnClickListener{
	private View content;
	
	private boolean closed = false;
	
	public EstateDetailContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public EstateDetailContainer(Context context){
		this(context, null);
	}
	
	private void init(){
		content = LayoutInflater.from(getContext()).inflate(R.layout.estate_detail_container, null);
		
		// LinearLayout.addView(View, LayoutParams) goes through the overridden addView(View, int,
		// LayoutParams), which is why that method tests for content.
		super.addView(content, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if(child == content){
			super.addView(child, index, params);
			////////////Customizing typeface//////////////
			View titleContainer = child.findViewById(R.id.estateDetailContainerTitle);
			titleContainer.setOnClickListener(this);
			TextView titleLabel = (TextView)titleContainer.findViewById(R.id.estateDetailContainerTitleLabel);
			titleLabel.setTypeface(Application.getDefaultBoldTypeface());
		}else{
			// Other children, such as those inflated from XML after construction, land in the
			// inner container and are appended in order; the given index is not used.
			LinearLayout content = (LinearLayout) findViewById(R.id.estateDetailContainer_Conent);
			content.addView(child, params);
		}
	}
	
	public String getTitle(){
		TextView titleLabel = (TextView)findViewById(R.id.estateDetailContainerTitleLabel);
		return titleLabel.getText().toString();
	}
	
	public void setTitle(String title){
		TextView titleLabel = (TextView)findViewById(R.id.estateDetailContainerTitleLabel);
		titleLabel.setText(title);
	}
	
	//////////Event listeners/////////
	
	/////////Title clicking//////////
	@Override
	public void onClick(View view){
		View contentView = findViewById(R.id.estateDetailContainer_Conent);
		
		// closed starts false, so the first click hides the content and shows the header_open
		// background.
		if(closed){
			view.setBackgroundResource(R.drawable.header_close);
			contentView.setVisibility(View.VISIBLE);
		}else{
			view.setBackgroundResource(R.drawable.header_open);
			contentView.setVisibility(View.GONE);
		}
		this.closed = !closed;
	}
}
