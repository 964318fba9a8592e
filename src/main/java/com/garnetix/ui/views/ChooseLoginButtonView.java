/*
 * Builds a horizontal login-choice row made of an icon and a label. setImageIcon and setText only
 * store values, and nothing is created until refresh. refresh styles this layout, sets its
 * LayoutParams, then appends an ImageView followed by a TextView. Each further refresh call
 * appends another icon and label pair.
 */
package com.garnetix.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.ui.views.item.ItemView;

/**
 * Login choice button with an icon and a text
 */
public class ChooseLoginButtonView extends LinearLayout implements ItemView {

	private Context context;

	private Drawable icon;

	private CharSequence text;

	public ChooseLoginButtonView(Context _context) {
		super(_context);
		// Kept for creating the child views in refresh.
		this.context = _context;
	}

	@Override
	public void setImageIcon(Drawable drawable) {
		icon = drawable;
	}

	@Override
	public void setText(CharSequence _text) {
		text = _text;
	}

	@Override
	public void refresh() {
		applyStyle();
		Resources resource = this.getResources();
		// The returned value is the side margin (value_45 dimension), and addIconView uses it,
		// under its buttonHeight parameter, as the icon's width and height.
		float iconSize = applyLayoutParams(resource);
		addIconView(resource, iconSize);
		this.addView(createTextView());
	}

	/**
	 * Set ChooseLoginButtonView Layout Params
	 * @param resource
	 * @return iconSize
	 */
	private float applyLayoutParams(Resources resource) {
		float buttonHeight = resource.getDimension(R.dimen.garnetix_layout_value_40);
		float paddingSize = resource.getDimension(R.dimen.garnetix_layout_value_45);

		// Full width, with a fixed height from the value_40 dimension.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				(int) buttonHeight);
		layoutParams.leftMargin = layoutParams.rightMargin = (int) paddingSize;
		// The cast comes before the division, so a height of 121.5 px becomes 121 / 3 = 40 px top
		// and bottom.
		layoutParams.topMargin = layoutParams.bottomMargin = (int) buttonHeight / 3;

		this.setLayoutParams(layoutParams);
		return paddingSize;
	}
	
	private TextView createTextView() {
		TextView textView = new TextView(context);
		textView.setText(text);
		// Given in sp, so the label follows the user's font scale.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		textView.setTextColor(this.context.getResources().getColor(android.R.color.black));
		return textView;
	}

	private void addIconView(Resources resource, float buttonHeight) {
		ImageView imageView = new ImageView(context);
		float paddingSize = resource.getDimension(R.dimen.garnetix_layout_value_20);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int) (buttonHeight), (int) (buttonHeight));
		iconParams.leftMargin = iconParams.rightMargin = (int) paddingSize;
		imageView.setLayoutParams(iconParams);
		
		imageView.setImageDrawable(this.icon);
		// The inner padding shrinks the drawn icon inside its square, and FIT_CENTER keeps its
		// aspect ratio.
		int padding = (int) resource.getDimension(R.dimen.garnetix_layout_value_8);
		imageView.setPadding(padding, padding, padding, padding);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.addView(imageView);
	}

	private void applyStyle() {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setBackgroundResource(R.drawable.garnetix_choose_login_bg_select);
		this.setClickable(true);
		this.setPadding(0, 0, 0, 0);
		this.setGravity(Gravity.CENTER_VERTICAL);
	}

	@Override
	public View getView() {
		return this;
	}

}
