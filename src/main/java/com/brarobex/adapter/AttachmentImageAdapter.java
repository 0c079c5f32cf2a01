/*
 * Shows attachment images as square tiles with an optional trailing add tile. A null item draws
 * the add button. A real item loads its file path and shows a delete overlay, and clicks on that
 * overlay reach the inherited onClick with the position stored in the overlay's tag.
 */
package com.brarobex.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brarobex.R;
import com.brarobex.data.MemailFile;
import com.brarobex.util.ImageLoaderUtil;

public class AttachmentImageAdapter extends AttachmentAdapter {
	protected int maxCount;

	protected DisplayImageOptions displayOptions;

	public AttachmentImageAdapter(Context context,int groupId, int maxCount) {
		super(context, R.layout.ckp_attachment_square_image_item,groupId);
		displayOptions = ImageLoaderUtil.getCommonSimpleDisplayImageOptions();
		this.maxCount = maxCount;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void bindView(CommonViewHolder viewHolder, final MemailFile value,final int position) {

		ImageView iv = viewHolder.getView(R.id.image);

		// The slot after the last real item binds here, because getCount reserves it and
		// BaseListAdapter.getItem returns null for that position.
		if(value==null){
			
			// Cancels any image load still pending for a recycled view, so a photo from its
			// earlier item cannot land on the add tile.
			ImageLoader.getInstance().cancelDisplayTask(iv);
			
			iv.setScaleType(android.widget.ImageView.ScaleType.CENTER);
			iv.setImageResource(R.drawable.add_black);
			iv.setBackgroundResource(R.drawable.bg_attachment_media_add);
			
			viewHolder.getView(R.id.delete_fl).setVisibility(View.GONE);
		}else{

			iv.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);

			// View.setBackground exists only from API 16, so older devices use the deprecated
			// setter to clear the add-tile background.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				iv.setBackground(null);
			} else {
				iv.setBackgroundDrawable(null);
			}
			
			viewHolder.setImage(R.id.image, getItem(position).getFilepath(), displayOptions);
			
			viewHolder.getView(R.id.delete_fl).setVisibility(View.VISIBLE);
			// The position stored here is what AttachmentAdapter.onClick reads back to report
			// which item's delete was tapped.
			viewHolder.getView(R.id.delete_fl).setTag(position);
			viewHolder.getView(R.id.delete_fl).setOnClickListener(this);
		}
		
	}
	
	@Override
	public int getCount() {
		// Examples with maxCount 4: no items gives 1 (only the add tile), 2 items give 3 (the
		// items plus the add tile), and 4 or more give 4, with no add tile and any items past the
		// fourth hidden.
		int count=1;
		if (data != null) {
			if(data.size()>=maxCount){
				count=maxCount;
			}else{
				if(data.size()>0){
					count=data.size()+1;
				}
			}			
		}
		return count;
	}

}
