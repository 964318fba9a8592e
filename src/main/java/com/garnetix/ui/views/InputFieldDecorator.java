/*
 * The constructor does all the wiring. It picks the icon pair from the EditText's tag, sizes both
 * icons and sets the unfocused one as the left drawable. It then installs a text watcher and a
 * focus listener that both apply one rule: clearButton is visible only while the field is focused
 * and non-empty. A "password" tag turns clearButton into a show/hide toggle; any other tag, or
 * none, makes it clear the text. flashStatusIcon applies the same visibility rule again once the
 * status icon hides.
 */
package com.garnetix.ui.views;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineController;

/**
 * 输入框装饰器，用于处理输入框失去/获得焦点的样式变化，
 * 以及若输入框为密码框，则处理显示/隐藏密码。
 * 一个ImageView在输入框获得焦点，并且有内容的时候显示，作用就是清除输入框内容（密码框则为显示/隐藏密码）。
 * 一个ImageView为状态图标，在信息验证时短暂显示，随后隐藏。
 */
public class InputFieldDecorator {

	// input field
	protected EditText editText;

	// clear filed, and show password Button
	protected ImageView clearButton;

	// verification process icon
	protected ImageView statusIcon;

	/**
	 * Both stay null for a missing or unrecognised tag, and the field then shows no left icon.
	 */
	protected Drawable normalIcon;
	protected Drawable focusedIcon;

	protected boolean passwordVisible = false;

	public InputFieldDecorator(EditText editText, ImageView clearBtn, ImageView statusIcon) {
		this.editText = editText;
		this.clearButton = clearBtn;
		this.statusIcon = statusIcon;

		// flag is as tag
		String tag = (String) editText.getTag();
		Resources r = editText.getResources();

		// choose field icons by tag
		if (tag != null) {
			// Tags are compared exactly and case-sensitively; "guest" and "username" use the same
			// drawable for both states.
			if (tag.equals("password")) {
				normalIcon = r.getDrawable(R.drawable.garnetix_icon_password_normal);
				focusedIcon = r.getDrawable(R.drawable.garnetix_icon_password_selected);
			} else if (tag.equals("username_old")) {
				normalIcon = r.getDrawable(R.drawable.garnetix_icon_username_normal);
				focusedIcon = r.getDrawable(R.drawable.garnetix_icon_username_selected);
			} else if (tag.equals("email")) {
				normalIcon = r.getDrawable(R.drawable.garnetix_icon_mail_normal);
				focusedIcon = r.getDrawable(R.drawable.garnetix_icon_mail_selected);
			} else if (tag.equals("guest")) {
				normalIcon = r.getDrawable(R.drawable.guest_icon_red);
				focusedIcon = r.getDrawable(R.drawable.guest_icon_red);
			}
			else if (tag.equals("username")) {
				normalIcon = r.getDrawable(R.drawable.garnetix_icon_s);
				focusedIcon = r.getDrawable(R.drawable.garnetix_icon_s);
			}
		}

		// The set icon size maybe large than original icon in resources/drawable
		int size = EngineController.getInstance().dpToPx(24);
		// setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws each drawable at its
		// current bounds, so both icons get a square of 24 dp converted by dpToPx.
		if (normalIcon != null){
			normalIcon.setBounds(0, 0, size, size);
		}
		if (focusedIcon != null){
			focusedIcon.setBounds(0, 0, size, size);
		}

		editText.setCompoundDrawables(normalIcon, null, null, null);

		// clear content,and set clear button state
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Needs both content and focus, so text set on an unfocused field keeps the button
				// hidden.
				clearButton.setVisibility(s.length() > 0 && editText.hasFocus() ? View.VISIBLE : View.GONE);
			}
		});

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus && editText.getText().length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}

				// Swaps the left icon between the focused and normal drawable on every focus
				// change.
				editText.setCompoundDrawables(hasFocus ? focusedIcon : normalIcon, null, null, null);
			}
		});
		
		if (tag != null && tag.equals("password")) {
			clearButton.setImageResource(R.drawable.hide_pass);
			passwordVisible = false;
			clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editText.post(new Runnable() {

						@Override
						public void run() {

							// passwordVisible holds the state before this click: true means the
							// text is shown, so this branch masks it again, and the flag flips
							// after either branch.
							if (passwordVisible) {
								clearButton.setImageResource(R.drawable.hide_pass);
								// setInputType replaces the whole input type, so the class and
								// variation bits are both given.
								editText.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							} else {
								clearButton.setImageResource(R.drawable.show_pass);
								editText.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							}

							passwordVisible = !passwordVisible;
						}
					});
				}
			});
		} else {
			clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editText.post(new Runnable() {

						@Override
						public void run() {
							// Emptying the text fires afterTextChanged, which hides the clear
							// button.
							editText.setText("");
						}
					});
				}
			});
		}
	}

	/**
	 * flash status icon
	 */
	public void flashStatusIcon() {
		// The clear button is hidden while the status icon shows; after 3000 ms the status icon
		// hides and the focus-and-content rule decides the clear button again.
		clearButton.setVisibility(View.GONE);
		statusIcon.setVisibility(View.VISIBLE);
		statusIcon.postDelayed(new Runnable() {

			@Override
			public void run() {
				statusIcon.setVisibility(View.GONE);
				if (editText.hasFocus() && editText.getText().length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		}, 3000);
	}

	/**
	 * mode is an InputType bit combination and replaces the current one entirely.
	 */
	public void setInputMode(int mode) {
		this.editText.setInputType(mode);
	}

	public String getInputText() {
		return this.editText.getText().toString();
	}
}
