/*
 * Lists terminal search results and lets the user pick one to replace an existing terminal in a
 * district. Each row shows the result's terminal details plus one of two things: a note naming the
 * district that already added it, or a clickable replace action. Clicking replace builds a request
 * from the account's enterprise id, client id and token, a fresh chain id, and the public
 * mDistrictID and mOldTerminalID fields. It records the chosen id in mNewTerminalID and sends the
 * request through RequestManager with mTerminalReplaceCallback. Those public fields must be set
 * before the user clicks, since the adapter reads them only at click time.
 */
package com.galsanex.xpj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galsanex.xpj.R;
import com.galsanex.xpj.bean.Address;
import com.galsanex.xpj.bean.Terminal;
import com.galsanex.xpj.bean.TerminalSearchByMobileResponse;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.tools.JsonObjectGenerator;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.URLGenerator;
import com.galsanex.xpj.tools.volley.RequestManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalVerifiedSearchAdapter extends ArrayAdapter
{
    private final static String TAG = "TerminalVerifiedSearchAdapter";
    private Context mContext = null;
    /**
     * Receives the result of the replace request, and is assigned by whoever owns the adapter.
     */
    public IUrlRequestCallBack mTerminalReplaceCallback = null;
    /**
     * Read when a replace click builds its request, not when the row is bound, so a change made
     * later still affects rows already on screen.
     */
    public String mDistrictID;
    public String mOldTerminalID;
    /**
     * Written with the picked terminal's id just before the request goes out, so the owner can
     * tell from here which result was chosen.
     */
    public String mNewTerminalID;

    public TerminalVerifiedSearchAdapter(Context context, ArrayList<TerminalSearchByMobileResponse.ResultItem> terminalResultItems)
    {
        super(context, 0, terminalResultItems);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final TerminalSearchByMobileResponse.ResultItem  terminalResultItem = (TerminalSearchByMobileResponse.ResultItem) getItem(position);

        // Inflates only when no recycled row is given. Since no holder is cached, the child views
        // are looked up again on every bind.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.add_terminal_match, parent, false);

        TextView shopName                   = (TextView) convertView.findViewById(R.id.shop_name);
        TextView shopkeeperName             = (TextView) convertView.findViewById(R.id.shop_boss_name_tv);
        TextView terminalAddress            = (TextView) convertView.findViewById(R.id.shop_address);
        TextView shopkeeperPhone            = (TextView) convertView.findViewById(R.id.shop_boss_phone);
        TextView shopAdd                    = (TextView) convertView.findViewById(R.id.shop_add);
        TextView shopUnadd                  = (TextView) convertView.findViewById(R.id.shop_unadd);

        final Terminal terminal             = terminalResultItem.terminal_info;
        Address address                     = null;

        // When terminal_info is null, address stays null. The texts are cleared then, so a recycled
        // row shows nothing of the result it showed before.
        if (terminal != null)
        {
            address                         = terminal.address;
            shopName.setText(terminal.terminal_name);
            shopkeeperName.setText(terminal.shopkeeper_name);
            shopkeeperPhone.setText(terminal.shopkeeper_mobile);
        }
        else
        {
            shopName.setText("");
            shopkeeperName.setText("");
            shopkeeperPhone.setText("");
        }

        // Missing parts are skipped; without an address the line is cleared.
        String addressText = "";
        if (address != null)
            for (String part : new String[] { address.province_name, address.city_name, address.area_name, address.addr_detail })
                if (part != null)
                    addressText += part;
        terminalAddress.setText(addressText);


        // The value "yes", in any letter case, marks a result already added to some district. Then
        // only the note is shown and the replace action is hidden.
        if (terminalResultItem.is_added.equalsIgnoreCase("yes"))
        {
            LogUtil.d(TAG, "is_Added: " + terminalResultItem.is_added);
            shopAdd.setVisibility(View.VISIBLE);
            shopUnadd.setVisibility(View.GONE);

            // The note names the district only when district info is present.
            if(terminalResultItem.district_info != null)
            {
                LogUtil.d(TAG, "district_name: " + terminalResultItem.district_info.district_name);
                shopAdd.setText("该终端已被【" + terminalResultItem.district_info.district_name + "】添加");
            }
        }

        else
        {
            shopAdd.setVisibility(View.GONE);
            shopUnadd.setVisibility(View.VISIBLE);
            shopUnadd.setText("替换为该终端");
            shopUnadd.setClickable(true);
            // A new listener is set on each bind, so it captures the terminal of the row as
            // currently bound.
            shopUnadd.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A result without terminal info has no terminal to replace with.
                    if (terminal == null)
                        return;
                    JSONObject jobj = null;
                    String manufacturerID = Account.getInstance().getEnterpriseId();
                    // One chain id is generated per click and passed to both the request body
                    // builder and the URL builder.
                    String chainId = ApiHelper.genChainId();
                    String clientID = Account.getInstance().getClientID();
                    String token = Account.getInstance().getToken();
                    JSONObject requestData = new JSONObject();
                    try
                    {
                        requestData.put("manufacturer_id", manufacturerID);
                        requestData.put("district_id", mDistrictID);
                        requestData.put("old_terminal_id", mOldTerminalID);
                        requestData.put("new_terminal_id", terminal.terminal_id);
                        mNewTerminalID = terminal.terminal_id;
                    }

                    catch (JSONException e)
                    {
                        // If putting a field fails, the stack trace is printed and the request is
                        // still sent with the fields already put.
                        e.printStackTrace();
                    }

                    jobj = JsonObjectGenerator.getReplaceTerminalJSONObject(mContext, clientID, token, chainId, requestData);
                    String url = URLGenerator.getReplaceTerminalURL(chainId, token, clientID);
                    // The response is delivered to mTerminalReplaceCallback; nothing else in this
                    // adapter handles it.
                    RequestManager.httpRequest(jobj, url, mTerminalReplaceCallback);
                }
            });

        }

        return convertView;
    }
}
