/*
 * Contract for a clickable item widget that shows text and an icon and is backed by an Android
 * View.
 */
package com.garnetix.ui.views.item;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface ItemView {
	
	void setText(CharSequence text);
	
	void setImageIcon(Drawable drawable);
	
	void refresh();

	void setOnClickListener(View.OnClickListener listener);

	View getView();
	
}
