/*
 * Shows a category's articles split into sub-category tabs passed in through the intent, with one
 * XListView and DetailAdapter per tab inside a ViewPager tied to a PluginScrollView tab bar. A
 * tab's data is requested when it is selected until a reply for it has been parsed.
 * sendArticleListAPI, guarded by submitLock so only one request runs at a time, merges each reply
 * into articleListBeens at the tab's index, appending on load-more and replacing otherwise, then
 * refreshes that tab's adapter. Pulls wait two seconds on a worker thread and post messages to the
 * handler, which changes the page counter of the current pager item before requesting. Adapter
 * timers run for the shown tab and are stopped when the tab is left or the screen stops.
 */
package com.calsazo.fengtaiwhxf.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.adapter.AddViewPagerAdapter;
import com.calsazo.fengtaiwhxf.adapter.DetailAdapter;
import com.calsazo.fengtaiwhxf.login.LoginActivity;
import com.calsazo.fengtaiwhxf.mainpage.BaseActivity;
import com.calsazo.fengtaiwhxf.model.DetailModel;
import com.calsazo.fengtaiwhxf.model.bean.ArticleListBean;
import com.calsazo.fengtaiwhxf.model.bean.RecommendBean;
import com.calsazo.fengtaiwhxf.model.bean.SubCategoryListBean;
import com.calsazo.fengtaiwhxf.personal.PerosonalPageActivity;
import com.calsazo.fengtaiwhxf.request.ArticleListRequest;
import com.calsazo.fengtaiwhxf.request.WebApi;
import com.calsazo.fengtaiwhxf.utils.Utils;
import com.calsazo.fengtaiwhxf.view.GrobleProgress;
import com.calsazo.fengtaiwhxf.view.PluginScrollView;
import com.calsazo.fengtaiwhxf.view.XListView;
import com.calsazo.fengtaiwhxf.web.WebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * 二级分类文章列表界面
 */
public class ScrollViewMainActivity extends BaseActivity implements XListView.IXListViewListener {
    ViewPager viewPager;
    PluginScrollView mPluginScrollView;
    AddViewPagerAdapter addViewPagerAdapter;
    /**
     * Holds the bean most recently handed to an adapter by refreshAdapter.
     */
    ArticleListBean articleListBean;

    /**
     * One adapter per tab in tab order, built in init; the lifecycle methods start and stop timers
     * through it.
     */
    List<DetailAdapter> adapterList;
    /**
     * One XListView per tab in the same order; these are the pager's pages.
     */
    List<View> viewList;
    
    TextView detail_title;
    ImageView detail_backbtn;

    /**
     * Also names the tab whose timer is running; onPageSelected changes it last, so it still
     * points at the old tab while that tab's timer is stopped.
     */
    int positionFlg = 0;// 判断当前界面位置
    public boolean isFirstResume = true;// 第一次不进行OnResume
    private boolean isLoadingMore = false; // 是否正在加载更多
    int[] pageNumList; // 页数集合
    /**
     * Set true only after a successful parse and reset by pull-to-refresh; its value is also
     * passed to DetailModel.parseJsonObject.
     */
    boolean[] unFirstFlg; // 各页是否已加载过数据
    String subCategoryId = "";
    /**
     * pageNum and getRecommend are working copies for the request being built in
     * sendArticleListAPI.
     */
    int pageNum = 0;
    int getRecommend = 1;
    private boolean LoginStatus = false;
    private String userId ="";


    // 默认分类数据
    ArrayList<SubCategoryListBean> subCategoryListBean = new ArrayList<SubCategoryListBean>();

    /**
     * Set when a request starts and cleared in onFinished and onFailed; while it is set,
     * sendArticleListAPI sends nothing.
     */
    private boolean submitLock = false; // 防止高速运行报错


