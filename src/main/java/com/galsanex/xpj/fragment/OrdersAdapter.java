/*
 * Feeds a list that mixes header rows and order rows, held as plain Objects and told apart by the
 * type field of HomeFgt.Comon: type 0 is a HomeFgt.Title and type 1 a HomeFgt.Order. Both types
 * use one inflated layout whose header and order sections are shown or hidden per row, with child
 * views cached in a ViewHoder stored as the view tag. setDataChange replaces the whole content and
 * refreshes the list. Sales and target numbers above 99999 are shown in units of ten thousand by
 * trunc and truncUnit, which prefix "万" to the unit.
 */
package com.galsanex.xpj.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsanex.xpj.R;

import java.util.ArrayList;

public class OrdersAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Every element must be a HomeFgt.Comon, since getItemViewType casts to it; getView then casts
     * type 0 items to Title and type 1 items to Order.
     */
    private ArrayList<Object>orderList ;
    private int TYPE = 0;
    
    public OrdersAdapter(Context context){
        mContext = context;
        orderList =new ArrayList<Object>();
    }
    
    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not seen until this is called again.
     */
    public void setDataChange(ArrayList<Object> lists){
        orderList.clear();
        orderList.addAll(lists);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an item when setDataChange
        // reorders or replaces the data.
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        HomeFgt.Comon comon =(HomeFgt.Comon) getItem(position);
         return  comon.type;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int currentType = getItemViewType(position);
        ViewHoder holder = null;
        // Both row types share one layout, so a recycled view of either type can be reused; the
        // visibility toggles below decide which section shows.
        if (convertView == null) {
            holder = new ViewHoder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.first_page_manager_list_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.first_page_manager_list_item_title);
            holder.target = (TextView) convertView.findViewById(R.id.first_page_manager_list_item_target);
            holder.achieve = (TextView) convertView.findViewById(R.id.first_page_manager_list_item_achieve);
            holder.achieveRate = (TextView) convertView.findViewById(R.id.first_page_manager_list_item_rate);
            holder.achieveProgress = (ProgressBar) convertView.findViewById(R.id.first_page_manager_list_item_progress);
            holder.orderLayout = (LinearLayout) convertView.findViewById(R.id.order_layout);
            holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.first_page_manager_head_region_info);
            holder.areaName = (TextView) convertView.findViewById(R.id.first_page_manager_head_region_info_region);
            holder.areaManager = (TextView) convertView.findViewById(R.id.first_page_manager_head_region_info_manager);
            holder.areaDate = (TextView) convertView.findViewById(R.id.first_page_manager_head_region_info_date);
            
            holder.orderLayout.setBackgroundResource(R.drawable.btn_white_gray_selector);

            convertView.setTag(holder);
        }else
            holder =(ViewHoder) convertView.getTag();
        // Types other than 0 or 1 fall through both branches, leaving a recycled view with
        // whatever it last showed.
        if (currentType == 0) {
            HomeFgt.Title mTitle = ((HomeFgt.Title) getItem(position));
            holder.orderLayout.setVisibility(View.GONE);
            holder.titleLayout.setVisibility(View.VISIBLE);
            
            holder.areaName.setText(mTitle.district_name);
            // The manager name is wrapped in square brackets, so "X" is displayed as "[X]".
            holder.areaManager.setText(String.format("[%s]", mTitle.manager_name));
            holder.areaDate.setText(mTitle.sale_date);
        }else if(currentType == 1){
            HomeFgt.Order order = ((HomeFgt.Order) getItem(position));
            holder.orderLayout.setVisibility(View.VISIBLE);
            holder.titleLayout.setVisibility(View.GONE);
            holder.title.setText(order.goods_name);
            
            // Example: sale_total "123456" with sale_spec "kg" gives trunc "12" plus truncUnit
            // "万kg", shown as "12万kg"; "500" shows as "500kg", and a null total shows the
            // placeholder.
            if(isNeedTrunc(order.sale_total)){
                holder.achieve.setText(trunc(order.sale_total)+truncUnit(order.sale_total,order.sale_spec));
            }else
                holder.achieve.setText(order.sale_total == null ? "暂无" : order.sale_total+order.sale_spec); // 当天累积销量正常显示
            
            // With no target or no sales, or either not a whole number, max and progress are both
            // 0, so the bar shows empty.
            if(TextUtils.isEmpty(order.target) || TextUtils.isEmpty(order.sale_total)){
                holder.achieveProgress.setMax(0);
                holder.achieveProgress.setProgress(0);
            }else{
                try{
                    // Max is set before progress, so the progress is measured against the new max;
                    // target "200" with sales "150" fills three quarters of the bar, and if only
                    // the sales parse fails both values are reset to 0.
                    holder.achieveProgress.setMax(Integer.valueOf(order.target.trim()));
                    holder.achieveProgress.setProgress(Integer.valueOf(order.sale_total.trim()));
                }catch(NumberFormatException e){
                    holder.achieveProgress.setMax(0);
                    holder.achieveProgress.setProgress(0);
                }
            }

            // Both texts default to the placeholder. The rate is shown only when the target is an
            // integer from 1 to 99999 and achieving_rate is non-null: target "500" with rate " 80%
            // " shows "500" plus the unit and "80%", target "0" keeps both placeholders, and
            // target "200000" shows "20万" plus the unit with the placeholder rate.
            String targetText = "暂无";
            String achieveRate = "暂无";
            if(isNeedTrunc(order.target)){
            	targetText = trunc(order.target)+truncUnit(order.target,order.sale_spec);
            }else{
                try{
                	if (order.target != null && Integer.parseInt(order.target.trim()) > 0) {
                		targetText = order.target.trim()+order.sale_spec;
                		if ( order.achieving_rate != null){
                			achieveRate = order.achieving_rate.trim();
                		}
                	}
                }catch(NumberFormatException e){
                	
                }
            }
            
            holder.target.setText(targetText);
            holder.achieveRate.setText(achieveRate);
        }
        return convertView;
    }
    
    /**
     * True only for integers above 99999, e.g. "100000". Null or unparsable text returns false.
     */
    private boolean isNeedTrunc(String goodsTarget){
    	boolean isNeed = false;
    	try{
	        if(goodsTarget != null && Integer.parseInt(goodsTarget.trim()) > 99999)
	        	isNeed = true;	
	    }catch (NumberFormatException e) {
	    	
	    }
    	return isNeed;
    }
    
    /**
     * Integer division drops the remainder, so "199999" becomes "19"; callers reach it only after
     * isNeedTrunc returned true, which guarantees a non-null, parseable value.
     */
    private String trunc(String goodsTarget){
    	String str = "0";
    	try{
	        str = Integer.toString((Integer.parseInt(goodsTarget.trim())/10000));	
	    }catch (NumberFormatException e) {
	    	
	    }
    	return str;
    }
    
    /**
     * Repeats the 99999 threshold so the "万" prefix appears only alongside a value trunc has
     * scaled; at or below it, or on unparsable text, the unit is returned unchanged.
     */
    private String truncUnit(String goodsTarget,String goodsUnit){
    	String str = goodsUnit;
    	try{
	        if(Integer.parseInt(goodsTarget.trim()) > 99999)
	        	str = "万"+goodsUnit;	
	    }catch (NumberFormatException e) {
	    	
	    }
    	return str;
    }

    /**
     * Holds the child views found once at inflation, so recycled rows skip repeated findViewById
     * lookups.
     */
    public class ViewHoder {
        public TextView title;
        public TextView target;
        public TextView achieve;
        public TextView achieveRate;
        public ProgressBar achieveProgress;
        public LinearLayout orderLayout;
        public RelativeLayout titleLayout;
        public TextView areaName;
        public TextView areaManager;
        public TextView areaDate;
    }
}
