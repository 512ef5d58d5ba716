package com.galsanex.xpj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsanex.xpj.R;

/**
 * The report grid: cell i shows icons[i] above texts[i].
 */
public class MyGridAdapter extends BaseAdapter {

	private final Context mContext;
	private final String[] mTexts;
	private final int[] mIcons;

	public MyGridAdapter(Context context, String[] texts, int[] icons) {
		mContext = context;
		mTexts = texts;
		mIcons = icons;
	}

	@Override
	public int getCount() {
		return mTexts.length;
	}

	@Override
	public Object getItem(int position) {
		return mTexts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.grid_item_icon)).setImageResource(mIcons[position]);
		((TextView) convertView.findViewById(R.id.grid_item_text)).setText(mTexts[position]);
		return convertView;
	}
}
