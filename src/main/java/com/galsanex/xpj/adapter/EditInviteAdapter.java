/*
 * Shows an editable list of terminals, each row with name, shopkeeper, an optional phone line, a
 * joined address and a delete control. setDataChange replaces the list and empties the record of
 * removed items. Each delete moves that row's item from infoList into deleteInfoList, reports the
 * remaining count to the OnCountBack listener if one is set, and redraws. Callers read
 * getDeleteInfoList afterwards to learn which items the user removed since the last setDataChange.
 */
package com.galsanex.xpj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsanex.xpj.R;
import com.galsanex.xpj.bean.Address;
import com.galsanex.xpj.bean.TerminalInfo;

import java.util.ArrayList;

public class EditInviteAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<TerminalInfo> infoList;
	private ArrayList<TerminalInfo> deleteInfoList;

	public EditInviteAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		infoList = new ArrayList<TerminalInfo>();
		deleteInfoList = new ArrayList<TerminalInfo>();
	}

	/**
	 * Both lists are cleared first, so a fresh load starts with no pending deletions. addAll
	 * copies the references into infoList, so later adds or removes on the passed list do not
	 * reach the adapter.
	 */
	public void setDataChange(ArrayList<TerminalInfo> lists) {
		this.infoList.clear();
		this.deleteInfoList.clear();
		this.infoList.addAll(lists);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and their child views are cached in a ViewHolder kept as the
		// row's tag. Recycled rows reuse that holder, so each field shown below has to be set
		// again on every bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.invit_line_list_view_item, null);

			holder.item_delect_iv = (LinearLayout) convertView
					.findViewById(R.id.item_delect_iv);
			holder.shop_boss_phone_layout = (LinearLayout) convertView
					.findViewById(R.id.shop_boss_phone_layout);
			holder.shop_name_tv = (TextView) convertView
					.findViewById(R.id.shop_name_tv);
			holder.shop_boss_name_tv = (TextView) convertView
					.findViewById(R.id.shop_boss_name_tv);
			holder.shop_boss_phone = (TextView) convertView
					.findViewById(R.id.shop_boss_phone);
			holder.shop_address = (TextView) convertView
					.findViewById(R.id.shop_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TerminalInfo info = (TerminalInfo) getItem(position);
		holder.shop_name_tv
				.setText(info.terminal_name == null ? "" : info.terminal_name);
		holder.shop_boss_name_tv
				.setText(info.shopkeeper_name == null ? ""
						: info.shopkeeper_name);
		// When the mobile is null or empty, the whole phone line is hidden rather than shown
		// blank.
		if (!TextUtils.isEmpty(info.shopkeeper_mobile)) {
			holder.shop_boss_phone_layout.setVisibility(View.VISIBLE);
			holder.shop_boss_phone
					.setText(info.shopkeeper_mobile);
		}else{
			holder.shop_boss_phone_layout.setVisibility(View.GONE);
		}
		
		Address address = info.address;
		if(address != null){
			// Province, city, area and detail are joined with no separator, and null parts become
			// empty. For example, province "A", city null, area "C" and detail "D" give "ACD".
			holder.shop_address.setText(new StringBuilder()
			.append(address.province_name==null?"":address.province_name)
			.append(address.city_name==null?"":address.city_name)
			.append(address.area_name==null?"":address.area_name)
			.append(address.addr_detail==null?"":address.addr_detail)
			.toString());
		}

		// position is the one this row was bound with. After a removal, notifyDataSetChanged
		// rebinds every visible row, so each listener is replaced with its new position before the
		// next click can use it.
		holder.item_delect_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// remove(position) returns the removed item, which is kept in deleteInfoList. The
				// listener then gets the new size, so 3 rows and one delete report 2.
				deleteInfoList.add(infoList.remove(position));
				if(back != null){
					back.getCount(infoList.size());
				}
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public void setOnCountBack(OnCountBack back) {
		this.back = back;
	}

	/**
	 * Optional listener; while it is null, count changes are not reported.
	 */
	private OnCountBack back;

	public interface OnCountBack {
		void getCount(int count);
	}

	class ViewHolder {
		
		public LinearLayout shop_boss_phone_layout;
		public LinearLayout item_delect_iv;
		public TextView shop_name_tv;
		public TextView shop_boss_name_tv;
		public TextView shop_boss_phone;
		public TextView shop_address;
	}

	/**
	 * Returns the live list, not a copy, so the caller also sees later deletions and the clearing
	 * done by setDataChange.
	 */
	public ArrayList<TerminalInfo> getDeleteInfoList() {
		return deleteInfoList;
	}
}
