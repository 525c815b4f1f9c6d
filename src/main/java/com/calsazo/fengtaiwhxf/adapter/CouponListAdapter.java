/*
 * Binds a list of CouponListBean entries to rows that show the coupon's head image, name and
 * start-to-end time, plus the remaining count when the host is a CouponListActivity. Rows reuse
 * inflated views through a holder kept in the view tag, and refresh swaps in a new list and
 * redraws.
 */
package com.calsazo.fengtaiwhxf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.coupon.CouponListActivity;
import com.calsazo.fengtaiwhxf.model.bean.CouponListBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CouponListAdapter extends BaseAdapter {
    private Context context;
    private List<CouponListBean> couponListBeanList;
    private int nextFlg = 0;

    public CouponListAdapter(Context vcontext, List<CouponListBean> vcouponListBeanList) {
        context = vcontext;
        this.couponListBeanList = vcouponListBeanList;
    }

    public Object getItem(int arg0) {
        return couponListBeanList.get(arg0);
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    public int getCount() {
        return couponListBeanList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row looks up its widgets once and stores them in the tag; a recycled row reads
        // them back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_detailitemlist, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.couponitem_pic = (ImageView) convertView.findViewById(R.id.detaillist_img);
            holder.couponitem_title = (TextView) convertView.findViewById(R.id.detaillist_title);
            holder.couponitem_date = (TextView) convertView.findViewById(R.id.detaillist_txt);
            holder.couponitem_num = (TextView) convertView.findViewById(R.id.detaillist_num_txt);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        ImageLoader.getInstance().displayImage(couponListBeanList.get(position).getHead_image(), holder.couponitem_pic);
        holder.couponitem_title.setText(couponListBeanList.get(position).getName());
        // The two time values are shown as given, joined by a dash.
        holder.couponitem_date.setText(couponListBeanList.get(position).getStart_time() + "-" + couponListBeanList.get(position).getEnd_time());

        // Only this host gets the count text, so a num of 5 becomes 剩余5张; in any other host this
        // method does not set that widget's text.
        if (context instanceof CouponListActivity) {
            holder.couponitem_num.setText("剩余" + couponListBeanList.get(position).getNum() + "张");
        }
        return convertView;
    }


    /**
     * The list is replaced, not merged; the flag is only stored.
     */
    public void refresh(List<CouponListBean> vCouponListBeanList, int flg) {
        this.couponListBeanList = vCouponListBeanList;
        this.nextFlg = flg;
        notifyDataSetChanged();

    }

    /**
     * Holds one row's widgets so that getView skips findViewById when a view is reused.
     */
    static class ViewHolder {
        ImageView couponitem_pic;
        TextView couponitem_title;
        TextView couponitem_date;
        TextView couponitem_num;
    }
}
