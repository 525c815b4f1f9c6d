/*
 * Feeds a list view with the entries of an ArticleListBean's common list, one row per entry
 * showing its image, title, summary and read count. The host context is cast to HistoryActivity,
 * so it must be one. Row delete buttons call back into that activity, and a load-more button on
 * the last row calls its favorites or history request, depending on the activity's title. The
 * activity then hands the new bean and a more-pages flag to refresh, which redraws the list. A
 * static ListItemDelete reference lets any caller reset a swiped-open row.
 */
package com.calsazo.fengtaiwhxf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.model.bean.ArticleListBean;
import com.calsazo.fengtaiwhxf.personal.HistoryActivity;
import com.calsazo.fengtaiwhxf.view.ListItemDelete;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BrowsedHistoryAdapter extends BaseAdapter {
    ArticleListBean articleListBean = new ArticleListBean();

    private Context context;
    /**
     * Set by refresh; only the value 1 makes the last row show its load-more button.
     */
    int nextFlg = 0;

    public BrowsedHistoryAdapter(Context vcontext, ArticleListBean vArticleListBean) {
        context = vcontext;
        this.articleListBean = vArticleListBean;
    }

    public Object getItem(int arg0) {
        return articleListBean.getCommonList().get(arg0);
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    public int getCount() {
        return articleListBean.getCommonList().size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are recycled: a fresh view looks up its widgets once and caches them in a holder
        // tag, while a reused view just reads the holder back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_historygoodslistitem, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.historyitem_pic = (ImageView) convertView.findViewById(R.id.historyitem_pic);
            holder.loadmore = ((TextView) convertView.findViewById(R.id.loadmore));
            holder.historyitem_title = (TextView) convertView.findViewById(R.id.historyitem_title);
            holder.historyitem_txt = (TextView) convertView.findViewById(R.id.historyitem_txt);
            holder.historyitem_clickNum = (TextView) convertView.findViewById(R.id.historyitem_clickNum);
            holder.historygoodsitem_Delete = (LinearLayout) convertView.findViewById(R.id.historygoodsitem_Delete);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        ImageLoader.getInstance().displayImage(articleListBean.getCommonList().get(position).getImage(), holder.historyitem_pic);
        holder.historyitem_title.setText(articleListBean.getCommonList().get(position).getTitle());
        holder.historyitem_txt.setText(articleListBean.getCommonList().get(position).getSummary());

        holder.historyitem_clickNum.setText("点击率：" + articleListBean.getCommonList().get(position).getRead_count() + "次");

        // The listener is replaced on each bind, so a recycled row deletes its current position
        // and not the one it was first drawn for.
        holder.historygoodsitem_Delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((HistoryActivity) context).deleteOneGoodsItem(position);
                ItemDeleteReset();
            }
        });
        // With 10 entries and nextFlg 1, only position 9 shows the button; with nextFlg 0 no row
        // does.
        if (position + 1 == articleListBean.getCommonList().size() && nextFlg == 1) {
            holder.loadmore.setVisibility(View.VISIBLE);
            holder.loadmore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (((HistoryActivity) context).title.equals("收藏夹"))
                        ((HistoryActivity) context).getAllFavorateAPI();
                    else if (((HistoryActivity) context).title.equals("浏览历史"))
                        ((HistoryActivity) context).getHistoryAPI();
                    // The button is hidden right after the request so it cannot fire twice; a
                    // later refresh with flag 1 shows it again on the new last row.
                    holder.loadmore.setVisibility(View.GONE);
                }
            });

        } else {
            // A recycled row that was once the last row must have the button hidden again.
            holder.loadmore.setVisibility(View.GONE);
        }

        return convertView;
    }

    //删除此条目
    public static ListItemDelete itemDelete;

    /**
     * Replaces the whole bean rather than appending to it, so the caller passes the full list to
     * show.
     */
    public void refresh(ArticleListBean vArticleListBean, int flg) {
        this.articleListBean = vArticleListBean;
        this.nextFlg = flg;
        notifyDataSetChanged();

    }

    static class ViewHolder {

        ImageView historyitem_pic;
        TextView historyitem_title;
        TextView historyitem_txt;
        TextView historyitem_clickNum;
        TextView loadmore;
        LinearLayout historygoodsitem_Delete;

    }

    public static void ItemDeleteReset() {
        if (itemDelete != null)
            itemDelete.reSet();
    }
}
