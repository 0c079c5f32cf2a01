package com.brarobex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarobex.R;

/**
 * The app's title bar: a back button (nav_left_bt), a title, and on the right an icon button
 * (nav_right_bt, app:nav_right_icon) and a text button (nav_right_tv, app:nav_right_text), each
 * right one shown only when set. The bar does nothing on its own when clicked: a screen gives it
 * one listener with setOnClickListener and switches on those three ids.
 */
public class NavBar extends RelativeLayout {

	public enum RightMode {
		NORMAL, DISABLED
	}

	private View leftButton;
	private TextView titleView;
	private ImageView rightButton;
	private TextView rightText;

	public NavBar(Context context) {
		// With null attrs the title is empty and the back button shows.
		this(context, null);
	}

	public NavBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_nav_bar, this);
		// A background from XML wins; the default colour only fills in when none is set.
		if (getBackground() == null) {
			setBackgroundResource(R.color.widget_nav_bg);
		}
		leftButton = findViewById(R.id.nav_left_bt);
		titleView = (TextView) findViewById(R.id.nav_title);
		rightButton = (ImageView) findViewById(R.id.nav_right_bt);
		rightText = (TextView) findViewById(R.id.nav_right_tv);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavBar);
		titleView.setText(a.getString(R.styleable.NavBar_nav_title));
		// Defaults to true, so the back button shows unless turned off.
		if (!a.getBoolean(R.styleable.NavBar_nav_left_visible, true)) {
			leftButton.setVisibility(GONE);
		}
		Drawable icon = a.getDrawable(R.styleable.NavBar_nav_right_icon);
		// The icon button appears only when an icon is given.
		if (icon != null) {
			rightButton.setImageDrawable(icon);
			rightButton.setVisibility(VISIBLE);
		}
		String text = a.getString(R.styleable.NavBar_nav_right_text);
		// setRightText also sets visibility, so an empty text hides the button.
		if (text != null) {
			setRightText(text);
		}
		a.recycle();
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setRightText(CharSequence text) {
		rightText.setText(text);
		// Null or "" hides the text button.
		rightText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
	}

	/**
	 * DISABLED hides the right button and text and stops their clicks; NORMAL brings back those
	 * that are set.
	 */
	public void setRightMode(RightMode mode) {
		// Disabling alone would leave them visible, so visibility follows too.
		boolean enabled = mode != RightMode.DISABLED;
		rightButton.setEnabled(enabled);
		rightText.setEnabled(enabled);
		// Even in NORMAL an unset icon or empty text stays hidden.
		rightButton.setVisibility(enabled && rightButton.getDrawable() != null ? VISIBLE : GONE);
		rightText.setVisibility(enabled && !TextUtils.isEmpty(rightText.getText()) ? VISIBLE : GONE);
	}

	/**
	 * Hands the listener to the buttons, so it sees clicks with the ids nav_left_bt, nav_right_bt
	 * and nav_right_tv.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		// super is not called, so the bar's own background takes no clicks; null clears all three.
		leftButton.setOnClickListener(l);
		rightButton.setOnClickListener(l);
		rightText.setOnClickListener(l);
	}
}
