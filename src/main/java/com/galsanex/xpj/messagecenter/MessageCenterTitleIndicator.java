package com.galsanex.xpj.messagecenter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galsanex.xpj.R;

import java.util.List;

/**
 * The message center's tab strip: one equal-width tab per page, a tap turns the pager to that
 * tab's page, the selected tab is marked selected, and an underline follows the pager's scroll.
 */
public class MessageCenterTitleIndicator extends LinearLayout {

	private ViewPager mPager;
	private final Paint mLinePaint = new Paint();
	private final int mLineHeight;
	// Underline position in tabs: 0 under the first tab, 1.5 half way between the second and third.
	private float mLinePosition;

	public MessageCenterTitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mLinePaint.setColor(getResources().getColor(R.color.title_bar));
		mLineHeight = (int) (2 * getResources().getDisplayMetrics().density);
	}

	public void init(List<MessageCenterTabInfo> tabs, ViewPager pager) {
		mPager = pager;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < tabs.size(); i++) {
			View tab = tabs.get(i).getTab(inflater, this);
			tabs.get(i).setTabNamePadding(getContext());
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	/** Marks the tab and puts the underline under it at once. */
	public void setDefaultTab(int index) {
		setCurrentTab(index);
		mLinePosition = index;
		invalidate();
	}

	public void setCurrentTab(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
	}

	/**
	 * @param absoluteScrollX the pager's scroll across all pages, (width + page margin) per page
	 */
	public void onScroll(int absoluteScrollX) {
		int page = mPager.getWidth() + mPager.getPageMargin();
		if (page > 0) {
			mLinePosition = (float) absoluteScrollX / page;
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getChildCount() > 0) {
			float tabWidth = (float) getWidth() / getChildCount();
			float left = mLinePosition * tabWidth;
			canvas.drawRect(left, getHeight() - mLineHeight, left + tabWidth, getHeight(), mLinePaint);
		}
	}
}
