/*
 * Extends ListView with a pull-down stretch: a GestureDetector's onScroll shifts the content by
 * half the drag distance when the list is at its top and the finger moves down. dispatchTouchEvent
 * passes every event to the detector first and stores in outBound whether it consumed the event,
 * which onScroll reads on the next event. After that it starts a 300 ms translate animation from
 * the visible rect's top offset, resets the scroll to zero and hands the event to the normal
 * ListView dispatch.
 */
package com.galsanex.xpj.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

public class BouncyListView extends ListView {
	/**
	 * True while the detector's onScroll is consuming events; a true value keeps firstOut fixed
	 * across events.
	 */
	private boolean outBound = false;
	private int firstOut, distance;
	private Context mContext;

	public BouncyListView(Context context) {
		super(context);
		mContext = context;
	}

	public BouncyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public BouncyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	GestureDetector mGestureDetector = new GestureDetector(mContext, new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			int firstPos = getFirstVisiblePosition();
			int lastPos = getLastVisiblePosition();
			int count = getCount();
			// When stretched but neither end of the list is visible, the offset is dropped instead
			// of extended.
			if (outBound && !(firstPos == 0) && !(lastPos == count - 1))
				scrollTo(0, 0);
			else {
				View firstChild = getChildAt(0);
				// The anchor Y is only taken before the stretch begins, so later moves measure
				// from that first point.
				if (!outBound) firstOut = (int) e2.getRawY();
				if (firstChild != null && (outBound || (firstPos == 0 && firstChild.getTop() == 0 && distanceY < 0))) {
					distance = firstOut - (int) e2.getRawY();
					// Half the drag moves the content: from firstOut 500 to raw Y 600, distance is
					// -100 and the list scrolls to -50, shifting it down 50 px.
					scrollTo(0, distance / 2);	
					return true;
				}
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	});

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (outBound) {
				outBound = false;
			}
		}
		if (!mGestureDetector.onTouchEvent(ev)) {
			outBound = false;
		} else {
			outBound = true;
		}
		Rect rect = new Rect();
		getLocalVisibleRect(rect);
		TranslateAnimation ta = new TranslateAnimation(0.0F, 0.0F, -rect.top, 0.0F);
		ta.setDuration(300L);
		startAnimation(ta);
		scrollTo(0, 0);
		return super.dispatchTouchEvent(ev);
	}
}
