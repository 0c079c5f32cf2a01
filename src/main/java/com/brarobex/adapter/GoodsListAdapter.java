/*
 * BaseListAdapter for GoodsInfo rows showing content text, a time description and a delete
 * control. Clicks on the delete control report the item and its position to an OnDeleteListener.
 */
package com.brarobex.adapter;

import android.content.Context;
import android.view.View;

import com.brarobex.R;
import com.brarobex.data.GoodsInfo;

public class GoodsListAdapter extends BaseListAdapter<GoodsInfo> {
	private OnDeleteListener listener;
	public GoodsListAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}
	
	public void setListener(OnDeleteListener listener) {
		this.listener = listener;
	}

	@Override
	public void bindView(CommonViewHolder viewHolder, final GoodsInfo info, final int position) {
		// Reads info directly, so rows here assume getItem never returns null, which holds while
		// getCount comes from BaseListAdapter.
		viewHolder.setText(R.id.content, info.getContent());
		viewHolder.setText(R.id.time, info.getDatetimeDesc());
		// Setting the listener on each bind makes a recycled row report its current item, not the
		// one it showed before.
		viewHolder.getView(R.id.delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onDelete(info, position);
			}
		});
	}
	
	public interface OnDeleteListener {
		public void onDelete(GoodsInfo info, int position);
	}
}
