/*
 * Shows terminals as a sorted list with letter headers, where tapping a row toggles that terminal
 * in a selection held by the adapter. Selection is matched by terminal_id, and the check icon is
 * redrawn from the selection on every bind, so marks follow terminals rather than recycled rows.
 * getSelectedTerminals hands the live selection to the owner. The district id and manager id are
 * only stored and returned here.
 */
package com.galsanex.xpj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsanex.xpj.R;
import com.galsanex.xpj.bean.Terminal;

import java.util.ArrayList;

public class VisitListSelectorAdapter extends ArrayAdapter
{
    private final static String TAG = "VisitListSelectorAdapter";
    private Context mContext = null;
    private String mDistrictID = null;
    private String mDistrictManagerUID = null;
    /**
     * Selected terminals in the order they were tapped. No terminal_id appears twice, because
     * addItem checks contain first.
     */
    private ArrayList<Terminal> mSelectedTerminals = new ArrayList<Terminal>();

    public VisitListSelectorAdapter(Context context, ArrayList<Terminal> terminals)
    {
        super(context, 0, terminals);
        mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final Terminal terminal = (Terminal) getItem(position);
        String previousFirstLetter = "";
        // Each terminal_name_sortkey must be non-null and non-empty. Position 0 always gets a
        // header, since "" differs from any initial.
        if (position > 0)
            previousFirstLetter = ((Terminal) getItem(position - 1)).terminal_name_sortkey.substring(0, 1);

        String currentFirstLetter = terminal.terminal_name_sortkey.substring(0, 1);

        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_terminals_visit_selector_item, parent, false);

        final ImageView check = (ImageView) convertView.findViewById(R.id.terminal_visit_select_item_indicator);

        convertView.setClickable(true);
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping toggles the terminal: if absent it is added, if present it is removed.
                // The icon is then set from the resulting state instead of being assumed.
                if (!contain(terminal))
                    addItem(terminal);

                else
                    removeItem(terminal);

                if (contain(terminal))
                    check.setImageResource(R.drawable.check_box_select);

                else
                    check.setImageResource(R.drawable.check_box_unselect);

            }
        });

        // A recycled row still carries the previous terminal's icon, so the icon is reset here on
        // every bind.
        if (contain(terminal))
            check.setImageResource(R.drawable.check_box_select);

        else
            check.setImageResource(R.drawable.check_box_unselect);

        RelativeLayout letterGroup = (RelativeLayout) convertView.findViewById(R.id.first_letter_group);
        // A header appears wherever the initial changes. For example, initials "c", "c", "d" give
        // headers at 0 and 2.
        if (!previousFirstLetter.equals(currentFirstLetter))
        {
            letterGroup.setVisibility(View.VISIBLE);
            TextView firstLetter = (TextView) convertView.findViewById(R.id.first_letter);
            firstLetter.setText(currentFirstLetter);
        }

        else
            letterGroup.setVisibility(View.GONE);

        TextView title = (TextView) convertView.findViewById(R.id.store_title);
        TextView shopkeeper = (TextView) convertView.findViewById(R.id.store_detail_info_group_list_1_client);
        TextView phone = (TextView) convertView.findViewById(R.id.store_detail_info_group_list_1_phone);
        ImageView phoneSign = (ImageView) convertView.findViewById(R.id.store_detail_info_group_list_1_phone_icon);
        TextView address = (TextView) convertView.findViewById(R.id.store_detail_info_group_list_2_position);

        title.setText(terminal.terminal_name);
        shopkeeper.setText(terminal.shopkeeper_name);

        // The phone text and its icon are shown or hidden together, and both are hidden when the
        // mobile is null or empty.
        if (!TextUtils.isEmpty(terminal.shopkeeper_mobile))
        {
            phoneSign.setVisibility(View.VISIBLE);
            phone.setVisibility(View.VISIBLE);
            phone.setText(terminal.shopkeeper_mobile);
        }

        else
        {
            phone.setVisibility(View.GONE);
            phoneSign.setVisibility(View.GONE);
        }

        String fullAddress = "";

        // terminal.address must be non-null here. Each null part is skipped, and the parts are
        // joined without separators.
        if (terminal.address.province_name != null)
            fullAddress += terminal.address.province_name;

        if (terminal.address.city_name != null)
            fullAddress += terminal.address.city_name;

        if (terminal.address.area_name != null)
            fullAddress += terminal.address.area_name;

        if (terminal.address.addr_detail != null)
            fullAddress += terminal.address.addr_detail;

        address.setText(fullAddress);

        return convertView;
    }

    /**
     * A linear scan comparing terminal_id values with equals, so every selected terminal needs a
     * non-null terminal_id. A null argument returns false.
     */
    private boolean contain(Terminal terminal)
    {
        boolean result = false;
        if (terminal != null)
            for (Terminal selected : mSelectedTerminals)
                if (selected.terminal_id.equals(terminal.terminal_id))
                {
                    result = true;
                    break;
                }

        return result;

    }

    private void addItem(Terminal terminal)
    {
        if (!contain(terminal))
            mSelectedTerminals.add(terminal);

    }

    private void removeItem(Terminal terminal)
    {
        // Runs only when a terminal with the same id is selected. ArrayList.remove then deletes
        // the first element equal to the given terminal.
        if (contain(terminal))
            mSelectedTerminals.remove(terminal);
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

    /**
     * Returns the live list, not a copy, so later taps change what the caller holds.
     */
    public ArrayList<Terminal> getSelectedTerminals()
    {
        return mSelectedTerminals;
    }

}
