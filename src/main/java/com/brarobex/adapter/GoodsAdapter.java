/*
 * Shows GoodsInfo rows with start and end addresses, creation date and description, plus two
 * action texts. Their look depends on a mode passed in with the data. Clicks on the actions go to
 * an OnGoodsActionListener with the row's item and position. setGoods replaces the rows and sets
 * the mode, while addGoods appends and keeps the current mode.
 */
package com.brarobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarobex.R;
import com.brarobex.data.GoodsInfo;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends BaseAdapter {

	private List<GoodsInfo> goods = new ArrayList<GoodsInfo>();
	private Context context;
	/**
	 * 0 shows both actions and labels the resend text "刷新"; any other value hides the revert
	 * action and labels resend "再发一单".
	 */
	private int mode;
	private OnGoodsActionListener listener;
	
	public GoodsAdapter(Context context) {
		this.context = context;
	}
	
	public void removeItem(int position) {
		// Positions at or past the end are ignored, with no redraw.
		if (goods.size() > position) {
			goods.remove(position);
			notifyDataSetChanged();
		}
	}
	
	public void setListener(OnGoodsActionListener listener) {
		this.listener = listener;
	}
	
	public void addGoods(ArrayList<GoodsInfo> goods) {
		if (goods != null) {
			this.goods.addAll(goods);
			notifyDataSetChanged();
		}
	}
	
	public void setGoods(ArrayList<GoodsInfo> goods,int mode) {
		// The list is cleared and refilled rather than replaced, so the caller's list is never
		// held; null input leaves it empty.
		this.goods.clear();
		this.mode = mode;
		if (goods != null)
			this.goods.addAll(goods);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated with a null parent, so the parent's layout params are not applied to the
			// row.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_2, null);
			viewHolder = new ViewHolder();
			viewHolder.startText = (TextView) convertView.findViewById(R.id.start_place);
			viewHolder.arriveText = (TextView) convertView.findViewById(R.id.arrive_place);
			viewHolder.describeText = (TextView) convertView.findViewById(R.id.goods_describe);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
			viewHolder.resendView = (TextView) convertView.findViewById(R.id.resend);
			viewHolder.revertView = (TextView) convertView.findViewById(R.id.revert);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners below report this exact item and position even after the
		// view is recycled for another row.
		final GoodsInfo info = goods.get(position);
		// Mode is applied on every bind, since a recycled row may have been shaped for a different
		// mode earlier.
		if (mode == 0) {
			viewHolder.revertView.setVisibility(View.VISIBLE);
			viewHolder.resendView.setVisibility(View.VISIBLE);
			viewHolder.resendView.setText("刷新");
		} else {
			viewHolder.revertView.setVisibility(View.GONE);
			viewHolder.resendView.setVisibility(View.VISIBLE);
			viewHolder.resendView.setText("再发一单");
		}
		if (info != null) {
			viewHolder.startText.setText(info.getStartAddress());
			viewHolder.arriveText.setText(info.getEndAddress());
			viewHolder.timeText.setText(info.getCreateDate());
			// The description is shown after the "货物：" prefix.
			viewHolder.describeText.setText("货物："+info.getGoodsDescription());
			// A new listener is set on each bind, replacing the one left from the row's earlier
			// item.
			viewHolder.resendView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is checked at click time, so one registered after binding still
					// receives clicks.
					if (listener != null)
						listener.onResend(info, position);
				}
			});
			viewHolder.revertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onRevert(info, position);
				}
			});
		}
		return convertView;
	}

	public interface OnGoodsActionListener {
		public void onResend(GoodsInfo info, int position);
		public void onRevert(GoodsInfo info, int position);
	}
	
	private class ViewHolder {
		TextView startText;
		TextView arriveText;
		TextView describeText;
		TextView timeText;
		TextView resendView;
		TextView revertView;
	}
}
