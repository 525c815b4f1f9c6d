/*
 * Supplies ViewPager pages built ahead of time by one of two refresh methods: one page per
 * recommend entry of an ArticleListBean, or one page per coupon image. Each page is an inflated
 * image view loaded through ImageLoader and kept in a list. instantiateItem adds that stored view
 * to the pager and destroyItem removes it. In article mode a tap opens WebActivity with the
 * entry's title, url and id; once a coupon has been set, taps do nothing.
 */
package com.calsazo.fengtaiwhxf.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.model.CouponInfoModel;
import com.calsazo.fengtaiwhxf.model.bean.ArticleListBean;
import com.calsazo.fengtaiwhxf.web.WebActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DetailViewPagerAdapter extends PagerAdapter {
    LayoutInflater inflater;
    private Context mContext;
    private ImageView mImageView = null;
    ArticleListBean articleListBean;
    private CouponInfoModel.DataBean.CouponBean couponBean;
    ArrayList<View> mViewArrayList = new ArrayList<View>();
    ArrayList<String> mImageArrayList = new ArrayList<String>();

    public DetailViewPagerAdapter(Context context) {
        this.mContext = context;

    }

    /**
     * 最大界面数
     */
    @Override
    public int getCount() {
        return mViewArrayList.size();
    }

    /**
     * 用来判断对象是不是之前的
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return arg0 == arg1;
    }

    /**
     * Every refresh builds new views, so no page shown before stays in place.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * 载入视图
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Pages are stored views, not new ones; a view can only be re-added after destroyItem has
        // taken it out, since a view cannot sit in two parents.
        View item = mViewArrayList.get(position);
        item.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (mViewArrayList.get(position)!=null){
                    // The article refresh never clears couponBean, so after a coupon refresh taps
                    // stay off even on article pages.
                    if (couponBean!=null){
                        return;
                    }
                    if (articleListBean.getRecommendList().size()!= 0){
                        // Only entries with a url open a page; the page index matches the
                        // recommend index because refresh builds the pages in the same order.
                        if (articleListBean.getRecommendList().get(position).getUrl()!=null){
                            Intent intent = new Intent(mContext, WebActivity.class);
                            intent.putExtra("title", articleListBean.getRecommendList().get(position).getTitle());
                            intent.putExtra("Url", articleListBean.getRecommendList().get(position).getUrl());
                            intent.putExtra("articleId", articleListBean.getRecommendList().get(position).getId());
                            mContext.startActivity(intent);
                        }
                    }
                }

            }
        });
        item.setTag(position);
        container.addView(item);
        return item;
    }

    /**
     * 销毁视图
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Only detaches the view; it stays in the list for the next instantiateItem.
        container.removeView((View) object);
    }

    /**
     * 添加多个图片，改变显示后，记得调用该函数
     */
    public void refresh(ArticleListBean vArticleListBean) {
        // Both lists are cleared first, so a refresh replaces the pages instead of adding to them.
        mViewArrayList.clear();
        mImageArrayList.clear();
        this.articleListBean = vArticleListBean;
        for (int i = 0; i < vArticleListBean.getRecommendList().size(); i++) {
            inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, since instantiateItem attaches it later.
            View view = inflater.inflate(R.layout.viewpager, null);
            ImageView imageView=(ImageView)view.findViewById(R.id.imageView);
            ImageLoader.getInstance().displayImage(vArticleListBean.getRecommendList().get(i).getImage(), imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mViewArrayList.add(view);
            mImageArrayList.add(vArticleListBean.getRecommendList().get(i).getImage());
        }
        notifyDataSetChanged();
    }

    /**
     * Clears pages and tells an attached pager that the count dropped to 0.
     */
    public void destroyAllItem() {
        mViewArrayList.clear();
        mImageArrayList.clear();
        notifyDataSetChanged();
    }

    /**
     * In coupon mode there is one page per image url of the coupon, built the same way as the
     * article pages.
     */
    public void refresh(CouponInfoModel.DataBean.CouponBean  couponBean) {
        mViewArrayList.clear();
        mImageArrayList.clear();
        this.couponBean = couponBean;
        for (int i = 0; i < couponBean.getImages().size(); i++) {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.viewpager, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            ImageLoader.getInstance().displayImage(couponBean.getImages().get(i), imageView);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mViewArrayList.add(view);
            mImageArrayList.add(couponBean.getImages().get(i));
        }
        notifyDataSetChanged();
    }

}
