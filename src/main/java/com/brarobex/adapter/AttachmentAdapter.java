/*
 * Base for attachment grids of MemailFile items. Its bindView draws nothing, and it serves as the
 * click listener for row children whose tag holds the row position. Each click passes the group id
 * given at construction, that position and the clicked view to the one registered listener.
 */
package com.brarobex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.brarobex.data.MemailFile;

public abstract class AttachmentAdapter extends BaseListAdapter<MemailFile> implements View.OnClickListener {
	private int groupId;
	private OnItemClickListener listener;
	public AttachmentAdapter(Context context, int layoutId,int groupId) {
		super(context, layoutId);
		this.groupId=groupId;
	}
	
	
	@Override
	public void bindView(CommonViewHolder viewHolder, MemailFile value, int position) {
		
	}
	
	public void setListener(OnItemClickListener listener){
		this.listener=listener;
	}
	@Override
	public void onClick(View v) {
		if(!TextUtils.isEmpty(String.valueOf(v.getTag()))){
			// The tag is read back through its text form, so an Integer 3 and the string "3" both
			// give position 3.
			int position=Integer.valueOf(String.valueOf(v.getTag()));
			if(listener!=null){
				listener.onItemChildClick(groupId, position, v);
			}
		}
	}
	public interface OnItemClickListener{
		void onItemChildClick(int groupId,int position,View view);
	}
}
