/*
 * A ViewPager fills the whole layout. setViewUrls installs a new adapter over the url list. The
 * pager asks the adapter for each page, which is a new ImageView loaded through the shared
 * ImageLoader. Pages the pager drops are removed and built again when revisited.
 */
package com.brarobex.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brarobex.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Swipeable row of images, such as the pictures of a goods detail.
 */
public class BannerLayout extends FrameLayout {
	private ViewPager pager;

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Shows one page for each image url, replacing what was shown before.
	 */
	public void setViewUrls(final List<String> urls) {
		// A new adapter makes the pager rebuild its pages. The adapter reads the caller's list
		// directly, so that list should only change together with another setViewUrls call.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The object returned by instantiateItem is the page view itself, so identity is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The common options have no placeholder, so the page stays blank until the image
				// loads, and stays blank if loading fails. ImageLoader must already be
				// initialised.
				ImageLoader.getInstance().displayImage(urls.get(position), imageView,
						ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Called when a page leaves the pager's offscreen range; a later visit creates and
				// loads it again, normally from the cache.
				container.removeView((View) object);
			}
		});
	}
}
