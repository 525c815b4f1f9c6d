/*
 * Shows the logged-in user's coupons in three swipeable tabs (unused, used, expired), each an
 * XListView page in a ViewPager tied to a PluginScrollView tab bar. Every load goes through
 * getMyCouponListAPI, which sends the page numbers of all three tabs in one request and, on
 * success, replaces all three lists and their has-next flags at once. A pull-to-refresh or
 * load-more on any list waits two seconds on a worker thread, then posts message 1 or 2 to the
 * handler. The handler resets or advances the page of the shown tab (positionFlg) before
 * reloading. onCreate must build the tabs before the lists, and the lists before the pager
 * adapter.
 */
package com.calsazo.fengtaiwhxf.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.adapter.AddViewPagerAdapter;
import com.calsazo.fengtaiwhxf.adapter.CouponListAdapter;
import com.calsazo.fengtaiwhxf.mainpage.BaseActivity;
import com.calsazo.fengtaiwhxf.model.MyCouponListModel;
import com.calsazo.fengtaiwhxf.model.bean.CouponListBean;
import com.calsazo.fengtaiwhxf.model.bean.SubCategoryListBean;
import com.calsazo.fengtaiwhxf.request.GetMyCouponListRequest;
import com.calsazo.fengtaiwhxf.request.WebApi;
import com.calsazo.fengtaiwhxf.utils.Utils;
import com.calsazo.fengtaiwhxf.view.GrobleProgress;
import com.calsazo.fengtaiwhxf.view.PluginScrollView;
import com.calsazo.fengtaiwhxf.view.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * 我的优惠券界面
 */
public class MyCouponActivity extends BaseActivity implements XListView.IXListViewListener {

