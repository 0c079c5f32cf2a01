package com.brarobex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * The library's zoomable image view, plus pull-to-dismiss: with it enabled, dragging the unzoomed
 * image downwards moves and shrinks it, and letting go far enough down presses back for the user
 * (the screen sets its result and calls startDismissAnimation). Closing
 * (startDismissAnimation) shrinks the image into the rect set by setDismissParams, in screen
 * coordinates, and then finishes the activity without a transition.
 */
public class SubsamplingScaleImageView extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView {
	/**
	 * Also the spring-back time after a pull that falls short.
	 */
	private static final int DISMISS_DURATION = 250;

	/**
	 * Null until setDismissParams is called; startDismissAnimation then shrinks into a point at
	 * the view's centre.
	 */
	private Rect dismissRect;
	private boolean pullDismissEnable;
	private ImageView.ScaleType pullDismissScaleType = ImageView.ScaleType.FIT_XY;
	/**
	 * Set once a move qualifies as a pull and cleared on up or cancel; while set, moves never
	 * reach the base class.
	 */
	private boolean pulling;
	private float downX;
	private float downY;
	private int touchSlop;

	public SubsamplingScaleImageView(Context context) {
		this(context, null);
	}

	public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The rect, in screen coordinates, the image shrinks into when the screen closes: the tapped
	 * thumbnail.
	 */
	public void setDismissParams(int left, int top, int right, int bottom) {
		dismissRect = new Rect(left, top, right, bottom);
	}

	/**
	 * Same as the four-argument form; the thumbnail's size is passed along by pages other than
	 * the one first opened, which shrink into the given rect all the same.
	 */
	public void setDismissParams(int left, int top, int right, int bottom, int clickHeight, int clickWidth) {
		setDismissParams(left, top, right, bottom);
	}

	public void setPullDismissEnable(boolean enable) {
		pullDismissEnable = enable;
	}

	/**
	 * How the thumbnail shows its image: FIT_XY stretches the image into the dismiss rect,
	 * CENTER_CROP covers it, other types fit inside it.
	 */
	public void setPullDismissScaleType(ImageView.ScaleType scaleType) {
		if (scaleType != null) {
			pullDismissScaleType = scaleType;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pullDismissEnable) {
			return super.onTouchEvent(event);
		}
		// Raw coordinates, since the view itself moves while it is pulled.
		float dx = event.getRawX() - downX;
		float dy = event.getRawY() - downY;
		// dx and dy are taken before the switch, so on ACTION_DOWN they measure from the previous
		// gesture's down point and go unused.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Only one finger, past the touch slop, more downward than sideways, and only with
				// the image unzoomed; any other gesture pans or zooms as usual.
				if (!pulling && event.getPointerCount() == 1 && dy > touchSlop && dy > Math.abs(dx)
						&& getScale() <= getMinScale()) {
					pulling = true;
					// Keeps the parent, such as a pager, from taking the rest of the gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (pulling) {
					// Shrinks with the pull but never below 0.3; an upward drag keeps 1. Example:
					// height 800, dy 200 gives 1 - 200/800 = 0.75; the floor is reached at dy 560.
					float scale = Math.max(0.3f, 1 - Math.max(dy, 0) / getHeight());
					setTranslationX(dx);
					setTranslationY(dy);
					setScaleX(scale);
					setScaleY(scale);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling) {
					pulling = false;
					// A cancel always springs back; only a lift more than a quarter of the height
					// down closes. Example: height 800 needs dy over 200.
					if (event.getActionMasked() == MotionEvent.ACTION_UP && dy > getHeight() / 4f
							&& getContext() instanceof Activity) {
						// Closes as the back key does, so the screen sets its result and calls
						// startDismissAnimation.
						((Activity) getContext()).onBackPressed();
					} else {
						animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(DISMISS_DURATION);
					}
					return true;
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Shrinks the image into the dismiss rect (a point at the view's centre when none is set) and
	 * then finishes the activity. A view not on screen finishes it at once.
	 */
	public void startDismissAnimation() {
		// Without a size or while hidden there is nothing to animate.
		if (getWidth() == 0 || getHeight() == 0 || !isShown()) {
			finishActivity();
			return;
		}
		View parent = (View) getParent();
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		// Where the view sits on screen without its own translation and scale.
		float originX = location[0] + getLeft();
		float originY = location[1] + getTop();
		Rect target = dismissRect;
		if (target == null) {
			target = new Rect((int) originX + getWidth() / 2, (int) originY + getHeight() / 2,
					(int) originX + getWidth() / 2, (int) originY + getHeight() / 2);
		}
		// The part of the view the image covers; the whole view until the image is ready.
		RectF image = new RectF(0, 0, getWidth(), getHeight());
		if (isReady()) {
			// At 90 or 270 degrees the source width and height swap on screen.
			boolean rotated = getAppliedOrientation() == ORIENTATION_90 || getAppliedOrientation() == ORIENTATION_270;
			float imageRight = sourceToViewCoord(rotated ? getSHeight() : getSWidth(), 0).x;
			float imageBottom = sourceToViewCoord(0, rotated ? getSWidth() : getSHeight()).y;
			float imageLeft = sourceToViewCoord(0, 0).x;
			float imageTop = sourceToViewCoord(0, 0).y;
			// Clipped to the view, so a larger image scales by its visible part only.
			image.set(Math.max(imageLeft, 0), Math.max(imageTop, 0), Math.min(imageRight, getWidth()),
					Math.min(imageBottom, getHeight()));
		}
		// An empty image part gives 0, shrinking to nothing. Example: 300x200 into 60x40 gives 0.2
		// and 0.2.
		float scaleX = image.width() > 0 ? target.width() / image.width() : 0;
		float scaleY = image.height() > 0 ? target.height() / image.height() : 0;
		if (pullDismissScaleType == ImageView.ScaleType.CENTER_CROP) {
			scaleX = scaleY = Math.max(scaleX, scaleY);
		} else if (pullDismissScaleType != ImageView.ScaleType.FIT_XY) {
			scaleX = scaleY = Math.min(scaleX, scaleY);
		}
		// The view scales about its centre; move the image's centre onto the rect's centre.
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// A view point p lands at c + (p - c) * s + t; solving origin + that = target centre for
		// t. Example: scale 1, image centred, origin 0, centre 160, target centre 40 gives -120.
		float translationX = target.exactCenterX() - originX - centerX - (image.centerX() - centerX) * scaleX;
		float translationY = target.exactCenterY() - originY - centerY - (image.centerY() - centerY) * scaleY;
		animate().scaleX(scaleX).scaleY(scaleY).translationX(translationX).translationY(translationY)
				.setDuration(DISMISS_DURATION).withEndAction(new Runnable() {
					@Override
					public void run() {
						finishActivity();
					}
				});
	}

	private void finishActivity() {
		if (getContext() instanceof Activity) {
			Activity activity = (Activity) getContext();
			activity.finish();
			// Called right after finish so the exit has no window animation.
			activity.overridePendingTransition(0, 0);
		}
	}
}
