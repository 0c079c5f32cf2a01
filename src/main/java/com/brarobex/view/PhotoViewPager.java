package com.brarobex.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The album preview's pager of zoomable photos; same touch handling as HackyViewPager.
 */
public class PhotoViewPager extends HackyViewPager {

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
