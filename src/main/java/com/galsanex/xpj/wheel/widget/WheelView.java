/*
 * Draws a centred column of adapter strings and turns vertical drags into item steps. The touch
 * handler adds the drag distance to mOffset and turns each half item of it into a setCurrentItem
 * call, which notifies the listeners; onDraw then shifts the text by what remains. On release
 * mOffset snaps to 0 with no animation. setViewAdapter and setVisibleItems change the size, so
 * both request a new layout.
 */
package com.galsanex.xpj.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: shows the visible items of its adapter around the current one, which sits
 * between two lines in the middle. Dragging moves one item per item height and tells the changing
 * listeners of each step; on release the wheel settles on the current item.
 */
public class WheelView extends View {

	private static final int ITEM_HEIGHT_DP = 40;
	private static final int TEXT_SIZE_SP = 18;

	private WheelAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = 5;
	private final int mItemHeight;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();
	// Pixels the items are dragged up past the current one, less than half an item either way.
	private float mOffset;
	private float mLastY;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// e.g. 40dp at density 2 gives rows of 80px.
		mItemHeight = (int) (ITEM_HEIGHT_DP * density);
		mTextPaint.setTextSize(TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(Color.LTGRAY);
		mLinePaint.setStrokeWidth(density);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	/**
	 * Shows the adapter's items; the current item is kept, or 0 when the new items are fewer.
	 */
	public void setViewAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// This reset to 0 does not go through setCurrentItem, so no listener hears of it.
		if (mCurrentItem >= getItemsCount()) {
			mCurrentItem = 0;
		}
		mOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Selects the item at index; an index outside the items is ignored. The listeners hear of a
	 * change only.
	 */
	public void setCurrentItem(int index) {
		// Listeners fire only from here, so an out-of-range or unchanged index notifies nobody.
		if (index < 0 || index >= getItemsCount() || index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = mAdapter == null ? 0 : mAdapter.getMaximumLength();
		// The width allows two spare characters around the longest item: 3 characters at a 36px
		// text size give 180px.
		int width = (int) ((maxLength + 2) * mTextPaint.getTextSize());
		// The height is one row per visible item, e.g. 7 rows of 80px make 560px, unless the spec
		// limits it.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(mVisibleItems * mItemHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
		canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
		// Moving the baseline by half of ascent plus descent centres each string on its row.
		float textShift = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;
		// One extra row is drawn above and below, e.g. 7 visible items draw i from -4 to 4, so
		// rows that come into view during a drag are painted.
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			// ArrayWheelAdapter gives null outside its items, so rows above the first and below
			// the last stay empty.
			String text = mAdapter == null ? null : mAdapter.getItem(mCurrentItem + i);
			if (text == null) {
				continue;
			}
			mTextPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, getWidth() / 2f, centerY + i * mItemHeight - mOffset + textShift, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag once it has started.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up makes the difference positive, so the offset counts pixels
			// dragged towards later items.
			mOffset += mLastY - event.getY();
			mLastY = event.getY();
			// Each half item dragged past the current one moves the selection by one.
			while (mOffset > mItemHeight / 2f && mCurrentItem < getItemsCount() - 1) {
				// e.g. with 80px rows, a 100px drag passes the 40px half, which leaves 20px and
				// one step forward.
				mOffset -= mItemHeight;
				setCurrentItem(mCurrentItem + 1);
			}
			while (mOffset < -mItemHeight / 2f && mCurrentItem > 0) {
				mOffset += mItemHeight;
				setCurrentItem(mCurrentItem - 1);
			}
			// At the first and last items the wheel moves no further than half an item.
			mOffset = Math.max(-mItemHeight / 2f, Math.min(mItemHeight / 2f, mOffset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mOffset = 0;
			invalidate();
			break;
		}
		// Always consuming the event keeps the MOVE and UP events of the gesture coming to this
		// view.
		return true;
	}
}
