/*
 * Drives a list whose first row is a carousel header and whose other rows are the articles of an
 * ArticleListBean's common list. The header holds a ViewPager fed by a DetailViewPagerAdapter with
 * the recommend list, a row of dots drawn into one bitmap, and a title text that follows the shown
 * page. The holders of the last bound header and item are kept in fields, so the page listener,
 * the auto-play handler and refresh all act on the header's widgets. Auto-play sends a message
 * every 5 seconds that moves the pager one page on, wrapping back to the first; removeTimer and
 * runTimer stop and start it.
 */
package com.calsazo.fengtaiwhxf.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.model.bean.ArticleListBean;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DetailAdapter extends BaseAdapter {
    private Context context;
    private ArticleListBean articleListBean;

    public DetailAdapter(Context vcontext, ArticleListBean vArticleListBean) {
        context = vcontext;
        this.articleListBean = vArticleListBean;
    }

    /**
     * Positions are shifted by one for the header: position 3 gives common item 2, while positions
     * 0 and 1 both give common item 0.
     */
    public Object getItem(int arg0) {

        if (arg0 == 0) {
            return articleListBean.getCommonList().get(arg0);
        } else {
            return articleListBean.getCommonList().get(arg0 - 1);
        }

    }

    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Two view types keep header rows and article rows in separate recycle pools, so a reused view
     * always carries the holder class its type expects.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {

        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getCount() {
        // One more than the common list, to make room for the header, so an empty list still shows
        // 1 row.
        return articleListBean.getCommonList().size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = LayoutInflater.from(context).inflate(R.layout.activity_detailitemtop, null);
                    holder0 = new ViewHolder0();
                    convertView.setTag(holder0);
                    holder0.detail_ViewPager = (ViewPager) convertView.findViewById(R.id.detail_ViewPager);
                    holder0.detail_DotImg = (ImageView) convertView.findViewById(R.id.detail_DotImg);
                    holder0.detail_text = (TextView) convertView.findViewById(R.id.detail_text);
                    // A new pager adapter is made each time a header view is inflated;
                    // refreshSlideAdapter does nothing until one exists.
                    viewPagerAdapter = new DetailViewPagerAdapter(context);

                    break;
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.activity_detailitemlist, null);
                    holder1 = new ViewHolder1();
                    convertView.setTag(holder1);
                    holder1.detaillist_title = (TextView) convertView.findViewById(R.id.detaillist_title);
                    holder1.detaillist_txt = (TextView) convertView.findViewById(R.id.detaillist_txt);
                    holder1.detaillist_img = (ImageView) convertView.findViewById(R.id.detaillist_img);
                    break;

            }
        } else {
            switch (type) {
                case 0:
                    holder0 = (ViewHolder0) convertView.getTag();
                    break;
                case 1:
                    holder1 = (ViewHolder1) convertView.getTag();
                    break;

            }
        }

        switch (type) {
            case 0: {

                // The carousel is rebuilt only while isFirstRunFlg is true; this class never
                // clears the flag, so only callers that set it to false stop later binds from
                // rebuilding it.
                if (isFirstRunFlg) {
                    refreshSlideAdapter();
                }
                break;
            }
            case 1: {
                // Item rows read common entry position - 1, so row 1 shows entry 0.
                ImageLoader.getInstance().displayImage(articleListBean.getCommonList().get(position - 1).getImage(), holder1.detaillist_img);
                holder1.detaillist_title.setText(articleListBean.getCommonList().get(position - 1).getTitle());
                holder1.detaillist_txt.setText(articleListBean.getCommonList().get(position - 1).getSummary());

                break;
            }
        }
        return convertView;
    }


    //加载ViewPager
    public boolean isFirstRunFlg = true;
    public boolean isTimerRun = false;
    private DetailViewPagerAdapter viewPagerAdapter;

    /**
     * Rebuilds the pager pages from the recommend list and attaches the adapter. If there is at
     * least one page, it also draws the dots for page 0, installs the page listener and starts
     * auto-play. A null recommend list leaves the header untouched.
     */
    private void refreshSlideAdapter() {

        if (viewPagerAdapter != null) {
            if (articleListBean.getRecommendList() != null) {
                viewPagerAdapter.refresh(articleListBean);
                holder0.detail_ViewPager.setAdapter(viewPagerAdapter);

                if (articleListBean.getRecommendList().size() > 0) {
                    setDotView(0);
                    holder0.detail_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrollStateChanged(int arg0) {

                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Both swipes and auto-play page changes land here, keeping the dots
                            // and the title in step with the shown page.
                            setDotView(position);
                            if (articleListBean.getRecommendList().get(position).getTitle() != null) {
                                holder0.detail_text.setText(articleListBean.getRecommendList().get(position).getTitle());
                            }

                        }
                    });

                    //自动播放
                    if( mHandler!=null)
                        return;
                    // The handler and its timer are set up only once; a later call returns just
                    // above, and the running timer is kept.
                    mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 1:
                                    if (holder0.detail_ViewPager.getAdapter() != null) {
                                        int current = holder0.detail_ViewPager.getCurrentItem();
                                        int count = holder0.detail_ViewPager.getAdapter().getCount();
                                        // With 3 pages, current 0 and current 1 move to the next
                                        // page, while current 2 fails the test 3 < 3 and goes back
                                        // to page 0.
                                        if (current + 1 < count) {
                                            holder0.detail_ViewPager.setCurrentItem(current + 1, true);
                                            if (articleListBean.getRecommendList() != null) {
                                                if (articleListBean.getRecommendList().size() != 0) {
                                                    if (articleListBean.getRecommendList().get(current + 1).getTitle() != null) {
                                                        holder0.detail_text.setText(articleListBean.getRecommendList().get(current + 1).getTitle());
                                                    }
                                                }
                                            }


                                        } else {
                                            holder0.detail_ViewPager.setCurrentItem(0, true);
                                            if (articleListBean.getRecommendList() != null) {
                                                if (articleListBean.getRecommendList().size() != 0) {
                                                    if (articleListBean.getRecommendList().get(0).getTitle() != null) {
                                                        holder0.detail_text.setText(articleListBean.getRecommendList().get(0).getTitle());
                                                    }
                                                }
                                            }

                                        }
                                    }
                                    break;
                            }

                        }
                    };
                    // removeTimer uses mHandler, so the stop and restart come only after the
                    // handler is assigned.
                    removeTimer();
                    runTimer();
                }

            }

        }


    }

    private Handler mHandler;
    private Runnable autoRun;

    /**
     * Stops auto-play by dropping the pending posts of the current runnable; mHandler must already
     * have been set by refreshSlideAdapter.
     */
    public void removeTimer() {
        isTimerRun = false;
        mHandler.removeCallbacks(autoRun);


    }

    /**
     * Each call makes a runnable that sends message 1 to the handler and re-posts itself, so the
     * page moves every 5000 ms, starting 5000 ms after the call. Without a handler it does nothing
     * and leaves isTimerRun unchanged.
     */
    public void runTimer() {
        if (mHandler != null) {
            isTimerRun = true;
            autoRun = new Runnable() {
                @Override
                public void run() {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                    mHandler.postDelayed(this, 5000);
                }
            };
            // 第一次执行 开启自动循环
            mHandler.postDelayed(autoRun, 5000);
        }
    }

    /**
     * Reports the flag that runTimer sets and removeTimer clears.
     */
    public boolean isRun() {
        if (isTimerRun) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * 处理ViewPager的标签点
     */
    private void setDotView(int currentposition) {
        // There is one dot per recommend entry; the on bitmap's size sets the height of the row
        // and the width of each dot's slot.
        int count = articleListBean.getRecommendList().size();//获取点的个数
        Bitmap on = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.page_on);
        Bitmap off = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.page_off);
        int height = on.getHeight();
        int width = on.getWidth();

        if (count > 0) {
            // Each slot is the dot width plus 10 px of spacing: with a 20 px dot and 4 pages, the
            // row is 120 px wide and dot i is drawn at x = 30 * i.
            int itemwidth = width + 10;
            //定义底部标签图片大小和位置
            Bitmap recconPoint = Bitmap.createBitmap(itemwidth * count, height, Bitmap.Config.ARGB_8888);
            //定义Canvas
            Canvas canvas = new Canvas(recconPoint);
            for (int i = 0; i < count; i++) {
                if (i == currentposition) {//当前页面
                    //绘制图片
                    canvas.drawBitmap(on, itemwidth * i, 0, null);
                } else {
                    canvas.drawBitmap(off, itemwidth * i, 0, null);
                }
            }

            //保存当前Canvas
            canvas.save(Canvas.ALL_SAVE_FLAG);
            //还原Canvas
            canvas.restore();
            // The whole row of dots is one bitmap, redrawn on each page change.
            holder0.detail_DotImg.setImageBitmap(recconPoint);//设置给imageview里
        }

    }

    /**
     * Swaps in a new bean and, while isFirstRunFlg is true, sets the header title from the first
     * recommend entry. It then asks the list to redraw, which rebinds the header and rebuilds the
     * carousel. The title step reads holder0, so a header must have been bound before any refresh
     * with a non-empty recommend list.
     */
    public void refresh(ArticleListBean vArticleListBean) {
        this.articleListBean = vArticleListBean;
        if (articleListBean.getRecommendList() != null) {
            if (articleListBean.getRecommendList().size() != 0) {

                if (isFirstRunFlg) {

                    if (articleListBean.getRecommendList().get(0).getTitle() != null) {
                        holder0.detail_text.setText(articleListBean.getRecommendList().get(0).getTitle());
                    }

                }
            }
        }

        notifyDataSetChanged();

    }


    static class ViewHolder0 {
        private ViewPager detail_ViewPager;
        private ImageView detail_DotImg;
        private TextView detail_text;
    }

    static class ViewHolder1 {
        private TextView detaillist_title;
        private TextView detaillist_txt;
        private ImageView detaillist_img;

    }

    /**
     * These hold the most recently bound header and item holders; the callbacks reach the header
     * only through holder0.
     */
    private ViewHolder0 holder0;
    private ViewHolder1 holder1;


}