    /**
     * One bean per tab index, rebuilt on each successful reply; tabs not yet loaded hold an empty
     * bean so later indices still line up.
     */
    ArrayList<ArticleListBean> articleListBeens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_scrollview_main);
        detail_title = (TextView) findViewById(R.id.detail_title);
        if (getIntent() != null) {
            detail_title.setText(getIntent().getStringExtra("title"));
            // The intent must carry the tab list under "tab"; its size sets the number of pages,
            // adapters, page counters and loaded flags.
            subCategoryListBean = (ArrayList<SubCategoryListBean>) getIntent().getSerializableExtra("tab");
        }

        getView();
        init();
        setupViewPagerAdapter();
        // Sized to the tab count with all pages 0 and all flags false; both arrays must exist
        // before the first request reads them.
        pageNumList = new int[subCategoryListBean.size()];
        unFirstFlg = new boolean[subCategoryListBean.size()];
        // Only the first tab is requested now; the others load when they are selected.
        sendArticleListAPI(0, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume right after onCreate leaves the timer alone; later resumes restart the
        // current tab's timer if onStop stopped it.
        if (!isFirstResume) {
            if (!adapterList.get(positionFlg).isRun()) {
                adapterList.get(positionFlg).runTimer();
            }
        }
        isFirstResume = false;

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the shown tab's timer while the screen is not visible; onResume starts it again.
        if (adapterList.get(positionFlg).isRun()) {
            adapterList.get(positionFlg).removeTimer();
        }
    }

    public void getView() {
        detail_backbtn = (ImageView) findViewById(R.id.detail_backbtn);

        viewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
        viewPager.setCurrentItem(0);

        mPluginScrollView = (PluginScrollView) findViewById(R.id.horizontalScrollView);

        // The tab bar gets the same list that init iterates, so tab i and page i match.
        mPluginScrollView.setTabList(subCategoryListBean);
        mPluginScrollView.setViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                Log.d("k", "onPageSelected - " + i);
                mPluginScrollView.buttonSelected(i);
                viewPager.setCurrentItem(i);
                // 切换页面时停止上一页的图片轮播
                if (adapterList.get(positionFlg).isRun()) {
                    adapterList.get(positionFlg).removeTimer();
                }
                // 该页尚未加载到数据时请求数据，否则恢复轮播并刷新列表
                if (!unFirstFlg[i]) {
                    // Clears isFirstRunFlg on the adapter being left (positionFlg still holds the
                    // old index), in both branches.
                    adapterList.get(positionFlg).isFirstRunFlg = false;
                    sendArticleListAPI(i, false);
                } else {
                    adapterList.get(positionFlg).isFirstRunFlg = false;
                    if (!adapterList.get(i).isRun()) {
                        adapterList.get(i).runTimer();
                    }
                    refreshAdapter(i);
                }
                // Updated last so that the steps above act on the previous tab first.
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
    }

    private void setupViewPagerAdapter() {
        addViewPagerAdapter = new AddViewPagerAdapter();
        addViewPagerAdapter.setList(viewList);
        viewPager.setAdapter(addViewPagerAdapter);
    }

    private void init() {
        LayoutInflater inflater = getLayoutInflater();
        viewList = new ArrayList<View>();
        adapterList = new ArrayList<DetailAdapter>();
        for (int i = 0; i < subCategoryListBean.size(); i++) {
            // Each adapter starts with its own empty bean; real data reaches it through
            // refreshAdapter.
            ArticleListBean articleListBean = new ArticleListBean();
            View view = inflater.inflate(R.layout.activity_detail, null);
            XListView detailList = (XListView) view.findViewById(R.id.detail_list);
            detailList.setTag(i);
            detailList.setXListViewListener(this);
            detailList.setPullLoadEnable(true);
            detailList.setPullRefreshEnable(true);
            DetailAdapter adapter = new DetailAdapter(ScrollViewMainActivity.this, articleListBean);
            detailList.setAdapter(adapter);
            detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Intent intent = new Intent(ScrollViewMainActivity.this, WebActivity.class);
                    // The tab's data comes from the pager's current item, and row positions are
                    // two above the commonList index, so position 2 opens item 0 with its title,
                    // URL and article id.
                    ArrayList<RecommendBean> recommendBeens = articleListBeens.get(viewPager.getCurrentItem())
                            .getCommonList();
                    intent.putExtra("title", recommendBeens.get(position - 2).getTitle());
                    intent.putExtra("Url", articleListBeens.get(viewPager.getCurrentItem())
                            .getCommonList().get(position - 2).getUrl());
                    intent.putExtra("articleId", articleListBeens.get(viewPager.getCurrentItem())
                            .getCommonList().get(position - 2).getId());
                    startActivity(intent);
                }
            });
            adapterList.add(adapter);
            viewList.add(detailList);
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so the messages posted by the
     * pull worker threads are handled on the main thread.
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
                // 下拉刷新
                case 1:
                    // Refresh: clearing the loaded flag and page makes this a first-page request
                    // (getRecommend 1) whose reply replaces the tab's list.
                    unFirstFlg[viewPager.getCurrentItem()] = false;
                    pageNumList[viewPager.getCurrentItem()] = 0;
                    sendArticleListAPI(viewPager.getCurrentItem(), false);
                    break;
                // 上拉加载
                case 2:
                    // Load more: for example, page 1 becomes 2 and the reply is appended; if the
                    // request cannot start or fails, sendArticleListAPI moves the counter back.
                    pageNumList[viewPager.getCurrentItem()]++;
                    sendArticleListAPI(viewPager.getCurrentItem(), true);
                    break;
            }
        }
    };

    private void sendArticleListAPI(final int position, final boolean ifAdd) {
        // A refresh or tab switch arriving while a request runs sends nothing; its flag and page
        // changes stay as they are.
        if (!submitLock) {
            submitLock = true;
            subCategoryId = subCategoryListBean.get(position).getId();
            pageNum = pageNumList[position];
            // Only the first page asks for recommendations: page 0 gives getRecommend 1, while
            // page 3 gives 0.
            if (pageNum == 0) {
                getRecommend = 1;
            } else {
                getRecommend = 0;
            }
            GrobleProgress.createLoadingDialog(this);
            ArticleListRequest articleListRequest = new ArticleListRequest(this, subCategoryId, pageNum, getRecommend);
            WebApi api = new WebApi(articleListRequest.getHttpPost());
            api.setWebApiListener(new WebApi.WebApiListener() {
                @Override
                public void onFinished(HttpRequestBase request, String content) {
                    // The lock is freed before parsing, so a later pull can send again even if
                    // parsing throws.
                    submitLock = false;
                    try {
                        JSONObject result = new JSONObject(content);
                        // The shared DetailModel is read back right after parseJsonObject, through
                        // getArticleListBean, getNextFlg and getErrorMsg.
                        DetailModel detailModel = DetailModel.getInstance(ScrollViewMainActivity.this);
                        // A false result leaves the stored lists untouched and shows the model's
                        // error message in dialog 1.
                        if (detailModel.parseJsonObject(result, unFirstFlg[position])) {
                            unFirstFlg[position] = true;
                            ArrayList<ArticleListBean> articleListBeenss = new ArrayList<ArticleListBean>();
                            // Builds a new list with one bean per tab; for example, with three
                            // tabs, nothing stored yet and a reply for tab 1, the result is
                            // [empty, reply, empty].
                            for (int i = 0; i < subCategoryListBean.size(); i++) {
                                if (i == position) {
                                    if (ifAdd) {
                                        // Append: the tab's stored items come first, then the new
                                        // page's items, so earlier rows keep their positions; the
                                        // recommend list is taken from the new reply.
                                        ArticleListBean articleListBeen = new ArticleListBean();
                                        ArrayList<RecommendBean> articleList = new ArrayList<RecommendBean>();
                                        // 加载更多时，把之前的给add进去
                                        for (int j = 0; j < articleListBeens.get(i).getCommonList()
                                                .size(); j++) {
                                            articleList.add(articleListBeens.get(i).getCommonList().get(j));
                                        }
                                        for (int j = 0; j < detailModel.getArticleListBean().getCommonList()
                                                .size(); j++) {
                                            articleList.add(detailModel.getArticleListBean().getCommonList().get(j));
                                        }
                                        articleListBeen.setCommonList(articleList);
                                        articleListBeen.setRecommendList(detailModel
                                                .getArticleListBean().getRecommendList());
                                        articleListBeenss.add(articleListBeen);
                                    } else {
                                        // Replace: the tab shows only the reply's items and
                                        // recommendations.
                                        ArticleListBean articleListBeen = new ArticleListBean();
                                        articleListBeen.setCommonList(detailModel.getArticleListBean()
                                                .getCommonList());
                                        articleListBeen.setRecommendList(detailModel.getArticleListBean()
                                                .getRecommendList());
                                        articleListBeenss.add(articleListBeen);
                                    }
                                } else {
                                    // A tab with no stored bean yet gets an empty one so indices
                                    // past it stay aligned.
                                    if (articleListBeens.size() <= i) {
                                        articleListBeenss.add(new ArticleListBean());
                                    } else {
                                        articleListBeenss.add(articleListBeens.get(i));
                                    }
                                }
                            }
                            // The old list is swapped out in one step, only after the new one is
                            // complete.
                            articleListBeens = articleListBeenss;
                            refreshAdapter(position);
                            isLoadingMore = false;
                            // 1 keeps load-more on for this tab; any other value turns it off.
                            int nextFlg = detailModel.getNextFlg();
                            setPullLoad(nextFlg, position);
                        } else {
                            if (ifAdd) {
                                // Undoes the increment from message 2 so the same page is asked
                                // for again on the next load-more.
                                pageNumList[position]--;
                            }
                            errorMsg = detailModel.getErrorMsg();
                            showDialog(1);
                        }
                        ((XListView) viewList.get(position)).stopRefresh();
                        ((XListView) viewList.get(position)).stopLoadMore();
                        // Reached after success and after a server error, so the spinner closes
                        // either way.
                        GrobleProgress.progressDismiss();
                    } catch (Exception e) {
                        GrobleProgress.progressDismiss();
                        e.printStackTrace();
                        // Parse errors go to onFailed, which frees the lock, ends this list's
                        // pull, rolls back a load-more page and shows the generic failure message.
                        onFailed(e);
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    GrobleProgress.progressDismiss();
                    submitLock = false;
                    // The list stops its pull, and a page that did not come is asked for again.
                    ((XListView) viewList.get(position)).stopRefresh();
                    ((XListView) viewList.get(position)).stopLoadMore();
                    if (ifAdd) {
                        pageNumList[position]--;
                    }
                    errorMsg = getString(R.string.load_failed);
                    showDialog(1);
                }
            });
            api.execute();
        } else if (ifAdd) {
            // dropped while another request runs: the page number stays where it was
            pageNumList[position]--;
        }
    }

    private void setPullLoad(int next_flg, int position) {
        // Only the value 1 turns load-more on.
        if (next_flg == 1) {
            ((XListView) viewList.get(position)).setPullLoadEnable(true);
        } else {
            ((XListView) viewList.get(position)).setPullLoadEnable(false);
        }
    }

    private void refreshAdapter(int position) {
        // Called only once the tab has had a successful reply, when articleListBeens already holds
        // an entry for every tab.
        articleListBean = articleListBeens.get(position);
        adapterList.get(position).refresh(articleListBean);
    }

    public void detail(View v) {
        switch (v.getId()) {
            case R.id.detail_backbtn:
                finish();
                break;
            case R.id.detail_personal:
                // Login status and user id are read from stored state on each tap; the personal
                // page opens only when the status is true and the id is non-empty, otherwise the
                // login screen opens.
                LoginStatus = Utils.getLoginStatus(ScrollViewMainActivity.this);
                userId = Utils.getLoginUserId(ScrollViewMainActivity.this);

                if (LoginStatus && !userId.equals("")) {
                    Intent detailPersonalintent = new Intent(ScrollViewMainActivity.this, PerosonalPageActivity.class);
                    detailPersonalintent.putExtra("title", "会员中心");
                    startActivity(detailPersonalintent);
                } else {
                    Intent detailPersonalGoLoginIntent = new Intent(ScrollViewMainActivity.this, LoginActivity.class);
                    startActivity(detailPersonalGoLoginIntent);
                }

                break;
        }
    }

    /**
     * 下拉刷新函数
     */
    @Override
    public void onRefresh() {
        // Each pull gets its own single-thread executor; the task waits two seconds and then posts
        // message 1. shutdown does not cancel the queued task.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    ScrollViewMainActivity.this.handler.sendEmptyMessage(1);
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
        // Same pattern as onRefresh, but posting message 2 after the two-second wait.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    ScrollViewMainActivity.this.handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        exe.shutdown();
    }
}
