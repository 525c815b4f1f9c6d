/*
 * Shows either the user's favorites or browsing history in a ScrollListviewDelete list backed by
 * BrowsedHistoryAdapter; the "title" intent extra chooses which. The two fetch methods post a
 * request through WebApi, parse the reply with UserFavorateModel into articleListBean, and push
 * that bean into the adapter. Delete and clear calls go to the server and, when the reply's
 * error_code is 200, re-run the matching fetch so the list reloads. All network methods share the
 * submitLock flag, so a call made while another request is pending is dropped, not queued. Tapping
 * a row opens WebActivity for that article.
 */
package com.calsazo.fengtaiwhxf.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.adapter.BrowsedHistoryAdapter;
import com.calsazo.fengtaiwhxf.mainpage.BaseActivity;
import com.calsazo.fengtaiwhxf.model.UserFavorateModel;
import com.calsazo.fengtaiwhxf.model.bean.ArticleListBean;
import com.calsazo.fengtaiwhxf.model.bean.RecommendBean;
import com.calsazo.fengtaiwhxf.request.ClearBrowseRequest;
import com.calsazo.fengtaiwhxf.request.ClearFavorateRequest;
import com.calsazo.fengtaiwhxf.request.DeleteBrowseRequest;
import com.calsazo.fengtaiwhxf.request.DeleteFavorateRequest;
import com.calsazo.fengtaiwhxf.request.GetAllFavorateRequest;
import com.calsazo.fengtaiwhxf.request.GetBrowseRequest;
import com.calsazo.fengtaiwhxf.request.WebApi;
import com.calsazo.fengtaiwhxf.utils.Utils;
import com.calsazo.fengtaiwhxf.view.GrobleProgress;
import com.calsazo.fengtaiwhxf.view.ScrollListviewDelete;
import com.calsazo.fengtaiwhxf.web.WebActivity;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class HistoryActivity extends BaseActivity implements ScrollListviewDelete.ItemClickListener{
    
    /**
     * Row taps reach this activity through its ItemClickListener implementation, registered in
     * getView.
     */
    private ScrollListviewDelete history_listview;
    /**
     * Rebuilt by setupHistoryAdapter in both onCreate and onResume around the current
     * articleListBean; refreshHistory updates it only when it is non-null.
     */
    private BrowsedHistoryAdapter browsedHistoryAdapter;
    
    TextView history_title;
    
    /**
     * Set first from the intent extra, then overwritten by Utils.getLoginUserId whenever a fetch
     * runs; the delete and clear requests reuse whatever value it holds at that moment.
     */
    private String userId = "";
    /**
     * Selects the mode: every branch compares it with "收藏夹" (favorites) or "浏览历史" (browsing
     * history), and any other value makes fetch, delete and clear do nothing. It is also the
     * header text and part of the clear-dialog message.
     */
    public String title = "";
    /**
     * Starts as an empty bean so adapter setup and the clear button have something to read before
     * the first reply; replaced by the model's bean on each successful parse.
     */
    ArticleListBean articleListBean = new ArticleListBean();
    
    /**提交锁（防止重复提交）*/
    private boolean submitLock = false;
    
    /**是否首次执行 */
    public boolean isFirstRun = true;
    
    ArrayList<RecommendBean> recommendBeens = new ArrayList<RecommendBean>();

    /**
     * getView must run before the extras are read because history_title is set from them; the
     * adapter is set up before the fetch so refreshHistory finds a non-null adapter when the reply
     * arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        
        getView();
        
        if (getIntent() != null) {
            userId = getIntent().getStringExtra("userId");
            title = getIntent().getStringExtra("title");
            history_title.setText(title);
        }
        
        setupHistoryAdapter();
        
        if (title.equals("收藏夹")) {
            getAllFavorateAPI();
        } else if (title.equals("浏览历史")) {
            getHistoryAPI();
        }
        
    }
    
    /**
     * Only history mode refetches here; favorites reload only from onCreate or after a delete or
     * clear. On first launch, if the onCreate fetch still holds submitLock, this call is skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();
         
        // The adapter is recreated around articleListBean as it stands, so the list shows the last
        // loaded data until a new reply replaces it.
        setupHistoryAdapter();
        
        if (!title.equals("收藏夹") && title.equals("浏览历史")) {
            getHistoryAPI();
        }
    }
    
    private void getView() {
        history_title = (TextView) findViewById(R.id.history_title);
        history_listview = (ScrollListviewDelete) findViewById(R.id.history_listview);
        history_listview.setOnItemClickListener(this);
    }

    /**
     * Handles the back and clear buttons by view id. Clear opens the confirmation dialog only when
     * the loaded list has at least one item; with a null bean or an empty list the tap does
     * nothing.
     */
    public void history(View v) {
        switch (v.getId()) {
            case R.id.history_backbtn:
                finish();
                break;
            case R.id.history_clear:     
                if (articleListBean == null) {
                    
                } else if (articleListBean.getCommonList().size() == 0) {
                        
                } else {
                    showDialog();
                }
                break;
            default:
                break;
        }
    }
    
    /** 获取收藏*/
    public void getAllFavorateAPI() {
        
        // If another request still holds the lock, this call returns without fetching.
        if (!submitLock) {
            submitLock = true;
            
            errorMsg = "";
            // Reads userId from the login state, replacing the value taken from the intent.
            userId = Utils.getLoginUserId(HistoryActivity.this);
            
            GrobleProgress.createLoadingDialog(HistoryActivity.this);
            
            GetAllFavorateRequest getAllFavorateRequest = new GetAllFavorateRequest(HistoryActivity.this, userId);
            WebApi webApi = new WebApi(getAllFavorateRequest.getHttpPost());
            webApi.setWebApiListener(new WebApi.WebApiListener() {
                
                @Override
                public void onFinished(HttpRequestBase request, String json) {
                    // The lock is released before parsing, so an exception in the try block cannot
                    // leave it set.
                    submitLock = false;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // isFirstRun is true only until the first successful parse of either list
                        // and is passed to both getInstance and parseJsonObject.
                        UserFavorateModel model = UserFavorateModel.getInstance(HistoryActivity.this, isFirstRun);
                        boolean isParseJsonOk = model.parseJsonObject(jsonObject, isFirstRun);
                        
                        if (isParseJsonOk){
                            articleListBean = model.getArticleListBean();
                            int nextFlag = model.getNextFlg();
                            isFirstRun = false;
                            refreshHistory(nextFlag);
                        } else {
                            errorMsg = model.getErrorMsg();
                            // On a failed parse the model's message is stored in errorMsg before
                            // managed dialog 1 is requested.
                            showDialog(1);
                        }
                        
                        GrobleProgress.progressDismiss();
                        
                    } catch (Exception e) {
                        // The progress dialog was shown before the request, so it is dismissed on
                        // the exception path as well.
                        GrobleProgress.progressDismiss();
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onFailed(Exception ex) {
                    // On a network failure the lock is released and the list is left unchanged.
                    GrobleProgress.progressDismiss();
                    submitLock = false;
                }
            });
            webApi.execute();
        }
        
    }
    
    /**获取历史浏览 */
    public void getHistoryAPI() {
        
        if (!submitLock) {
            submitLock = true;
            
            errorMsg = "";
            userId = Utils.getLoginUserId(HistoryActivity.this);
            
            GrobleProgress.createLoadingDialog(HistoryActivity.this);
            
            GetBrowseRequest getBrowseRequest = new GetBrowseRequest(HistoryActivity.this, userId);
            WebApi webApi = new WebApi(getBrowseRequest.getHttpPost());
            webApi.setWebApiListener(new WebApi.WebApiListener() {
                
                @Override
                public void onFinished(HttpRequestBase request, String json) {
                    submitLock = false;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        UserFavorateModel model = UserFavorateModel.getInstance(HistoryActivity.this, isFirstRun);
                        boolean isParseJsonOk = model.parseJsonObject(jsonObject, isFirstRun);
                        
                        if (isParseJsonOk){
                            articleListBean = model.getArticleListBean();
                            int nextFlag = model.getNextFlg();
                            isFirstRun = false;
                            refreshHistory(nextFlag);
                        } else {
                            errorMsg = model.getErrorMsg();
                            showDialog(1);
                        }
                        
                        GrobleProgress.progressDismiss();
                        
                    } catch (Exception e) {
                        GrobleProgress.progressDismiss();
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onFailed(Exception ex) {
                    GrobleProgress.progressDismiss();
                    submitLock = false;
                }
            });
            webApi.execute();
        }
        
    }
    
    /**
     * Creates a fresh adapter each time rather than refreshing the old one.
     */
    private void setupHistoryAdapter() {
        browsedHistoryAdapter = new BrowsedHistoryAdapter(this, articleListBean);
        history_listview.setAdapter(browsedHistoryAdapter);
 
    }
    
    /**
     * Hands the adapter the new bean together with the nextFlag read from the model.
     */
    private void refreshHistory(int nextFlag) {
        if (null != browsedHistoryAdapter) {
            browsedHistoryAdapter.refresh(articleListBean, nextFlag);
        }
    }

    /**
     * Opens the tapped row in WebActivity, passing its title, URL and id as the extras "title",
     * "Url" and "articleId". Nothing happens when the list is null or empty.
     */
    @Override
    public void onItemClick(int position) {
        if (articleListBean.getCommonList() == null) {
            
        } else if (articleListBean.getCommonList().size() > 0) {
            Intent intent = new Intent (HistoryActivity.this, WebActivity.class);
            intent.putExtra("title", articleListBean.getCommonList().get(position).getTitle());
            intent.putExtra("Url", articleListBean.getCommonList().get(position).getUrl());
            intent.putExtra("articleId", articleListBean.getCommonList().get(position).getId());
            startActivity(intent);
        }
    }
    
    /**
     * Deletes the row at position: favorites send the row's article id, history sends its
     * browseId. A position past the end, a null bean or an unrecognised title does nothing.
     */
    public void deleteOneGoodsItem(int position) {
        if (articleListBean.getCommonList() == null) {
            
        } else if (articleListBean.getCommonList().size() > 0) {
            if (articleListBean.getCommonList().size() > position) {
                RecommendBean bean = articleListBean.getCommonList().get(position);
                if (null != bean) {
                    String articleId = bean.getId();
                    String browseId = bean.getBrowseId();
                    if (title.equals("收藏夹")) {
                        sendDeleteFavorateAPI(articleId);
                    } else if (title.equals("浏览历史")) {
                        sendDeleteBrowseAPI(browseId);
                    }
                }
            }
        }
    }
    
    /**
     * Removes one favorite using userId and the article id. Unlike the fetches, no progress dialog
     * is shown, and the reply is read directly rather than through UserFavorateModel.
     */
    private void sendDeleteFavorateAPI(String articleId) {
        if (!submitLock) {
            submitLock = true;
            
            errorMsg = "";

            DeleteFavorateRequest request = new DeleteFavorateRequest(this, userId, articleId);
            WebApi webApi = new WebApi(request.getHttpPost());
            webApi.setWebApiListener(new WebApi.WebApiListener() {
                
                @Override
                public void onFinished(HttpRequestBase httpRequest, String json) {
                    // The lock must be released before the reload below; if it were still set,
                    // getAllFavorateAPI or getHistoryAPI would return without fetching and the
                    // list would not refresh.
                    submitLock = false;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int errorCode = jsonObject.getInt("error_code");
                        // 200 means success, so the list matching the title is fetched again.
                        if (errorCode == 200) {
                            if (title.equals("收藏夹")) {
                                getAllFavorateAPI();
                            } else if (title.equals("浏览历史")) {
                                getHistoryAPI();
                            }
                        } else {
                            // Any other code shows the reply's error_message through dialog 1.
                            errorMsg = jsonObject.getString("error_message");
                            showDialog(1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onFailed(Exception ex) {
                    // A network failure only releases the lock; no message is shown and the list
                    // is untouched.
                    submitLock = false;
                }
            });
            webApi.execute();
        }
    }
    
    /**
     * Same handling as sendDeleteFavorateAPI, but the request carries only the browse record's id,
     * without userId.
     */
    private void sendDeleteBrowseAPI(String browseId) {
        if (!submitLock) {
            submitLock = true;
            
            errorMsg = "";
            
            DeleteBrowseRequest request = new DeleteBrowseRequest(this, browseId);
            WebApi webApi = new WebApi(request.getHttpPost());
            webApi.setWebApiListener(new WebApi.WebApiListener() {
                
                @Override
                public void onFinished(HttpRequestBase httpRequest, String json) {
                    submitLock = false;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int errorCode = jsonObject.getInt("error_code");
                        if (errorCode == 200) {
                            if (title.equals("收藏夹")) {
                                getAllFavorateAPI();
                            } else if (title.equals("浏览历史")) {
                                getHistoryAPI();
                            }
                        } else {
                            errorMsg = jsonObject.getString("error_message");
                            showDialog(1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onFailed(Exception ex) {
                    submitLock = false;
                }
            });
            webApi.execute();
        }
    }
    
    /**
     * Runs after the dialog is confirmed in favorites mode and clears all favorites for userId; on
     * error_code 200 it reloads the list and calls clearData on the model.
     */
    private void sendClearFavorateAPI() {
        if (!submitLock) {
            submitLock = true;
            
            errorMsg = "";
            
            ClearFavorateRequest request = new ClearFavorateRequest(this, userId);
            WebApi webApi = new WebApi(request.getHttpPost());
            webApi.setWebApiListener(new WebApi.WebApiListener() {
                
                @Override
                public void onFinished(HttpRequestBase httpRequest, String json) {
                    submitLock = false;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // The model is obtained with the current isFirstRun, which is false once
                        // any list has loaded successfully.
                        UserFavorateModel model = UserFavorateModel.getInstance(HistoryActivity.this, isFirstRun);
                        int errorCode = jsonObject.getInt("error_code");
                        if (errorCode == 200) {
                            
                            if (title.equals("收藏夹")) {
                                // The reload is started first and clearData is called right after
                                // it, in both branches.
                                getAllFavorateAPI();
                                model.clearData();
                            } else if (title.equals("浏览历史")) {
                                getHistoryAPI();
                                model.clearData();
                            }
                        } else {
                            errorMsg = jsonObject.getString("error_message");
                            showDialog(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onFailed(Exception ex) {
                    submitLock = false;
                }
            });
            webApi.execute();
        }
    }
    
    /**
     * History counterpart of sendClearFavorateAPI, sending ClearBrowseRequest with userId; the
     * reply is handled the same way.
     */
    private void sendClearBrowseAPI() {
        
        if (!submitLock) {
            submitLock = true;
            
            errorMsg = "";
            
            ClearBrowseRequest request = new ClearBrowseRequest(this, userId);
            WebApi webApi = new WebApi(request.getHttpPost());
            webApi.setWebApiListener(new WebApi.WebApiListener() {
                
                @Override
                public void onFinished(HttpRequestBase httpRequest, String json) {
                    submitLock = false;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        UserFavorateModel model = UserFavorateModel.getInstance(HistoryActivity.this, isFirstRun);
                        int errorCode = jsonObject.getInt("error_code");
                        if (errorCode == 200) {
                            
                            if (title.equals("收藏夹")) {
                                getAllFavorateAPI();
                                model.clearData();
                            } else if (title.equals("浏览历史")) {
                                getHistoryAPI();
                                model.clearData();
                            }
                        } else {
                            errorMsg = jsonObject.getString("error_message");
                            showDialog(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onFailed(Exception ex) {
                    submitLock = false;
                }
            });
            webApi.execute();
        }
    }
    
    /**
     * Asks to confirm clearing, with the message "清空" (clear) followed by the title. The confirm
     * button ("确定") picks the clear call by title, and both it and "取消" (cancel) dismiss the
     * dialog; it can also be cancelled with back.
     */
    private void showDialog() {
        AlertDialog dialog = new AlertDialog.Builder(HistoryActivity.this)
                .setTitle("")
                .setMessage("清空"+ title)
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (title.equals("收藏夹")) {
                            sendClearFavorateAPI();
                        } else if (title.equals("浏览历史")) {
                            sendClearBrowseAPI();
                        }
                            
                        dialog.dismiss();
                        
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }
}
