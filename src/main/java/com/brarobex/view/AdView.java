package com.brarobex.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brarobex.R;

/**
 * First-run guide: a few plain pages, each a coloured background with a line of text. The guide is
 * finished by the button on the last page, or by swiping on past the last page.
 */
public class AdView extends FrameLayout {
	/**
	 * TEXTS and COLORS are read by the same position and getCount uses TEXTS, so COLORS needs at
	 * least as many entries.
	 */
	private static final String[] TEXTS = {"海量废料货源，随时查看", "发布货源，买家主动联系", "收藏关注，商机不再错过"};
	private static final int[] COLORS = {0xFF2E9E6B, 0xFF2F80C8, 0xFFE08A2E};

	public interface OnFinishListener {
		void onFinish();
	}

	private OnFinishListener onFinishListener;
	private ViewPager pager;
	/**
	 * Remembers the previous scroll state to spot a drag that ends straight in idle.
	 */
	private int lastState = ViewPager.SCROLL_STATE_IDLE;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return TEXTS.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Not attached here; addView below adds it once.
				View page = LayoutInflater.from(getContext()).inflate(R.layout.widget_guide_page, container, false);
				page.setBackgroundColor(COLORS[position]);
				((TextView) page.findViewById(R.id.guide_page_text)).setText(TEXTS[position]);
				View enter = page.findViewById(R.id.guide_enter_bt);
				if (position == TEXTS.length - 1) {
					enter.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
				} else {
					// Only the last page has the button, so its id finds that one.
					((ViewGroup) page).removeView(enter);
				}
				// The page added and returned must be the same view, as isViewFromObject compares
				// by identity.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages off screen are removed and built again when they come back.
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// A drag on the last page towards a next page moves nothing and goes straight back
				// to idle: the user swiped past the end.
				if (lastState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE
						&& pager.getCurrentItem() == TEXTS.length - 1) {
					finish();
				}
				// Updated after the check, so the check always sees the state before this one.
				lastState = state;
			}
		});
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}

	private void finish() {
		// Each button tap or swipe past the end calls the listener again.
		if (onFinishListener != null) {
			onFinishListener.onFinish();
		}
	}
}
