/*
 * Shows a full-screen, swipeable introduction of three pages and leads to the login screen from
 * the last one. onCreate binds the pager and creates contentList in init, fills it with three
 * SplashContent entries, then initPoster attaches PosterPagerAdapter, which folds its practically
 * endless page positions onto those entries by remainder. A touch listener pauses auto-scroll on
 * press and resumes it on move or release, and onStart stops it whenever the screen becomes
 * visible. The button on the third page stores a preference flag, opens LoginAty and finishes this
 * activity.
 */
package com.galsanex.xpj.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsanex.xpj.R;
import com.galsanex.xpj.tools.PreferencesUtils;
import com.galsanex.xpj.view.AutoScrollViewPager;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用引导界面
 */
public class AutoAty extends Activity {

 
	/**
	 * Kept so the button listener inside the adapter can reach this activity for the preference
	 * write and the Intent.
	 */
	private Context mContext;
	// 引导界面 页面滚动
	private AutoScrollViewPager mPosterPager;
	// 每张引导图片的停留时间：毫秒
	private int interval = 3 * 1000;

	/**
	 * Read by the adapter each time a page is created; instantiateItem divides by its size, so an
	 * empty list would throw ArithmeticException.
	 */
	private List<SplashContent> contentList;

	// 启动引导界面的文字内容
	class SplashContent {
		public Integer imageId;
		public String tip1;
		public String tip2;
		/**
		 * Index of the page among the three, matching its index in contentList; it decides whether
		 * the button shows and which indicator is activated.
		 */
		public int position;
	}
 
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 启动界面没有标题栏和状态栏的空间，全屏设置
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_auto);


		mContext = this;

		// Order matters: init creates contentList, initSplashContent fills it, and initPoster
		// attaches the adapter that reads it.
		init();

		initSplashContent();

		initPoster();
	}


	/**
	 * 初始化相关变量
	 */
	public void init() {
		// 引导界面 滚动页面
		mPosterPager = (AutoScrollViewPager) findViewById(R.id.poster_pager);

		contentList = new LinkedList<SplashContent>();
	}

	/**
	 * 设置显示在启动页的文字和图片
	 */
	private void initSplashContent() {
		SplashContent content = new SplashContent();
		content.imageId = R.drawable.splash_1;
		content.tip1 = "以片区构建商业版图";
		content.tip2 = "业务员、管理者、分销商按片区分配服务范围";
		content.position = 0;
		contentList.add(content);

		SplashContent content1 = new SplashContent();
		content1.imageId = R.drawable.splash_2;
		content1.tip1 = "订单实时、便捷";
		content1.tip2 = "业务员下单、分销商发货、各方报表统计";
		content1.position = 1;
		contentList.add(content1);

		SplashContent content2 = new SplashContent();
		content2.imageId = R.drawable.splash_3;
		content2.tip1 = "终端拜访可视化";
		content2.tip2 = "业务员签到、轨迹展示、签到统计";
		content2.position = 2;
		contentList.add(content2);
	}

	// 初始化引导页的滚动控件
	private void initPoster() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mPosterPager.setLayoutParams(params);
		
		mPosterPager.setAdapter(new PosterPagerAdapter());
		mPosterPager.setCycle(false); // 不需要重复放置图片
		// Starts deep inside the endless range so the user can also swipe backward; 3 * 500 = 1500
		// and 1500 % 3 = 0, so the first page shown is the first entry.
		mPosterPager.setCurrentItem(contentList.size() * 500);
		// 设置自动滚动时间
		mPosterPager.setInterval(interval);

		// 设置滑动到边界时的处理方式
		mPosterPager.setSlideBorderMode(1);

		mPosterPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Pressing pauses scrolling so the page does not move under the finger; both
					// moving and lifting restart it.
					mPosterPager.stopAutoScroll();
					break;
				case MotionEvent.ACTION_UP:
					mPosterPager.startAutoScroll();
					break;
				case MotionEvent.ACTION_MOVE:
					mPosterPager.startAutoScroll();
					break;

				}
				// Returning false leaves the event unconsumed, so the pager still performs the
				// swipe itself.
				return false;
			}
		});

	}


	class PosterPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The huge count lets positions keep growing in either direction; instantiateItem
			// folds each one back onto the three entries.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = getLayoutInflater().inflate(R.layout.splash_item_layout, null);

			ImageView head = (ImageView) view.findViewById(R.id.splash_head);
			TextView tip1 = (TextView) view.findViewById(R.id.splash_tip_1);
			TextView tip2 = (TextView) view.findViewById(R.id.splash_tip_2);
			TextView btn = (TextView) view.findViewById(R.id.splash_btn);
			LinearLayout contain = (LinearLayout) view.findViewById(R.id.splash_sign_contain);
			
			
			// For example, position 1502 gives 1502 % 3 = 2, the third entry, which is the page
			// with the button.
			SplashContent sContent = contentList.get(position % contentList.size());
			head.setImageResource(sContent.imageId);
			tip1.setText(sContent.tip1);
			tip2.setText(sContent.tip2);
			// Only the page with position 2 shows the button; the others keep its space but hide
			// it.
			if (sContent.position == 2) {
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 以后不再显示启动帮助界面，在配置中标识
						PreferencesUtils.putBoolean(mContext,
								"isHelpRunned", true);

						// finish() removes this screen from the back stack, so Back from the login
						// screen does not return here.
						Intent intent = new Intent(mContext, LoginAty.class);
						startActivity(intent);
						finish();
					}
				});

			} else {
				btn.setVisibility(View.INVISIBLE);
			}

			
			// Pages are reused out of order, so every indicator is reset and only the one at index
			// position is activated.
			int size = contain.getChildCount();
			for (int i=0; i<size; i++) {
				if (i == sContent.position) {
					contain.getChildAt(i).setActivated(true);
				}else {
					contain.getChildAt(i).setActivated(false);
				}
			}

			
			// The view was inflated without a parent, so it is added here and also returned as the
			// key that isViewFromObject compares against.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The cast requires the root of splash_item_layout to be a RelativeLayout; any other
			// root type would throw ClassCastException here.
			container.removeView((RelativeLayout) object);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible; in this class only the touch listener calls
		// startAutoScroll, so pages advance on their own only after the user has touched the
		// pager.
		mPosterPager.stopAutoScroll();
		mPosterPager.setStopScrollWhenTouch(false);
	}


}
