package com.galsanex.xpj.slidingMenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu under the activity's content. attachToActivity moves the content view into this
 * frame, setMenu inflates the menu behind it, and showMenu slides the content to the right, leaving
 * the behind offset of it in sight. A tap on the shown content slides it back; with
 * TOUCHMODE_MARGIN a drag from the content's left margin opens the menu.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private static final int DURATION = 250;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final Paint mFadePaint = new Paint();
	private final int mTouchSlop;
	private final int mMarginWidth;
	private int mMode = LEFT;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mShadowWidth;
	private Drawable mShadow;
	private int mBehindOffset;
	private float mFadeDegree;
	private boolean mShowing;
	private boolean mTracking;
	private float mDownX;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		// The menu stays hidden while closed, so touches on the content never fall through to it.
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mFadePaint.setColor(Color.BLACK);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/**
	 * Replaces the activity's content view with this menu, which then holds that content.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		if (content.getBackground() == null) {
			// The content needs a background of its own to cover the menu.
			TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			content.setBackground(a.getDrawable(0));
			a.recycle();
		}
		mAbove.addView(content);
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, true);
	}

	public void showMenu() {
		mShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		mAbove.animate().translationX(openX()).setDuration(DURATION);
		invalidate();
	}

	private void showContent() {
		mShowing = false;
		mAbove.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!mShowing) {
					mBehind.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/** How far the content moves aside: the width less the behind offset. */
	private int openX() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The menu is as wide as the part of the screen the open content leaves free.
		mBehind.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed && mShowing) {
			// A menu opened before the first layout, or a new size, takes the open position at once.
			mAbove.animate().cancel();
			mAbove.setTranslationX(openX());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			float contentX = mAbove.getTranslationX();
			// Open: every touch on the content is ours. Closed: only a touch in its left margin.
			mTracking = mShowing ? mDownX >= contentX
					: mMode == LEFT && mTouchMode == TOUCHMODE_MARGIN && mDownX < mMarginWidth;
			return mShowing && mTracking;
		}
		if (mTracking && !mShowing && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return ev.getX() - mDownX > mTouchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTracking) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_UP:
			mTracking = false;
			if (mShowing) {
				showContent();
			} else if (ev.getX() - mDownX > mTouchSlop) {
				showMenu();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			break;
		}
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == mAbove) {
			float x = mAbove.getTranslationX();
			if (x > 0 && mFadeDegree > 0 && openX() > 0) {
				// The menu is darkest when just uncovered and clear once fully open.
				mFadePaint.setAlpha((int) (255 * mFadeDegree * (1 - Math.min(1f, x / openX()))));
				canvas.drawRect(0, 0, x, getHeight(), mFadePaint);
			}
			if (x > 0 && mShadow != null) {
				mShadow.setBounds((int) x - mShadowWidth, 0, (int) x, getHeight());
				mShadow.draw(canvas);
			}
		}
		return super.drawChild(canvas, child, drawingTime);
	}
}
