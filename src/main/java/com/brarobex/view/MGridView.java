package com.brarobex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that is as tall as all its rows, for use inside a scrolling form.
 */
public class MGridView extends GridView {

	public MGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * In a ScrollView a plain GridView gets an unspecified height and shows about one row. The
	 * shift keeps the size clear of the mode bits.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size lets the grid measure every row instead of one screen.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
