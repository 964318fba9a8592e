/*
 * Gives checkbox behaviour to any clickable root view plus an image. A click flips the state,
 * notifies the listener, then redraws the image. The image is also drawn once at construction.
 */
package com.garnetix.ui.views;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.garnetix.R;

public class ToggleCheckBox {
	
	protected CompoundButton.OnCheckedChangeListener listener;
	
	protected ImageView checkImage;
	
	protected boolean checked;
	
	/**
	 * The Boolean argument is unboxed into the primitive field.
	 */
	public ToggleCheckBox(View layRoot, ImageView imgCheck, Boolean checked) {
		this.checkImage = imgCheck;
		this.checked = checked;
		layRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ToggleCheckBox.this.checked = !ToggleCheckBox.this.checked;
				// The listener receives null in place of a CompoundButton and is called before the
				// image updates.
				listener.onCheckedChanged(null, ToggleCheckBox.this.checked);
				updateCheckImage();
				
			}
		});
		
		// Draws the initial state before any click.
		updateCheckImage();
		
	}
	
	protected void updateCheckImage() {
		// Drawable names are swapped relative to state: checked shows garnetix_checkbox_normal.
		checkImage.setImageResource(checked ? R.drawable.garnetix_checkbox_normal : R.drawable.garnetix_checkbox_checked);
	}
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.listener = listener;
	}

}
