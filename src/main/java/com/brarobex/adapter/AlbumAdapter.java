/*
 * Fills a list widget with album rows. Each row shows a YYPhotoAlbum's cover through xUtils image
 * binding, the album name, a check mark when the album is the current choice, and the album's
 * photo count placed into a string resource. Rows reuse their inflated views through a ViewHolder
 * kept in the view's tag.
 */
package com.brarobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarobex.R;
import com.brarobex.manager.YYPhotoAlbum;

import java.util.List;

import org.xutils.x;

public class AlbumAdapter extends BaseAdapter {

	private List<YYPhotoAlbum> albums;

	private  Context context;

	/**
	 * Holder of the row being bound. getView reassigns it from the row's tag on every call, so it
	 * carries nothing from one row to the next.
	 */
	private ViewHolder holder;

	public AlbumAdapter(List<YYPhotoAlbum> albums, Context context) {
		this.albums = albums;
		this.context = context;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_album_list_item, null);
			holder = new ViewHolder();
			holder.coverView = (ImageView) convertView.findViewById(R.id.album_listitem_image);
			holder.nameView = (TextView) convertView.findViewById(R.id.album_listitem_name);
			holder.checkView = (ImageView) convertView.findViewById(R.id.album_listitem_cur);
			holder.countView = (TextView) convertView.findViewById(R.id.album_listitem_size);
			convertView.setTag(holder);
		}

		// Runs for both new and recycled views; a new view got its tag just above, so the holder
		// is always the one built for this view.
		holder = (ViewHolder) convertView.getTag();

		// The value from getBitmap is handed to xUtils as the image source for the cover view.
		x.image().bind(holder.coverView, albums.get(position).getBitmap());
		holder.nameView.setText(albums.get(position).getName());
		// GONE rather than INVISIBLE, so rows that are not the current choice take no space for
		// the mark.
		holder.checkView.setVisibility(albums.get(position).isCurrentChoice() ? View.VISIBLE : View.GONE);
		// For an album of 12 photos, the count resource's placeholder receives the text "12".
		holder.countView.setText(String.format(context.getString(R.string.im_album_count), String.valueOf(albums.get(position).getPhotoList().size())));
		return convertView;
	}

	static class ViewHolder {
		ImageView coverView;
		TextView nameView;
		ImageView checkView;
		TextView countView;
	}
}
