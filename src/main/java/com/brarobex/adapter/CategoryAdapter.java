package com.brarobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarobex.R;
import com.brarobex.data.CateInfo;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private List<CateInfo> categories = new ArrayList<CateInfo>();
	private Context context;

	public CategoryAdapter(Context context) {
		this.context = context;
	}

	public void setCategories(List<CateInfo> categories) {
		// The caller's list is copied, so later changes to it do not reach the adapter; null
		// leaves it empty.
		this.categories.clear();
		if (categories != null)
			this.categories.addAll(categories);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflating with a null parent ignores the layout's root LayoutParams.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cate, null);
			viewHolder = new ViewHolder();
			viewHolder.rangeView = (TextView) convertView.findViewById(R.id.tv_range);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CateInfo cateInfo = categories.get(position);
		// A null entry in the list throws here, since it is not checked.
		viewHolder.rangeView.setText(cateInfo.getCategory_name());

		return convertView;
	}

	private class ViewHolder {
		TextView rangeView;
	}
}