    ViewPager viewPager;
    PluginScrollView mPluginScrollView;
    private AddViewPagerAdapter addViewPagerAdapter;
    /**
     * Filled with three tab beans in setView; initListView builds one list per entry, so this
     * count fixes the number of pages.
     */
    private ArrayList<SubCategoryListBean> subCategoryListBeanArrayList = new ArrayList<SubCategoryListBean>();
    private ArrayList<View> viewList;
    private ArrayList<CouponListAdapter> adapterList;
    /**
     * Refilled on each successful reply in the order unused, used, expired, so index i matches tab
     * i, adapterList i and viewList i.
     */
    private List<List<CouponListBean>> couponListBeanLists = new ArrayList<List<CouponListBean>>();
    private Handler handler;
    /**
     * Index order is unused, used, expired; the handler changes only the entry of the shown tab,
     * but every request carries all three.
     */
    private int[] pageNumList = {0, 0, 0}; // 页码集合
    /**
     * A value of 1 turns load-more on for that tab's list and any other value turns it off (see
     * setPullLoad); all start at 0.
     */
    private int[] nextFlgList = {0, 0, 0}; // 有无下一页集合
    /**
     * Index of the tab on screen, starting at 0 and set only in onPageSelected; it picks the page
     * counter the handler changes and the list an item click reads.
     */
    private int positionFlg;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycoupon);
        // Order matters: setView fills the tab list that initListView loops over, and
        // setupViewPagerAdapter hands the pager the viewList that initListView creates, so
        // reordering would give the pager null or no pages.
        initHandler();
        initView();
        setView();
        initListView();
        setupViewPagerAdapter();
        getMyCouponListAPI();
    }

    private void initHandler() {
        // Created on the main thread in onCreate, so messages posted from the worker threads of
        // onRefresh and onLoadMore are handled on the main thread, where the lists can be touched.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // a pull made just before the screen was left
                if (isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        // Message 1, pull to refresh: the shown tab goes back to page 0 and all
                        // tabs reload.
                        pageNumList[positionFlg] = 0;
                        getMyCouponListAPI();
                        break;
                    case 2:
                        // Message 2, load more: for example, page 0 of the shown tab becomes 1
                        // while the other tabs keep their counters.
                        pageNumList[positionFlg]++;
                        getMyCouponListAPI();
                        break;
                }
            }
        };
    }

    private void initView() {
        mPluginScrollView = (PluginScrollView) findViewById(R.id.mycoupon_horizontalScrollView);
        viewPager = (ViewPager) findViewById(R.id.mycoupon_viewpagerLayout);
    }

    private void setView() {
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                Log.d("k", "onPageSelected - " + i);
                mPluginScrollView.buttonSelected(i);
                viewPager.setCurrentItem(i);
                positionFlg = i;
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                Log.d("k", "onPageScrolled - " + i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                Log.d("k", "onPageScrollStateChanged - " + i);
            }
        });
        SubCategoryListBean unusedTab = new SubCategoryListBean();
        unusedTab.setId("1");
        unusedTab.setName("未使用");
        subCategoryListBeanArrayList.add(unusedTab);
        SubCategoryListBean usedTab = new SubCategoryListBean();
        usedTab.setId("2");
        usedTab.setName("已使用");
        subCategoryListBeanArrayList.add(usedTab);
        SubCategoryListBean expiredTab = new SubCategoryListBean();
        expiredTab.setId("3");
        expiredTab.setName("已过期");
        subCategoryListBeanArrayList.add(expiredTab);
        mPluginScrollView.setTabList(subCategoryListBeanArrayList);
        mPluginScrollView.setViewPager(viewPager);
    }

    /**
     * Only the back button is handled here; it closes the screen.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mycoupon_back_btn:
                finish();
                break;
        }
    }

    private void setupViewPagerAdapter() {
        addViewPagerAdapter = new AddViewPagerAdapter();
        // viewList must already hold the three lists built by initListView.
        addViewPagerAdapter.setList(viewList);
        viewPager.setAdapter(addViewPagerAdapter);
    }

    private void initListView() {
        LayoutInflater inflater = getLayoutInflater();
        viewList = new ArrayList<View>();
        adapterList = new ArrayList<CouponListAdapter>();
        for (int i = 0; i < subCategoryListBeanArrayList.size(); i++) {
            ArrayList<CouponListBean> couponListBeans = new ArrayList<CouponListBean>();
            // The XListView found in the inflated layout, not the layout root, is what goes into
            // viewList and becomes the page.
            View view = inflater.inflate(R.layout.activity_coupon_list, null);
            XListView couponListView = (XListView) view.findViewById(R.id.coupon_list);
            couponListView.setTag(i);
            couponListView.setXListViewListener(this);
            couponListView.setPullLoadEnable(true);
            couponListView.setPullRefreshEnable(true);
            CouponListAdapter couponListAdapter = new CouponListAdapter(this, couponListBeans);
            couponListView.setAdapter(couponListAdapter);
            couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Intent intent = new Intent(MyCouponActivity.this, CouponDetailActivity.class);
                    intent.putExtra("original", 1);
                    // Row positions are one above the list index, so position 1 opens item 0; the
                    // tab's list is chosen by positionFlg, not by which list was tapped.
                    intent.putExtra("couponId", couponListBeanLists.get(positionFlg).get(position - 1).getId());
                    intent.putExtra("title", couponListBeanLists.get(positionFlg).get(position - 1).getName());
                    startActivity(intent);
                }
            });
            adapterList.add(couponListAdapter);
            viewList.add(couponListView);

        }
    }

    private void getMyCouponListAPI() {
        errorMsg = "";
        // Read from the stored login state on every call.
        userId = Utils.getLoginUserId(MyCouponActivity.this);
        GrobleProgress.createLoadingDialog(MyCouponActivity.this);
        // All three page numbers travel together; for example, after one load-more on the used tab
        // the request carries 0, 1, 0.
        GetMyCouponListRequest mGetMyCouponListRequest = new GetMyCouponListRequest(MyCouponActivity.this, userId,
                pageNumList[0], pageNumList[1], pageNumList[2]);
        WebApi api = new WebApi(mGetMyCouponListRequest.getHttpPost());
        api.setWebApiListener(new WebApi.WebApiListener() {
            @Override
            public void onFinished(HttpRequestBase request, String content) {
                try {
                    Log.d("ql", "result: " + content);
                    MyCouponListModel myCouponListModel = new Gson().fromJson(content, MyCouponListModel.class);
                    // 200 means success here; any other code puts the server's message in errorMsg
                    // for dialog 1 and leaves the shown lists unchanged.
                    if (myCouponListModel.getError_code() == 200) {
                        // The reply replaces rather than appends, refilled in tab order so index i
                        // lines up with adapterList and viewList.
                        couponListBeanLists.clear();
                        couponListBeanLists.add(myCouponListModel.getData().getUnUsedCouponList());
                        couponListBeanLists.add(myCouponListModel.getData().getUsedCouponList());
                        couponListBeanLists.add(myCouponListModel.getData().getExpiredCouponList());
                        nextFlgList[0] = myCouponListModel.getData().getUnUsedNextFlg();
                        nextFlgList[1] = myCouponListModel.getData().getUsedNextFlg();
                        nextFlgList[2] = myCouponListModel.getData().getExpiredNextFlg();
                        refreshMyCouponList();
                    } else {
                        errorMsg = myCouponListModel.getError_message();
                        showDialog(1);
                    }
                    // Runs after success and after a non-200 reply; in the error case the previous
                    // flags stay, so before any success (all 0) load-more is off on every tab.
                    setPullLoad();
                    stopRefresh();
                    stopLoadMore();
                    GrobleProgress.progressDismiss();
                } catch (Exception e) {
                    GrobleProgress.progressDismiss();
                    e.printStackTrace();
                    onFailed(e);
                }
            }

            @Override
            public void onFailed(Exception e) {
                GrobleProgress.progressDismiss();
                // All three lists leave their pull state because one request served every tab;
                // page counters are not moved back here.
                stopRefresh();
                stopLoadMore();
                errorMsg = getString(R.string.load_failed);
                showDialog(1);
            }
        });
        api.execute();
    }

    private void stopLoadMore() {
        // Run after every reply, since any of the three lists may be the one that was pulled.
        for (View view : viewList) {
            ((XListView) view).stopLoadMore();
        }
    }

    private void stopRefresh() {
        for (View view : viewList) {
            ((XListView) view).stopRefresh();
        }
    }

    private void refreshMyCouponList() {
        // Covers the lists from the last reply, three after a success; each adapter gets its tab's
        // list and has-next flag.
        for (int i = 0; i < couponListBeanLists.size(); i++) {
            if (adapterList.get(i) != null) {
                adapterList.get(i).refresh(couponListBeanLists.get(i), nextFlgList[i]);
            }
        }
    }

    private void setPullLoad() {
        // For example, flags {1, 0, 0} leave load-more on only for the unused tab's list.
        for (int i = 0; i < nextFlgList.length; i++) {
            if (nextFlgList[i] == 1) {
                ((XListView) viewList.get(i)).setPullLoadEnable(true);
            } else {
                ((XListView) viewList.get(i)).setPullLoadEnable(false);
            }
        }
    }

    /**
     * 下拉刷新函数
     */
    @Override
    public void onRefresh() {
        // Each pull gets its own single-thread executor; the task sleeps two seconds off the main
        // thread and then posts message 1. shutdown does not cancel the queued task; it only lets
        // the thread end afterwards.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    MyCouponActivity.this.handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        exe.shutdown();
    }

    /**
     * 加载更多函数
     */
    @Override
    public void onLoadMore() {
        // This posts message 2, which asks for the next page of the tab shown.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    MyCouponActivity.this.handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        exe.shutdown();
    }
}
