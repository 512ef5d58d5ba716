/*
 * Bottom popup with three WheelViews filled from a JSON array that is parsed once. The constructor
 * parses the array, finds the wheel positions of the default ids, and fills the province wheel and
 * then, through showCities and showAreas, the lower two; only after that does it listen to wheel
 * changes. mCities and mAreas always hold the arrays shown on the city and district wheels. The
 * confirm click reads the three current items from them to build the joined name and the id
 * triple, and hands both to the listener before dismissing.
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
import com.galsanex.xpj.wheel.widget.OnWheelChangedListener;
import com.galsanex.xpj.wheel.widget.WheelView;
import com.galsanex.xpj.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Province, city and district picker on three linked wheels: a new province refills the cities,
 * a new city the districts. The regions and the ids the server uses come from assets/region.json.
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {

	public interface OnTimeSelectListener {
		/**
		 * @param result the names of province, city and district, as the app shows addresses
		 * @param id {provinceId, cityId, areaId}
		 */
		void onSelect(String result, String[] id);
	}

	private Context mContext;
	private View rootView;
	private Button mBtnConfirm;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private JSONArray mProvinces;
	private JSONArray mCities;
	private JSONArray mAreas;
	private String mDefaultAddr;
	private OnTimeSelectListener selectListener;

	/**
	 * @param defaultIds "provinceId,cityId,areaId" to preselect, or null; unknown ids select the
	 *            first entries and leave getDefaultAddr null.
	 */
	public TimePopupWindow(Context context, String defaultIds) {
		super(context);
		initView(context);
		mProvinces = readRegions(context);
		// findDefault walks mProvinces, so the parse has to come first.
		int[] index = findDefault(defaultIds);
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(mContext, names(mProvinces)));
		mViewProvince.setCurrentItem(index[0]);
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		// Passing the city and area positions lets the lower wheels open on the default; with
		// unknown ids both positions are 0.
		showCities(index[1], index[2]);
		// Added last, so the preselection above does not reset the lower wheels.
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mBtnConfirm.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void initView(Context context) {
		this.mContext = context;
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background lets outside touches dismiss the window.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.timepopwindow_anim_style);
		rootView = LayoutInflater.from(context).inflate(R.layout.date_popup_window, null);
		mViewProvince = (WheelView) rootView.findViewById(R.id.id_province);
		mViewCity = (WheelView) rootView.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) rootView.findViewById(R.id.id_district);
		mBtnConfirm = (Button) rootView.findViewById(R.id.btn_confirm);
		this.setContentView(rootView);
	}

	private static JSONArray readRegions(Context context) {
		try {
			InputStream in = context.getAssets().open("region.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// Each element is an object with id and name; a province holds a city array and a city
			// holds an area array, as findDefault and the show methods read them.
			return new JSONArray(out.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			// The file ships with the app, so this is a broken build.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Wheel positions of the default ids; the default address is set only when all three are
	 * found.
	 */
	private int[] findDefault(String defaultIds) {
		int[] index = new int[3];
		// An empty string splits to one element, so it also fails the length test and leaves all
		// positions at 0.
		String[] ids = defaultIds == null ? new String[0] : defaultIds.split(",");
		if (ids.length != 3) {
			return index;
		}
		JSONArray level = mProvinces;
		StringBuilder addr = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			index[i] = indexOf(level, ids[i]);
			if (index[i] < 0) {
				// A fresh all-zero array is returned, so a partial match never preselects a found
				// province with unrelated lower positions.
				return new int[3];
			}
			JSONObject region = level.optJSONObject(index[i]);
			addr.append(region.optString("name"));
			// Level 0 descends into city and level 1 into area; the value taken after level 2 is
			// not used.
			level = region.optJSONArray(i == 0 ? "city" : "area");
		}
		mDefaultAddr = addr.toString();
		return index;
	}

	private static int indexOf(JSONArray regions, String id) {
		for (int i = 0; i < regions.length(); i++) {
			if (regions.optJSONObject(i).optString("id").equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private static String[] names(JSONArray regions) {
		String[] names = new String[regions.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = regions.optJSONObject(i).optString("name");
		}
		return names;
	}

	private void showCities(int city, int area) {
		mCities = mProvinces.optJSONObject(mViewProvince.getCurrentItem()).optJSONArray("city");
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(mContext, names(mCities)));
		// setViewAdapter has kept the old position if it still fits; setCurrentItem then moves the
		// wheel, and once listeners are added a real city change also runs showAreas through
		// onChanged.
		mViewCity.setCurrentItem(city);
		// It is called directly because setCurrentItem stays silent when the city wheel is already
		// on that item, which would otherwise leave the previous province's districts.
		showAreas(area);
	}

	private void showAreas(int area) {
		// The same pattern one level down: mAreas must follow the city wheel, or the confirm click
		// reads a stale array.
		mAreas = mCities.optJSONObject(mViewCity.getCurrentItem()).optJSONArray("area");
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(mContext, names(mAreas)));
		mViewDistrict.setCurrentItem(area);
	}

	/**
	 * The text of the default ids given to the constructor, or null when they are unknown.
	 */
	public String getDefaultAddr() {
		return mDefaultAddr;
	}

	public void setOnSelectListener(OnTimeSelectListener listener) {
		this.selectListener = listener;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			// Back to the first city and district, since a city position from the previous
			// province has no meaning in the new list.
			showCities(0, 0);
		} else if (wheel == mViewCity) {
			showAreas(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Reports the selection before the window is dismissed.
			showSelectedResult();
			dismiss();
			break;

		default:
			break;
		}
	}

	private void showSelectedResult() {
		if (selectListener != null) {
			// The three current items index the arrays loaded last, which onChanged keeps in step
			// with the wheels.
			JSONObject province = mProvinces.optJSONObject(mViewProvince.getCurrentItem());
			JSONObject city = mCities.optJSONObject(mViewCity.getCurrentItem());
			JSONObject area = mAreas.optJSONObject(mViewDistrict.getCurrentItem());
			// Names are joined with no separator: A, B and C give ABC.
			selectListener.onSelect(province.optString("name") + city.optString("name") + area.optString("name"),
					new String[] { province.optString("id"), city.optString("id"), area.optString("id") });
		}
	}
}
