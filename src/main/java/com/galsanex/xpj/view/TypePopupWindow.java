/*
 * Shows a string list on one WheelView inside a full-width pop-up and reports the chosen item to
 * an OnSelectListener when the confirm button is pressed. Construction inflates the layout and
 * hides the two extra wheels, then copies the items, registers listeners and fills the wheel in
 * that order. onChanged keeps mCurrentName and index in step with the wheel, and onClick passes
 * both on before dismissing.
 */
package com.galsanex.xpj.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.galsanex.xpj.R;
import com.galsanex.xpj.wheel.widget.OnSelectListener;
import com.galsanex.xpj.wheel.widget.OnWheelChangedListener;
import com.galsanex.xpj.wheel.widget.WheelView;
import com.galsanex.xpj.wheel.widget.adapters.ArrayWheelAdapter;

public class TypePopupWindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {

	protected String mCurrentName;
	/**
	 * Selected position, read by initItems and setUpData and updated by onChanged; it must lie
	 * inside the data array, and empty data makes initItems throw even at index 0.
	 */
	private int index = 0;
	protected String[] mItems;
	private View rootView;
	private Button mBtnConfirm;
	private Context mContext;

	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private OnSelectListener selectListener;

	public TypePopupWindow(Context context, String[] data) {
		super(context);
		initView(context);
		initData(data);
	}

	private void initData(String[] data) {
		setUpListener();
		initItems(data);
		setUpData();
	}

	@SuppressWarnings("deprecation")
	private void initView(Context context) {
		this.mContext = context;
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// An empty drawable background lets the outside-touchable setting dismiss the window on
		// outside taps.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.timepopwindow_anim_style);
		rootView = LayoutInflater.from(context).inflate(R.layout.date_popup_window, null);
		mViewProvince = (WheelView) rootView.findViewById(R.id.id_province);
		mViewCity = (WheelView) rootView.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) rootView.findViewById(R.id.id_district);
		mBtnConfirm = (Button) rootView.findViewById(R.id.btn_confirm);
		// Only the first wheel shows items; the other two are hidden.
		mViewCity.setVisibility(View.GONE);
		mViewDistrict.setVisibility(View.GONE);
		this.setContentView(rootView);
	}

	public void setBtnConfirmText(String title) {
		mBtnConfirm.setText(title);
	}

	/**
	 * Setting index before initView and initData makes the wheel and mCurrentName start there;
	 * with selectedIndex 2 and {"A","B","C"} mCurrentName starts as "C".
	 */
	public TypePopupWindow(Context context, String[] data, int selectedIndex) {
		index = selectedIndex;
		initView(context);
		initData(data);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.selectListener = listener;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Takes the wheel's current item rather than newValue, so name and index always match what
		// the wheel shows.
		int current = mViewProvince.getCurrentItem();
		mCurrentName = mItems[current];
		index = current;
	}

	/**
	 * Copies the item list and takes the current item from the selected index.
	 */
	protected void initItems(String[] data) {
		mItems = new String[data.length];
		for (int i = 0; i < data.length; i++) {
			mItems[i] = data[i];
		}
		mCurrentName = mItems[index];
	}

	/**
	 * Registers the wheel change and confirm button listeners.
	 */
	private void setUpListener() {
		mViewProvince.addChangingListener(this);
		mBtnConfirm.setOnClickListener(this);
	}

	/**
	 * Fills the wheel with the items and selects the current index.
	 */
	private void setUpData() {
		// Must follow initItems, since the adapter reads mItems.
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mItems));
		mViewProvince.setCurrentItem(index);
		// Seven rows of the wheel are visible at once.
		mViewProvince.setVisibleItems(7);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Confirm reports the selection first, then closes the pop-up.
		case R.id.btn_confirm:
			showSelectedResult();
			dismiss();
			break;

		default:
			break;
		}

	}

	private void showSelectedResult() {
		if (selectListener != null) {
			selectListener.onSelect(mCurrentName, index);
		}
	}
}
