/*
 * Generic list adapter that keeps its items in a list. For each row it creates or reuses a
 * CommonViewHolder built from the subclass's layout, then asks the subclass to fill it through
 * bindView. The methods that change the items call notifyDataSetChanged so the widget redraws.
 */
package com.brarobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	/**
	 * May be set to null by clear(); getCount treats null as empty, and addAll and addItem
	 * recreate the list.
	 */
	protected List<T> data = new ArrayList<T>();
	protected LayoutInflater inflater;

	protected Context context;
	protected final int layoutId;

	public BaseListAdapter(Context context, int layoutId) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.layoutId = layoutId;
	}

	public abstract void bindView(CommonViewHolder viewHolder, T value, int position);

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		if (data != null) {
			// A non-null list is kept by reference, so later changes the caller makes to it show
			// up here after the next notify.
			this.data = data;
		} else {
			if (this.data == null) {
				this.data = new ArrayList<T>();
			}
			// A null argument empties the current list in place instead of replacing it.
			this.data.clear();
		}

		notifyDataSetChanged();
	}
	
	public void clear(){
		data = null;
		notifyDataSetChanged();
	}

	public void addAll(List<T> list) {

		if (data == null) {
			data = new ArrayList<T>();
		}

		// A null list changes nothing and triggers no redraw.
		if (list != null) {
			data.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return (data == null ? 0 : data.size());
	}

	@Override
	public T getItem(int position) {
		T value = null;
		// Positions at or past the end give null instead of throwing, and subclasses rely on this
		// for extra slots such as an add tile.
		if (data != null && position < data.size())
			try {
				value = data.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}

		return value;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CommonViewHolder viewHolder = obtainViewHolder(position, convertView, parent);
		// The item passed to bindView may be null, so every bindView must cope with a null value.
		bindView(viewHolder, getItem(position), position);

		return viewHolder.getConvertView();
	}

	public void addItem(T t) {
		if (data == null) {
			data = new ArrayList<T>();
		}

		if (t != null) {
			data.add(t);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 删除指定item
	 * @param position
	 */
	public void removeItem(int position) {
		// The position must lie inside the list; only a null list is skipped.
		if (null != data) {
			data.remove(position);
			notifyDataSetChanged();
		}
	}

	private CommonViewHolder obtainViewHolder(int position, View convertView, ViewGroup parent) {

		return CommonViewHolder.create(context, convertView, parent, layoutId, position);
	}

}
