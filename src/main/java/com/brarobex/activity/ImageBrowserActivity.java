/*
 * Pages through a list of local image paths passed in the intent, with a dot indicator, an
 * "n/total" title, an optional delete action and tap or pull to dismiss. onCreate reads the
 * extras, builds the dots and hands the same path list to ImagePagerAdapter, which inflates one
 * page per path, using a plain ImageView for GIFs and a SubsamplingScaleImageView sized from the
 * image's dimensions for everything else. imagePaths is shared by reference between the activity
 * and the adapter, so a delete through the bottom DeleteDialog changes the pages directly. On
 * back, the remaining list is returned as the "data" result, and dismissWithAnimation tries the
 * current page's own exit animation before the normal finish.
 */
package com.brarobex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brarobex.R;
import com.brarobex.data.Size;
import com.brarobex.util.DensityUtils;
import com.brarobex.util.DialogAdapter;
import com.brarobex.util.Util;
import com.brarobex.view.FastClickListener;
import com.brarobex.view.HackyViewPager;
import com.brarobex.view.NavBar;
import com.brarobex.view.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowserActivity extends BaseActivity {
	private ViewPager pager;
	private Context context; // 上下文环境

	private ImagePagerAdapter adapter; // 适配器
	private ViewGroup pointsContainer; // 装小点点的容器
	

	/**
	 * Index 0 is the inactive dot and index 1 the active one.
	 */
	private int[] indicatorRes = new int[] { R.drawable.shape_index_gray,
			R.drawable.shape_index_white }; // 小点点资源图片



	private int extraType; 

	private int clickTop = 0; // view的顶部离屏幕顶部的距离
	private int clickLeft = 0; // view的左边离屏幕左边的距离
	private int clickWidth = 0; // view的宽度
	private int clickHeight = 0; // view的高度
	/**
	 * When true, a confirmed single tap on a page closes the browser.
	 */
	private boolean finishOnTap = true;
	/**
	 * Enables the pages' pull-to-dismiss and, in onPause, suppresses the window transition.
	 */
	private boolean pullDismiss = false;

	private ScaleType pullDismissScaleType; // 下拉关闭时使用的缩放类型
	private int currentIndex = 0; // 当前页码
	private NavBar navBar;
	private List<ImageView> indicatorViews = new ArrayList<>();
	/**
	 * Defaults to 272; a value of 273 makes the window fullscreen and hides the nav bar.
	 */
	private int imageBrowserModel = 272;
	private DeleteDialog dialog;

	/**
	 * Bottom action sheet, full width and content height; both of its buttons route to the
	 * activity's click listener, which tells delete from cancel by view id.
	 */
	class DeleteDialog extends DialogAdapter {
		private View.OnClickListener clickListener;

		public DeleteDialog(Context context, View.OnClickListener clickListener) {
			super(context);
			this.clickListener = clickListener;
		}

		@Override
		public int getDialogTheme() {
			return R.style.action_sheet;
		}

		@Override
		public int getWidth() {
			return LayoutParams.MATCH_PARENT;
		}

		@Override
		public int getHeight() {
			return LayoutParams.WRAP_CONTENT;
		}

		@Override
		public int getGravity() {
			return Gravity.BOTTOM;
		}

		@Override
		public int getWindowAnimations() {
			return R.style.action_sheet_animation;
		}

		@Override
		public View getContentView() {
			// The content view is inflated anew on each call.
			View view = LayoutInflater.from(ImageBrowserActivity.this).inflate(R.layout.dialog_delete_image, null);
			TextView deleteTextView = (TextView) view.findViewById(R.id.tv_delete);
			deleteTextView.setText("删除");
			deleteTextView.setOnClickListener(clickListener);

			TextView cancelTextView = (TextView) view.findViewById(R.id.tv_cancel);
			cancelTextView.setText("取消");
			cancelTextView.setOnClickListener(clickListener);
			return view;
		}
	}

	/**
	 * Positions outside the dot list leave every dot inactive, e.g. position 5 with 3 dots.
	 */
	private void updateIndicator(int position) {
		for (int index = 0; index < indicatorViews.size(); index++) {
			indicatorViews.get(index).setImageResource(position == index ? indicatorRes[1] : indicatorRes[0]);
		}
	}

	/**
	 * Filled from getStringArrayListExtra, so the ArrayList cast in onBackPressed holds; the
	 * adapter keeps this same instance.
	 */
	private List<String> imagePaths;

	/**
	 * Type 0 deletes the current image; any other value only closes the dialog. A call rejected by
	 * Util.isFastClick returns before the dialog is dismissed.
	 */
	private void deleteImage(int type) {
		if (Util.isFastClick()) {
			return;
		}

		if (type == 0 && imagePaths != null && imagePaths.size() > 0) {
			int currentItem = pager.getCurrentItem();
			// Removing from the shared list also removes the page from the adapter's data.
			imagePaths.remove(currentItem);
			if (imagePaths.size() == 0) {
				// Deleting the last image leaves the browser and returns an empty list.
				onBackPressed();
			} else {
				// Keeps the index in range: removing index 3 of 4 images leaves size 3, so 3 is
				// clamped to 2; removing index 1 of 4 keeps 1, which now shows the next image.
				if (currentItem >= imagePaths.size()) {
					currentItem = imagePaths.size() - 1;
				}
				adapter.setImages(imagePaths);
				adapter.notifyDataSetChanged();
				// A PagerAdapter by default reports its pages as unchanged, so
				// notifyDataSetChanged alone would keep the stale page; setting the adapter again
				// makes the pager rebuild its pages.
				pager.setAdapter(adapter);
				pager.setCurrentItem(currentItem);
				int size = imagePaths == null ? 0 : imagePaths.size();
				navBar.setTitle((currentItem + 1) + "/" + size);

				// Dots are rebuilt so their count matches the shortened list before the current
				// one is highlighted.
				buildIndicators();
				updateIndicator(currentItem);

			}

		}
		if (dialog != null) {
			dialog.dismissDialog();
		}
	}

	private FastClickListener clickListener = new FastClickListener() {
		@Override
		public void onFastClick(View view) {
			int id = view.getId();
			if (id == R.id.nav_left_bt) {
				onBackPressed();
			} else if (id == R.id.nav_right_bt) {
				// A new dialog is created on each tap and replaces the field that deleteImage
				// dismisses.
				dialog = new DeleteDialog(ImageBrowserActivity.this, clickListener);
				dialog.showDialog();
			} else if (id == R.id.tv_delete) {
				deleteImage(0);

			} else if (id == R.id.tv_cancel) {
				deleteImage(1);
			}
		}
	};

	// 创建点点集合
	private void buildIndicators() {
		// Clearing both the container and the list keeps them parallel, so dot i always belongs to
		// page i.
		pointsContainer.removeAllViews();
		indicatorViews.clear();
		if (imagePaths == null || imagePaths.size() == 0) {
			return;
		}

		for (int i = 0; i < imagePaths.size(); i++) {
			ImageView point = new ImageView(this);
			// The first dot starts active; callers then move the highlight with updateIndicator.
			if (indicatorViews.isEmpty()) {
				point.setImageResource(indicatorRes[1]);
			} else {
				point.setImageResource(indicatorRes[0]);
			}

			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.rightMargin = (int) getResources().getDimension(R.dimen.margin_6);
			indicatorViews.add(point);
			pointsContainer.addView(point, lp);
		}
	}

	/**
	 * 播放退出动画
	 */
	private boolean dismissWithAnimation() {
		// The current view is set in setPrimaryItem and is null until the pager has chosen a
		// primary page.
		View pageView = adapter.getCurrentView(); // 获取当前显示的view
		boolean animationStarted = false; // 是否已开始退出动画
		if (pageView != null) {
			View view = pageView.findViewById(R.id.iv_image); // 获取当前显示view中的ImageView
			if (view != null && view instanceof SubsamplingScaleImageView) { // 判断是否为SubsamplingScaleImageView
				// A scalable image turns off the window transition and plays its own exit
				// animation; returning true tells the caller not to finish here.
				overridePendingTransition(0, 0);
				((SubsamplingScaleImageView) view).startDismissAnimation(); // 播放退出动画
				animationStarted = true;
			} else {
				// Other pages only set a slide transition and return false, so the caller must
				// finish; with no current view no transition is set.
				overridePendingTransition(R.anim.push_left_in_quickly, R.anim.push_right_out_quickly);
			}
		}
		return animationStarted;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The result is always RESULT_OK with the current list, whether or not anything was
		// deleted.
		intent.putStringArrayListExtra("data", (ArrayList<String>) imagePaths);
		setResult(RESULT_OK, intent);
		if (!dismissWithAnimation()) {
			super.onBackPressed();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageBrowserModel = getIntent().getIntExtra("image_browser_model", 272);
		if (imageBrowserModel == 273) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(R.layout.ckp_home_content_image_browser);

		extraType = getIntent().getIntExtra("extra_type", -1);
		currentIndex = getIntent().getIntExtra("key_current_display_index", 0);
		clickTop = getIntent().getIntExtra("extra_click_image_top", 0);
		clickLeft = getIntent().getIntExtra("extra_click_image_left", 0);
		clickWidth = getIntent().getIntExtra("extra_click_image_width", 0);
		clickHeight = getIntent().getIntExtra("extra_click_image_height", 0);
		finishOnTap = getIntent().getBooleanExtra("extra_click_image_finish", true);
		pullDismiss = getIntent().getBooleanExtra("extra_click_image_pull_dismiss", false);
		// The scale type arrives as an enum ordinal, defaulting to FIT_XY, and must be a valid
		// index into ScaleType.values().
		pullDismissScaleType = ScaleType.values()[getIntent().getIntExtra("extra_click_image_scale_type",
				ScaleType.FIT_XY.ordinal())];

		context = this;
		imagePaths = getIntent().getStringArrayListExtra("key_all_model_files_info");
		navBar = (NavBar) findViewById(R.id.nav_bar);
		navBar.setOnClickListener(clickListener);
		int size = imagePaths == null ? 0 : imagePaths.size();
		// E.g. index 0 with 5 paths gives "1/5"; a missing list gives "1/0".
		navBar.setTitle((currentIndex + 1) + "/" + size);
		if (imageBrowserModel == 273) {
			navBar.setRightMode(NavBar.RightMode.DISABLED);
			navBar.setVisibility(View.GONE);
		}

		pager = ((HackyViewPager) findViewById(R.id.image_pager_id));
		pointsContainer = (ViewGroup) findViewById(R.id.ll_points);
	
		// Dots are built before the adapter so updateIndicator can highlight the starting index
		// right away.
		buildIndicators();
		updateIndicator(currentIndex);
		adapter = new ImagePagerAdapter();
		adapter.setImages(imagePaths);
		pager.setAdapter(adapter);
		pager.setCurrentItem(currentIndex);

		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Marks the selected dot active and every other dot inactive; the title uses the
				// adapter's count, which tracks deletions.
				for (int i = 0; i < indicatorViews.size(); i++) {
					indicatorViews.get(position).setImageResource(indicatorRes[1]);
					if (position != i) {
						indicatorViews.get(i).setImageResource(indicatorRes[0]);
					}
				}

				navBar.setTitle((position + 1) + "/" + adapter.getCount());
			}
		});
	}

	class ImagePagerAdapter extends PagerAdapter {

		/**
		 * One detector is shared by all pages; onSingleTapConfirmed fires only when the tap is not
		 * part of a double tap, so double-tap zoom does not close the browser.
		 */
		private GestureDetector gestureDetector = new GestureDetector(ImageBrowserActivity.this,
				new SimpleOnGestureListener() {
					public void onLongPress(MotionEvent e) {

					};

					public boolean onSingleTapConfirmed(android.view.MotionEvent e) {

						// When dismissWithAnimation reports a started animation, finish is not
						// called here.
						if (finishOnTap && !dismissWithAnimation()) {
							finish();
						}
						return false;
					};

				});

		private List<String> images;

		public void setImages(List<String> images) {
			// The reference is stored, not copied, so changes to imagePaths show up here.
			this.images = images;
		}

		/**
		 * maxScale is the larger of screen width and image width divided by the smaller: 1080
		 * against 540 or against 2160 both give 2.0. Images at least screen-high with a
		 * height-to-width ratio of 3 or more open at that scale anchored at the top-left with a
		 * center-crop minimum, e.g. 1000x4000 on a 1080x1920 screen opens at 1.08. Other images
		 * with positive dimensions fit inside the view; with zero dimensions no image is set.
		 */
		private void loadImage(String path, final SubsamplingScaleImageView iv, ImageSource region) {
			Size pictureSize = Util.getImageSize(path);
			int picRealWidth = pictureSize.getWidth();
			int picRealHeight = pictureSize.getHeight();
			region.dimensions(picRealWidth, picRealHeight);
			int screenWidth = DensityUtils.getScreenWidth(ImageBrowserActivity.this);
			int screenHeight = DensityUtils.getScreenHeight(ImageBrowserActivity.this);

			float maxScale = (float) Math.max(screenWidth, picRealWidth) / Math.min(screenWidth, picRealWidth);

			if (picRealHeight >= screenHeight) {
				float imageRatio = (float) picRealHeight / (float) picRealWidth;

				if (imageRatio >= 3.0) {
					iv.setImage(region, null, new ImageViewState(maxScale, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
					iv.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
					return;
				}

			}

			if (picRealWidth > 0 && picRealHeight > 0) {
				iv.setImage(region, ImageSource.resource(0));
				iv.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
			}

		}

		private void bindImage(boolean isGif, String path, final ImageView progressbar, final View fail, final View iv) {
			if (iv instanceof SubsamplingScaleImageView) {
				SubsamplingScaleImageView ssiv = ((SubsamplingScaleImageView) iv);
				// Strings starting with "content" are used as content URIs; anything else is
				// treated as a file path.
				if (path.startsWith("content")) {
					loadImage(path, ssiv, ImageSource.uri(path));

				} else {
					loadImage(path, ssiv, ImageSource.uri(Uri.fromFile(new File(path))));

				}
			} else if (iv instanceof ImageView) {
				ImageLoader.getInstance().displayImage(path.startsWith("content") ? path : "file://" + path, (ImageView) iv);
			}

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Out-of-range positions or a null list yield a null path, and surrounding whitespace
			// is trimmed.
			String path = images != null && position < images.size() ? images.get(position) : null; 
			path = path != null ? path.trim() : null;
			View convertView = View.inflate(ImageBrowserActivity.this, R.layout.item_image_browser, null);
			final ImageView progressView = (ImageView) convertView.findViewById(R.id.iv_progress);
			final View failView = convertView.findViewById(R.id.ll_fail);

			final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) convertView
					.findViewById(R.id.iv_image);
			final ImageView gifView = (ImageView) convertView.findViewById(R.id.iv_gif);
			// Any path containing ".gif" anywhere is shown as a GIF.
			final boolean isGif = path != null ? path.contains(".gif") : false;
			gifView.setVisibility(isGif ? View.VISIBLE : View.GONE);
			imageView.setVisibility(isGif ? View.GONE : View.VISIBLE);
			if (!isGif && pullDismiss) {
				// The page first opened shrinks back to the clicked thumbnail's rectangle; other
				// pages shrink toward a 2-pixel box at screen center, e.g. (539,959)-(541,961) on
				// a 1080x1920 display.
				if (currentIndex == position) {
					imageView.setDismissParams(clickLeft, clickTop, clickLeft + clickWidth, clickTop + clickHeight);
				} else {
					int width = ImageBrowserActivity.this.getWindowManager().getDefaultDisplay().getWidth();
					int height = ImageBrowserActivity.this.getWindowManager().getDefaultDisplay().getHeight();

					imageView.setDismissParams(width / 2 - 1, height / 2 - 1, width / 2 + 1, height / 2 + 1,
							clickHeight, clickWidth);

				}

				imageView.setPullDismissEnable(true);
				imageView.setPullDismissScaleType(pullDismissScaleType);
			}

			final View imageViewOrGifView = isGif ? gifView : imageView;

			if (!isGif) {
				imageView.setQuickScaleEnabled(true);
				imageView.setMaxScale(15);
				imageView.setZoomEnabled(true);
				imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
			}

			// Each page forwards its touches to the shared detector and returns its result.
			imageViewOrGifView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});

			// With a path, the fail view retries the same bind on click; an empty path shows the
			// upload placeholder instead.
			if (!TextUtils.isEmpty(path)) {
				final String finalPath = path;
				failView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bindImage(isGif, finalPath, progressView, failView, imageViewOrGifView);
					}
				});

				bindImage(isGif, path, progressView, failView, imageViewOrGifView);
			} else if (imageViewOrGifView instanceof SubsamplingScaleImageView) {
				((SubsamplingScaleImageView) imageViewOrGifView).setImage(ImageSource.resource(R.drawable.please_upload_picture));
				((SubsamplingScaleImageView) imageViewOrGifView).setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE); // 设置小图缩放方式适应

			}

			// The inflated page itself is the key returned to the pager, which isViewFromObject
			// matches by identity.
			container.addView(convertView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			return convertView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		private View currentView;

		public View getCurrentView() {
			return currentView;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// Records the page on screen so dismissWithAnimation can find its image view.
			currentView = (View) object;
		}
	}

	@Override
	public void onPause() {
		// In pull-dismiss mode no window transition runs when the activity pauses.
		if (pullDismiss) {
			overridePendingTransition(0, 0);
		}
		super.onPause();
	}

}
