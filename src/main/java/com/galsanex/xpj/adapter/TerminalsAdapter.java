/*
 * Shows a district's terminals as an alphabetised list with optional first-letter headers, and
 * links each row to the terminal's detail screen and to an order page. Header visibility comes
 * from comparing each item's sort key initial with the previous item's, so the list must already
 * be sorted by terminal_name_sortkey to get one header per letter. The owner sets the district id,
 * name, manager id, header flag and District through setters. Only the district id, the header
 * flag and the District are read inside getView.
 */
package com.galsanex.xpj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galsanex.xpj.R;
import com.galsanex.xpj.activities.CommonalityWebAty;
import com.galsanex.xpj.activities.TerminalDetailAty;
import com.galsanex.xpj.bean.District;
import com.galsanex.xpj.bean.TerminalOld;
import com.galsanex.xpj.tools.DialogUitl;
import com.galsanex.xpj.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TerminalsAdapter extends ArrayAdapter
{
    private final static String TAG = "TerminalsAdapter";
    private Context mContext = null;
    private String mDistrictID = null;
    private String mDistrictName = null;
    private String mDistrictManagerUID = null;
    /**
     * True by default; when false, every header is hidden.
     */
    private boolean mIsAlphaVisible = true;
    private District mDistrict = null;

    public TerminalsAdapter(Context context, ArrayList<TerminalOld> terminals)
    {
        super(context, 0, terminals);
        mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final TerminalOld terminal = (TerminalOld) getItem(position);
        String previousFirstLetter = "";

        // Each terminal_name_sortkey must be non-null with at least one character, or substring
        // throws. Position 0 keeps "" as its previous letter, so it always gets a header when
        // headers are on.
        if (position > 0)
            previousFirstLetter = ((TerminalOld) getItem(position - 1)).terminal_name_sortkey.substring(0, 1);

        String currentFirstLetter = terminal.terminal_name_sortkey.substring(0, 1);

        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.sales_district_management_list_item, parent, false);

        RelativeLayout letterGroup = (RelativeLayout) convertView.findViewById(R.id.sales_district_management_list_item_first_letter_group);

        if (mIsAlphaVisible)
        {
            // For example, sort keys "apple", "avocado" and "banana" at positions 0, 1 and 2 give
            // header "a" at 0 and header "b" at 2. Position 1 gets no header because its initial
            // matches the previous one.
            if (!previousFirstLetter.equals(currentFirstLetter))
            {
                letterGroup.setVisibility(View.VISIBLE);
                TextView firstLetter = (TextView)convertView.findViewById(R.id.sales_district_management_list_item_first_letter);
                firstLetter.setText(currentFirstLetter);
            }

            else
                letterGroup.setVisibility(View.GONE);
        }

        else
            letterGroup.setVisibility(View.GONE);

        ImageView view = (ImageView)convertView.findViewById(R.id.sales_district_management_list_item_store_title_indicator);

        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent it = new Intent(mContext, TerminalDetailAty.class);
                // Starting an activity from a Context that is not an Activity requires a new task
                // flag, and mContext may be any Context.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("terminal_id", terminal.terminal_id);
                it.putExtra("district_id", mDistrictID);
                mContext.startActivity(it);
            }
        });

        Button order = (Button)convertView.findViewById(R.id.sales_district_management_list_item_store_detail_order);

        order.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                HashMap<String, String> map=new HashMap<String, String>();
                // Ordering needs a District with at least one postman. With no District set, or
                // with postman_total below 1, the failure dialog shows instead. The analytics
                // event "Order" with value "Order4" is logged only on the allowed path.
                if (mDistrict != null && mDistrict.postman_total >= 1) {
                    map.put("Order", "Order4");
                    MobclickAgent.onEvent(mContext, "Order", map);
                    Intent intent = new Intent(mContext,
                            CommonalityWebAty.class);
                    intent.putExtra("event_type", "ADD_ORDER");
                    intent.putExtra("district_id", mDistrictID);
                    intent.putExtra("terminal_id", terminal.terminal_id);
                    mContext.startActivity(intent);
                } else {
                    DialogUitl.showPostmanFail(mContext);
                }


            }
        });
        TextView title = (TextView) convertView.findViewById(R.id.sales_district_management_list_item_store_title);
        TextView shopkeeper = (TextView) convertView.findViewById(R.id.sales_district_management_list_item_store_detail_info_group_list_1_client);
        TextView phone = (TextView) convertView.findViewById(R.id.sales_district_management_list_item_store_detail_info_group_list_1_phone);
        TextView address = (TextView) convertView.findViewById(R.id.sales_district_management_list_item_store_detail_info_group_list_2_position);

        title.setText(terminal.terminal_name);
        shopkeeper.setText(terminal.shopkeeper_name);
        LinearLayout phoneGroup = (LinearLayout)convertView.findViewById(R.id.group_list_1_phone_group);
        // INVISIBLE, unlike GONE, keeps the phone group's space, so rows with and without a phone
        // keep the same layout.
        if (!StringUtils.isEmpty(terminal.shopkeeper_mobile))
        {
            phoneGroup.setVisibility(View.VISIBLE);
            phone.setText(terminal.shopkeeper_mobile);
        }

        else
            phoneGroup.setVisibility(View.INVISIBLE);

        // The address parts come straight from the terminal and are joined without separators,
        // with null parts skipped. If all four are null, the line is empty.
        String fullAddress = "";
        if (terminal.province_name != null)
            fullAddress += terminal.province_name;

        if (terminal.city_name != null)
            fullAddress += terminal.city_name;

        if (terminal.area_name != null)
            fullAddress += terminal.area_name;

        if (terminal.addr_detail != null)
            fullAddress += terminal.addr_detail;

        address.setText(fullAddress);

        return convertView;
    }

    public String getDistrictID()
    {
        return mDistrictID;
    }

    public void setDistrictID(String d)
    {
        mDistrictID = d;
    }

    public String getDistrictManagerUID()
    {
        return mDistrictManagerUID;
    }

    public void setDistrictManagerUID(String id)
    {
        mDistrictManagerUID = id;
    }

    public String getDistrictName()
    {
        return mDistrictName;
    }

    public void setDistrictName(String dn)
    {
        mDistrictName = dn;
    }

    public boolean isAlphaVisible()
    {
        return mIsAlphaVisible;
    }

    public void setAlphaVisible(boolean v)
    {
        mIsAlphaVisible = v;
    }

    /**
     * This District is the one the order button checks. It stays null until set, and while it is
     * null ordering is refused.
     */
    public District getDistrict()
    {
        return mDistrict;
    }

    public void setDistrict(District mDistrict)
    {
        this.mDistrict = mDistrict;
    }

}
