/*
 * Row holder for BaseListAdapter. It inflates a layout once and stores itself in the root view's
 * tag. It caches child views by id in a SparseArray, so a found child is looked up in the view
 * tree only once per row. setText and setImage fill children and return the holder for chained
 * calls.
 */
package com.brarobex.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommonViewHolder {
    private View convertView;
    /**
     * Records the position the row was first created for; a reused holder keeps that first value.
     */
    private int position;

	private final SparseArray<View> views;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId,int position) {
        this.position=position;
        this.views = new SparseArray<View>();
		// Inflating against the parent with attachToRoot false applies the parent's layout params
		// without adding the view, which the adapter returns itself.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
    }

    public static CommonViewHolder create(Context context, View convertView, ViewGroup parent, int layoutId,int position) {
    	
        if (convertView == null) {
            return new CommonViewHolder(context, parent, layoutId,position);
        }
        // Reuse depends on the tag set in the constructor, so a convertView not made here must not
        // be passed in.
        return (CommonViewHolder) convertView.getTag();
    }

	private TextView findTextView(int viewId) {
    	return getView(viewId);
    }

    private ImageView findImageView(int viewId) {
    	return getView(viewId);
    }

    public View getConvertView() {
    	return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // A child that is missing from the layout stays null and is searched for again on every
        // call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public CommonViewHolder setText(int viewId, CharSequence value) {
    	
    	TextView v = findTextView(viewId);
    	
    	// A null value clears the text instead of showing "null".
    	v.setText(value == null ? "" : value);
    	
        return this;
    }
    
    @Deprecated
    public CommonViewHolder setImage(int viewId, String uri, DisplayImageOptions options) {
    	
		ImageView iv = findImageView(viewId);

		if (uri != null && uri.startsWith("http")) {
			ImageLoader.getInstance().displayImage(uri,
					iv, options);

		} else {
			ImageLoader.getInstance().displayImage("file://" + uri,
					iv, options);
		}

		return this;
	}
}
