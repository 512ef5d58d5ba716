/*
 * Binds MessageBeen rows to list item views. notifyData swaps in a fresh copy of the rows and asks
 * the list to redraw. getView reuses row views through a ViewHolder kept in each view's tag. It
 * then switches on the numeric template id twice: the first pass picks the icon, title and two
 * content lines from the bean's JSON content, and the second decides whether the row can be
 * entered and shows the arrow and deal marker. The expiry flag set in the first pass is read by
 * the second, so template cases 1, 18 and 20 must stay aligned in both switches.
 */
package com.galsanex.xpj.messagecenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galsanex.xpj.R;
import com.galsanex.xpj.messagecenter.db.MessageBeen;
import com.galsanex.xpj.tools.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 未处理与已处理列表共用的adapter
 */


public class MessageCenterListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The adapter's own list of rows. notifyData replaces its whole contents, so later changes to
     * the caller's list are not seen until the next notifyData call.
     */
    private ArrayList<MessageBeen> mDataList;
    private Context mContext;

    public MessageCenterListViewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mDataList = new ArrayList<>();
        mContext = context;
    }


    /**
     * 根据提供的数据 更新ListView
     * @param datalist
     */
    public void notifyData(List<MessageBeen> datalist) {
        // Clearing before addAll makes this a replacement, not an append. Calling it twice with
        // the same three items still leaves three rows. A null datalist makes addAll throw.
        mDataList.clear();
        mDataList.addAll(datalist);
        // Makes the ListView call getCount and getView again for the new contents.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across notifyData calls that
        // reorder or remove rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem returns the stored MessageBeen, so this cast always matches what notifyData put
        // in.
        MessageBeen bean = (MessageBeen) getItem(position);
        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and
        // every child lookup is done once and cached in a new holder. Recycled rows skip
        // findViewById by reading the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.message_center_listview_item, null);
            holder.item_head_image_iv = (ImageView) convertView.findViewById(R.id.item_head_image_iv);
            holder.item_title_tv = (TextView) convertView.findViewById(R.id.item_title_tv);
            holder.item_title_deal_tv = (TextView) convertView.findViewById(R.id.item_title_deal_tv);
            holder.item_time_tv = (TextView) convertView.findViewById(R.id.item_time_tv);
            holder.item_tilte_read_sign_iv = (ImageView) convertView.findViewById(R.id.item_tilte_read_sign_iv);
            holder.item_content_tv0 = (TextView) convertView.findViewById(R.id.item_content_tv0);
            holder.item_content_tv1 = (TextView) convertView.findViewById(R.id.item_content_tv1);
            holder.item_enter_sign_iv = (ImageView) convertView.findViewById(R.id.item_enter_sign_iv);
            // The tag is what the else branch reads back, so any view handed back as convertView
            // must have gone through this path.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //store the type of the Message
        int  template_id = Integer.valueOf(bean.getTemplate_id()).intValue();
        // parsed from the json content inside each known type
        MessageCenterBaseFragment.MessageContent content_mess = null;
        // Only cases 1, 18 and 20 can set this to true. The second switch reads it for exactly
        // those cases to block entering an expired row.
        boolean is_expire = false;
        // Each case sets the icon and title unconditionally, then fills both content lines only
        // after the JSON content parses. Gson returns null for a null or empty string, so the null
        // checks skip the text in that case.
        switch (template_id) {

            //厂区邀请
            case 1:
                holder.item_head_image_iv.setImageResource(R.drawable.ic_message_center_manufacture);
                holder.item_title_tv.setText("邀请通知");
                content_mess = new Gson().fromJson(bean.getContent(), MessageCenterBaseFragment.MessageContent.class);
                if (content_mess != null) {
                    //只有当服务端传过来为1的时候，标记为已过期
                    if (!TextUtils.isEmpty(bean.getIs_expire())) {
                        // An is_expire of "1" gives true and "0" gives false. An empty string
                        // keeps the default false, so a missing flag counts as not expired.
                        is_expire = Integer.valueOf(bean.getIs_expire()) == 1;
                    }
                    if (is_expire) {
                        // Expired invitations replace the company line, while the second line
                        // still shows inviter and area.
                        holder.item_content_tv0.setText("已过期");
                    } else {
                        holder.item_content_tv0.setText(String.format("企业:%s", content_mess.manufacturer_name));
                    }
                    holder.item_content_tv1.setText(String.format("%1s邀请你管理%2s", content_mess.inviter, content_mess.area));
                }
                break;

            //合作申请反馈
            case 2:
                holder.item_head_image_iv.setImageResource(R.drawable.ic_message_center_invite);
                holder.item_title_tv.setText("邀请通知");
                content_mess = new Gson().fromJson(bean.getContent(), MessageCenterBaseFragment.MessageContent.class);
                if (content_mess != null) {
                    // Only a check_result of exactly "agree" counts as accepted. Any other value
                    // takes the failure and refusal wording.
                    boolean state = content_mess.check_result.equals("agree");
                    holder.item_content_tv0.setText(state ? "申请成功" : "申请失败");
                    holder.item_content_tv1.setText(String.format("%1s%2s了您的合作申请", content_mess.invited, state ? "同意" : "拒绝"));
                }
                break;

            //合作请求
            case 6:
                holder.item_head_image_iv.setImageResource(R.drawable.ic_message_center_operation);
                holder.item_title_tv.setText("合作通知");
                content_mess = new Gson().fromJson(bean.getContent(), MessageCenterBaseFragment.MessageContent.class);
                if (content_mess != null) {
                    boolean state = content_mess.check_result.equals("agree");
                    holder.item_content_tv0.setText(state ? "合作成功" : "合作失败");
                    holder.item_content_tv1.setText(String.format("%1s%2s了您的合作邀请", content_mess.postman_name, state ? "同意" : "拒绝"));
                }
                break;

            //解除合作关系
            case 8:
                holder.item_head_image_iv.setImageResource(R.drawable.ic_message_center_operation);
                holder.item_title_tv.setText("合作关系变更通知");
                content_mess = new Gson().fromJson(bean.getContent(), MessageCenterBaseFragment.MessageContent.class);
                if (content_mess != null) {
                    // The first line holds just the user name, and the second holds fixed wording,
                    // so only postman_name comes from the content.
                    holder.item_content_tv0.setText(String.format("%s", content_mess.postman_name));
                    holder.item_content_tv1.setText("放弃了与贵司的合作");
                }
                break;

            // 放弃片区管理
            case 3:
                holder.item_head_image_iv.setImageResource(R.drawable.ic_message_center_invite);
                holder.item_title_tv.setText("片区变更通知");
                content_mess = new Gson().fromJson(bean.getContent(), MessageCenterBaseFragment.MessageContent.class);
                if (content_mess != null) {
                    holder.item_content_tv0.setText(String.format("%s", content_mess.give_up_user));
                    holder.item_content_tv1.setText(String.format("放弃了%s的管理", content_mess.area));
                }
                break;

            //取消片区管理权限
            case 4:
                holder.item_head_image_iv.setImageResource(R.drawable.ic_message_center_manufacture);
                holder.item_title_tv.setText("片区变更通知");
                content_mess = new Gson().fromJson(bean.getContent(), MessageCenterBaseFragment.MessageContent.class);
                if (content_mess != null) {
                    holder.item_content_tv0.setText(String.format("%s", content_mess.cancel_by_user));
                    holder.item_content_tv1.setText(String.format("取消了你%s的管理权限", content_mess.area));
                }
                break;

            //订单取消通知
            case 17:
                holder.item_head_image_iv.setImageResource(R.drawable.ic_message_center_order);
                holder.item_title_tv.setText("订单变更通知");
                content_mess = new Gson().fromJson(bean.getContent(), MessageCenterBaseFragment.MessageContent.class);
                if (content_mess != null) {
                    holder.item_content_tv0.setText(String.format("%s取消了订单", content_mess.modify_user_name));
                    holder.item_content_tv1.setText(String.format("备注:%s", content_mess.remark));
                }
                break;

            //订单修改通知
            case 16:
                holder.item_head_image_iv.setImageResource(R.drawable.ic_message_center_order);
                holder.item_title_tv.setText("订单变更通知");
                content_mess = new Gson().fromJson(bean.getContent(), MessageCenterBaseFragment.MessageContent.class);
                if (content_mess != null) {
                    holder.item_content_tv0.setText(String.format("%s修改了订单", content_mess.modify_user_name));
                    holder.item_content_tv1.setText(String.format("备注:%s", content_mess.remark));
                }
                break;

            // 修改订单反馈
            case 15:
                holder.item_head_image_iv.setImageResource(R.drawable.ic_message_center_order);
                holder.item_title_tv.setText("订单变更通知");
                content_mess = new Gson().fromJson(bean.getContent(), MessageCenterBaseFragment.MessageContent.class);
                if (content_mess != null) {
                    // Same agree test as the other feedback cases. It decides both the status line
                    // and the agreed or refused verb in the sentence.
                    boolean state = content_mess.check_result.equals("agree");
                    holder.item_content_tv0.setText(state ? "申请成功" : "申请失败");
                    holder.item_content_tv1.setText(String.format("%1s已%2s您的订单变更", content_mess.check_user_name, state ? "同意" : "拒绝"));
                }
                break;

            //端点删除授权,端点删除过期;
            case 18:
                holder.item_head_image_iv.setImageResource(R.drawable.ic_message_center_delete);
                holder.item_title_tv.setText("终端删除审核");
                content_mess = new Gson().fromJson(bean.getContent(), MessageCenterBaseFragment.MessageContent.class);
                if (content_mess != null) {
                    //只有当服务端传过来为1的时候，标记为已过期
                    if (!TextUtils.isEmpty(bean.getIs_expire())) {
                        is_expire = Integer.valueOf(bean.getIs_expire()) == 1;
                    }

                    // When expired, the status moves to the first line and the applicant sentence
                    // moves down. Otherwise the applicant sentence is first and the second line
                    // asks for review.
                    if (is_expire) {
                        holder.item_content_tv0.setText("已过期");
                        holder.item_content_tv1.setText(String.format("%s删除了一个终端", content_mess.applicant_user_name));
                    } else {
                        holder.item_content_tv0.setText(String.format("%s删除了一个终端", content_mess.applicant_user_name));
                        holder.item_content_tv1.setText("需要您确认审核");
                    }
                }
                break;

            //端点删除反馈
            case 19:
                holder.item_head_image_iv.setImageResource(R.drawable.ic_message_center_delete);
                holder.item_title_tv.setText("终端删除审核通知");
                content_mess = new Gson().fromJson(bean.getContent(), MessageCenterBaseFragment.MessageContent.class);
                if (content_mess != null) {
                    boolean state = content_mess.check_result.equals("agree");
                    holder.item_content_tv0.setText(state ? "已同意" : "已拒绝");
                    holder.item_content_tv1.setText(String.format("%s", content_mess.terminal_name));
                }
                break;

            //重置端点定位
            case 20:
                holder.item_head_image_iv.setImageResource(R.drawable.ic_message_center_location);
                holder.item_title_tv.setText("重置定位");
                content_mess = new Gson().fromJson(bean.getContent(), MessageCenterBaseFragment.MessageContent.class);
                if (content_mess != null) {
                    //只有当服务端传过来为1的时候，标记为已过期
                    if (!TextUtils.isEmpty(bean.getIs_expire())) {
                        is_expire = Integer.valueOf(bean.getIs_expire()) == 1;
                    }

                    // Same expiry layout as case 18: the status goes on top and the applicant
                    // sentence below when expired.
                    if (is_expire) {
                        holder.item_content_tv0.setText("已过期");
                        holder.item_content_tv1.setText(String.format("%s更改了一个终端的定位", content_mess.applicant_user_name));
                    } else {
                        holder.item_content_tv0.setText(String.format("%s更改了一个终端的定位", content_mess.applicant_user_name));
                        holder.item_content_tv1.setText("需要您确认审核");
                    }
                }
                break;

            //重置定位通知
            case 21:
                holder.item_head_image_iv.setImageResource(R.drawable.ic_message_center_location);
                holder.item_title_tv.setText("重置定位通知");
                content_mess = new Gson().fromJson(bean.getContent(), MessageCenterBaseFragment.MessageContent.class);
                if (content_mess != null) {
                    boolean state = content_mess.check_result.equals("agree");
                    holder.item_content_tv0.setText(state ? "已同意" : "已拒绝");
                    holder.item_content_tv1.setText(String.format("%s", content_mess.terminal_name));
                }
                break;

            default:
                break;
        }

        // The deal marker is reset to hidden for every row. A recycled view that last showed a 1,
        // 18 or 20 row would otherwise keep its marker on rows whose cases never set it.
        holder.item_title_deal_tv.setVisibility(View.GONE);
        // The unread sign shows only when is_read parses to 0. Any other number hides it.
        holder.item_tilte_read_sign_iv.setVisibility(Integer.valueOf(bean.getIs_read()) == 0 ? View.VISIBLE : View.GONE);
        holder.item_time_tv.setText(DateUtil.getDate(Long.valueOf(bean.getSend_time()), true));
        //设置能否点击进入以及箭头的显示
        switch (template_id) {
            // For invitations and review requests, a row is enterable only if not expired and
            // is_valid is 0. For example, is_expire "1" and is_valid "0" give enter false, yet the
            // deal marker still shows because it looks only at is_valid.
            case 1:
            case 18:
            case 20:

                if (is_expire) {
                    //属于已经过期
                    bean.setEnter(false);
                } else {
                    // With no expiry, enter follows is_valid alone: "0" allows entry, anything
                    // else blocks it.
                    bean.setEnter(Integer.valueOf(bean.getIs_valid()) == 0);
                }
                //显示处理标记
                holder.item_title_deal_tv.setVisibility(Integer.valueOf(bean.getIs_valid()) == 0 ? View.VISIBLE : View.GONE);
                //显示箭头
                holder.item_enter_sign_iv.setVisibility(bean.isEnter() ? View.VISIBLE : View.INVISIBLE);
                break;

            //订单修改反馈，订单修改通知，订单取消通知
            case 15:
            case 16:
            case 17:
                // The order change notices are always enterable, whatever their expiry or validity
                // fields hold.
                bean.setEnter(true);
                //显示箭头
                holder.item_enter_sign_iv.setVisibility(bean.isEnter() ? View.VISIBLE : View.INVISIBLE);
                break;
            // Every other template id, known or not, can never be entered. INVISIBLE rather than
            // GONE keeps the arrow's space, so row layouts line up.
            default:
                //点击不了，并且不显示箭头
                bean.setEnter(false);
                holder.item_enter_sign_iv.setVisibility(bean.isEnter() ? View.VISIBLE : View.INVISIBLE);
                break;
        }
        // The enter flag is stored on the bean as well as used here. A disabled row view matches
        // the hidden arrow.
        convertView.setEnabled(bean.isEnter());
        return convertView;
    }

    /**
     * Caches the child views of one inflated row. It is created only when a row is inflated, and
     * is reused through the view's tag afterwards.
     */
    public class ViewHolder {
        public ImageView item_head_image_iv;    //image imageview
        public TextView item_title_tv;     //title
        public TextView item_title_deal_tv;//已处理 or 未处理
        public TextView item_time_tv;   //time
        public ImageView item_tilte_read_sign_iv;
        public TextView item_content_tv0;
        public TextView item_content_tv1;   //message
        public ImageView item_enter_sign_iv;
    }
}
