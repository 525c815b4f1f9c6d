/*
 * Lists coupons page by page in an XListView. Tapping a row opens CouponDetailActivity in claim
 * mode (original 0). pageNum is the shared state. Pull-to-refresh sets it to 0 and load-more adds
 * one, each after a 2-second sleep on a background thread that then messages the main-thread
 * handler, which calls getCouponListAPI. Each response's nextFlg decides whether load-more stays
 * enabled, and the adapter receives the whole combined list.
 */
package com.calsazo.fengtaiwhxf.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.adapter.CouponListAdapter;
import com.calsazo.fengtaiwhxf.mainpage.BaseActivity;
import com.calsazo.fengtaiwhxf.model.CouponListModel;
import com.calsazo.fengtaiwhxf.model.bean.CouponListBean;
import com.calsazo.fengtaiwhxf.request.GetCouponListRequest;
import com.calsazo.fengtaiwhxf.request.WebApi;
import com.calsazo.fengtaiwhxf.utils.Utils;
import com.calsazo.fengtaiwhxf.view.GrobleProgress;
import com.calsazo.fengtaiwhxf.view.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpRequestBase;

public class CouponListActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView listView;
    private CouponListAdapter couponListAdapter;

    /**
     * Holds every row loaded so far and is replaced by the new list after each successful
     * response. The adapter also gets the first instance at creation.
     */
    private List<CouponListBean> couponListBeanList = new ArrayList<>();
    private String userId;

    /**
     * Page index sent with the request; 0 is the first page.
     */
    private int pageNum = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
        initView();
        setView();

        getCouponListAPI();

    }

    private void getCouponListAPI() {
        errorMsg = "";
        userId = Utils.getLoginUserId(this);
        GrobleProgress.createLoadingDialog(this);
        GetCouponListRequest getCouponListRequest = new GetCouponListRequest(this, pageNum);
        WebApi webApi = new WebApi(getCouponListRequest.getHttpPost());
        webApi.setWebApiListener(new WebApi.WebApiListener() {
            @Override
            public void onFinished(HttpRequestBase request, String result) {
                try {
                    Log.d("ql", "result: " + result);

                    CouponListModel clm = new Gson().fromJson(result, CouponListModel.class);
                    if (clm.getError_code() == 200) {
                        // Page 0 replaces the list; a further page is added after the rows shown.
                        // The item click listener reads this same field.
                        if (pageNum > 0) {
                            // For example, with 10 rows shown and page 1 returning 10, the new
                            // list holds 20 rows, the old ones first, and becomes the held list.
                            clm.getData().getCouponList().addAll(0, couponListBeanList);
                        }
                        couponListBeanList = clm.getData().getCouponList();
                        int nextFlg = clm.getData().getNextFlg();
                        refreshCouponList(nextFlg);
                    } else {
                        errorMsg = clm.getError_message();
                        showDialog(1);
                    }
                    // Runs for error codes too. If data is null, the resulting exception reaches
                    // the catch, which still stops both list animations.
                    setPullLoad(clm.getData().getNextFlg());
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    GrobleProgress.progressDismiss();
                } catch (Exception ex) {
                    GrobleProgress.progressDismiss();
                    ex.printStackTrace();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onFailed(Exception e) {
                GrobleProgress.progressDismiss();
                listView.stopRefresh();
                listView.stopLoadMore();
                // the page that did not come is asked for again by the next load more
                if (pageNum > 0) {
                    pageNum--;
                }
                errorMsg = getString(R.string.load_failed);
                showDialog(1);
            }
        });
        webApi.execute();
    }

    private void setView() {
        listView.setXListViewListener(this);
        // Load-more starts enabled, and the first response's nextFlg corrects it.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        couponListAdapter = new CouponListAdapter(this,couponListBeanList);
        listView.setAdapter(couponListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(CouponListActivity.this, CouponDetailActivity.class);
                intent.putExtra("original",0);
                // Rows are looked up at position minus one, so the clicked position is taken as
                // one past the row's index in couponListBeanList.
                intent.putExtra("couponId",couponListBeanList.get(i-1).getId());
                intent.putExtra("title",couponListBeanList.get(i-1).getName());
                startActivity(intent);
            }
        });
    }

    private void initView() {
        listView = (XListView) findViewById(R.id.coupon_list);
    }

    public void onClick(View view) {
        switch(view.getId()){
            case R.id.coupon_list_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    private void refreshCouponList(int nextFlg) {
        if (couponListAdapter != null) {
            // Passes the full accumulated list and the next-page flag on each success.
            couponListAdapter.refresh(couponListBeanList, nextFlg);
        }
    }

    private void setPullLoad(int data) {
        // Only a nextFlg of exactly 1 keeps load-more enabled. Any other value turns it off.
        if (data == 1) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * Created in a field initializer on the main thread, so its messages and the requests they
     * start run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // a pull made just before the screen was left
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // A refresh always restarts from the first page, and page 0's response
                    // replaces the list.
                    pageNum = 0;

                    getCouponListAPI();
                    break;
                case 2:
                    // The page is advanced before the request. onFailed steps it back so a retry
                    // asks for the same page.
                    pageNum = pageNum+1;

                    getCouponListAPI();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // A new single-thread executor serves each pull. shutdown right after execute lets the
        // queued sleep-then-message task finish and then ends the thread.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    handler.sendEmptyMessage(1);// Main
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        exe.shutdown();
    }

    @Override
    public void onLoadMore() {
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    handler.sendEmptyMessage(2);// Main
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        exe.shutdown();
    }
}
