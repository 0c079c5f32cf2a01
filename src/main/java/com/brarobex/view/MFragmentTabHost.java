package com.brarobex.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * MainActivity's fragment tabs; setup and addTab come from the support library's FragmentTabHost.
 */
public class MFragmentTabHost extends FragmentTabHost {

	/**
	 * For code use; setup must still run before any addTab.
	 */
	public MFragmentTabHost(Context context) {
		super(context);
	}

	public MFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
