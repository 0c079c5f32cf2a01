package com.brarobex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarobex.R;

/**
 * The "nothing here" view shown in place of an empty list: an icon and a line of text
 * (app:empty_text, or the default text).
 */
public class EmptyView extends LinearLayout {

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// Children go straight into this centred vertical layout.
		LayoutInflater.from(context).inflate(R.layout.widget_empty_view, this);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
		String text = a.getString(R.styleable.EmptyView_empty_text);
		// Without the attribute the layout's own text stays.
		if (text != null) {
			((TextView) findViewById(R.id.empty_view_text)).setText(text);
		}
		// The TypedArray must not be read after recycle.
		a.recycle();
	}
}
