/*
 * Lists NewGoodInfo items with title, amount and unit, category, address, publish time, a
 * need-or-offer badge and a cover image. The mode fixed at construction decides whether each row
 * shows a removal control. Clicks on that control go to an OnItemActionListener with the item's
 * fid and its position.
 */
package com.brarobex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brarobex.R;
import com.brarobex.data.NewGoodInfo;
import com.brarobex.util.ImageLoaderUtil;
import com.brarobex.util.Util;

import java.util.ArrayList;
import java.util.List;

public class NewGoodsAdapter extends BaseAdapter {

	private List<NewGoodInfo> goods = new ArrayList<NewGoodInfo>();
	private Context context;
	/**
	 * Fixed for the adapter's life: 2 or 3 shows the removal control, and 3 also relabels it; any
	 * other value leaves the control as the layout defines it.
	 */
	private int mode;
	private OnItemActionListener actionListener;
	public NewGoodsAdapter(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	/**
	 * Returns the live list, so a caller that changes it must call notifyDataSetChanged itself.
	 */
	public List<NewGoodInfo> getGoods() {
		return goods;
	}
	
	public void removeItem(int position) {
		// Positions at or past the end are ignored, with no redraw.
		if (goods.size() > position) {
			goods.remove(position);
			notifyDataSetChanged();
		}
	}
	
	public void setActionListener(OnItemActionListener actionListener) {
		this.actionListener = actionListener;
	}
	
	public void setGoods(ArrayList<NewGoodInfo> goods) {
		// Cleared and refilled rather than replaced, so the caller's list is never held; null
		// input leaves no rows.
		this.goods.clear();
		if (goods != null)
			this.goods.addAll(goods);
		notifyDataSetChanged();
	}

	public void addGoods(ArrayList<NewGoodInfo> goods) {
		if (goods != null) {
			this.goods.addAll(goods);
			notifyDataSetChanged();
		}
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
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.number = (TextView) convertView.findViewById(R.id.tv_number);
			viewHolder.category = (TextView) convertView.findViewById(R.id.tv_cate);
			viewHolder.place = (TextView) convertView.findViewById(R.id.tv_place);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.type = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.deleteView = (TextView) convertView.findViewById(R.id.tv_delete);
			viewHolder.picture = (ImageView) convertView.findViewById(R.id.iv_picture);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final NewGoodInfo goodInfo = goods.get(position);
		if (goodInfo != null) {
			viewHolder.title.setText(goodInfo.getTitle());
			// The number resource gets two arguments in order, the amount and then the unit.
			viewHolder.number.setText(String.format(context.getString(R.string.number), goodInfo.getAmount(),
					goodInfo.getUnit()));
			viewHolder.category.setText(String.format(context.getString(R.string.cate), goodInfo.getCategory_name()));
			viewHolder.place.setText(String.format(context.getString(R.string.place), goodInfo.getAddress()));
			// Publish time is in seconds and is turned into milliseconds. The 1000L makes the
			// product a long, so 1,500,000,000 seconds gives 1,500,000,000,000 ms instead of
			// overflowing int, whose maximum is 2,147,483,647.
			viewHolder.time.setText(Util.formatDateTime(goodInfo.getPubtime() * 1000L));
			// Set visible on every bind because a recycled row's badge state must not depend on
			// its earlier item.
			viewHolder.type.setVisibility(View.VISIBLE);
			// A ut of 1 gives the red need badge; any other value, 0 included, gives the offer
			// badge with green text on the radius_blue background.
			if (goodInfo.getUt() == 1) {
				viewHolder.type.setText(R.string.need);
				viewHolder.type.setTextColor(context.getResources().getColor(R.color.red_text_color));
				viewHolder.type.setBackgroundResource(R.drawable.radius_red);
			} else {
				viewHolder.type.setText(R.string.offer);
				viewHolder.type.setTextColor(context.getResources().getColor(R.color.color_green));
				viewHolder.type.setBackgroundResource(R.drawable.radius_blue);
			}
			// Mode 2 keeps the label from the layout and mode 3 replaces it. Because the mode
			// never changes, recycled rows never mix the two labels.
			if (mode == 2 || mode == 3) {
				if (mode == 3)
					viewHolder.deleteView.setText("取消收藏");
				viewHolder.deleteView.setVisibility(View.VISIBLE);
				viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both modes report through onCancelFavorite, passing the item's fid and
						// its row position.
						if (actionListener != null)
							actionListener.onCancelFavorite(goodInfo.getFid(), position);
					}
				});
			}
			// A null or empty cover skips loading, so no request is made for items without a
			// picture.
			if (!TextUtils.isEmpty(goodInfo.getCover())) {
				ImageLoader.getInstance().displayImage(goodInfo.getCover(), viewHolder.picture, ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
			}
		}
		return convertView;
	}

	public interface OnItemActionListener {
		public void onCancelFavorite(String fid, int position);
	}

	private class ViewHolder {
		TextView title;
		TextView number;
		TextView category;
		TextView place;
		TextView time;
		TextView type;
		TextView deleteView;
		ImageView picture;
	}
}
