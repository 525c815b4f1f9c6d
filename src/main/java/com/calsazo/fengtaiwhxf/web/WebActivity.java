/*
 * Shows one article's web page in a WebView, records the visit and lets the user star, unstar or
 * share it. The caller passes "title", "Url" and "articleId" as intent extras. The id "文化地图" hides
 * the star and skips every server call. For other articles with a logged-in user id, addBrowseAPI
 * posts the visit and on success chains into getFavorateAPI, which sets favorFlg and the star icon
 * from the server. The four request methods share submitLock, so a call made while another request
 * is pending sends nothing.
 */
package com.calsazo.fengtaiwhxf.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.login.LoginActivity;
import com.calsazo.fengtaiwhxf.mainpage.BaseActivity;
import com.calsazo.fengtaiwhxf.request.AddBrowseRequest;
import com.calsazo.fengtaiwhxf.request.AddFavorateRequest;
import com.calsazo.fengtaiwhxf.request.DeleteFavorateRequest;
import com.calsazo.fengtaiwhxf.request.GetFavorateRequest;
import com.calsazo.fengtaiwhxf.request.WebApi;
import com.calsazo.fengtaiwhxf.utils.Utils;
import com.calsazo.fengtaiwhxf.view.GrobleProgress;

import java.util.HashMap;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {

    WebView websearchview;
    private boolean LoginStatus = false;
    /**
     * Mirrors the star icon. It is flipped before the add or delete request is sent, flipped back
     * when that request fails, and reset from the server by getFavorateAPI.
     */
    private boolean favorFlg = false;
    /**
     * Set when one of the four request methods sends and cleared in that request's onFinished or
     * onFailed; any request method called while it is set returns without sending.
     */
    private boolean submitLock = false;
    private String userId = "";
    private String articleId = "";
    TextView detail_title, websearch_title_txt;
    ImageView websearch_back, web_favor;
    String title = "", Url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_websearch);

        if (getIntent() != null) {

            title = getIntent().getStringExtra("title");
            Url = getIntent().getStringExtra("Url");
            articleId = getIntent().getStringExtra("articleId");
        }
        // An empty id means no logged-in user; it gates the browse request below.
        userId = Utils.getLoginUserId(this);

        getView();
        setWebView();
        // For the map page the title extra is replaced and the star hidden, and no browse or
        // favourite request is sent from here or from onResume.
        if (articleId.equals("文化地图")) {
            title = "文化地图";
            web_favor.setVisibility(View.GONE);
        } else {
            if (!userId.equals("")) {
                addBrowseAPI();
            }
        }
        detail_title.setText(title);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again because web() opens LoginActivity when a user without a login taps the star,
        // so the id can change while this activity is paused.
        userId = Utils.getLoginUserId(this);
        if (!articleId.equals("文化地图")) {
            if (!userId.equals("")) {
                // onResume also runs right after onCreate, so this repeats the onCreate call;
                // while that first browse request is pending, submitLock makes this one return
                // without sending.
                addBrowseAPI();
            }
        }

    }

    private void getView() {
        web_favor = (ImageView) findViewById(R.id.web_favor);

        websearchview = (WebView) findViewById(R.id.websearchview);
        websearchview.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        detail_title = (TextView) findViewById(R.id.detail_title);
    }

    private void setWebView() {
        WebSettings webSettings = websearchview.getSettings();
        // 设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存

        // 设置Web视图
        websearchview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(
                    String origin,
                    GeolocationPermissions.Callback callback) {
                // Only the origin of the page first loaded gets location. The false third argument
                // tells WebView not to remember the answer, so the prompt returns on later
                // requests.
                if (isPageOrigin(origin)) {
                    callback.invoke(origin, true, false);
                } else {
                    callback.invoke(origin, false, false);
                }
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        // 加载需要显示的网页
        websearchview.loadUrl(Url);
        // 设置Web视图
        websearchview.setWebViewClient(new MyWebViewClient());
    }

    private boolean isPageOrigin(String origin) {
        if (origin == null || Url == null) {
            return false;
        }
        Uri page = Uri.parse(Url);
        Uri requested = Uri.parse(origin);
        return page.getScheme() != null
                && page.getScheme().equalsIgnoreCase(requested.getScheme())
                && page.getHost() != null
                && page.getHost().equalsIgnoreCase(requested.getHost())
                && page.getPort() == requested.getPort();
    }

    /**
     * Handles the buttons by view id. Back walks page history before finishing the activity. For
     * the star, a set favorFlg is cleared and a delete sent. Otherwise login status and id are
     * read again: a logged-in user with a non-empty id gets favorFlg set and an add sent, and
     * anyone else is sent to LoginActivity with the flag unchanged.
     */
    public void web(View view) {
        switch (view.getId()) {
            case R.id.web_backbtn:
                if (websearchview.canGoBack()) {
                    websearchview.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.web_favor:
                // The icon is not changed here; it follows the server once the request's success
                // chains into getFavorateAPI.
                if (favorFlg) {
                    favorFlg = false;
                    deleteFavorateAPI();
                } else {
                    LoginStatus = Utils.getLoginStatus(WebActivity.this);
                    userId = Utils.getLoginUserId(WebActivity.this);

                    if (LoginStatus && !userId.equals("")) {
                        favorFlg = true;
                        addFavorateAPI();
                    } else {
                        Intent intent = new Intent(WebActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                    }
                }
                break;

            case R.id.web_share:
                share();
                break;

            default:
                break;
        }
    }

    /**
     * The share text is the article title, with a fixed headline, the app icon as image and the
     * share_url string resource as link; every share outcome only shows a toast.
     */
    private void share() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle("文章不错，快来下载阅读吧！");
        // text是分享文本，所有平台都需要这个字段
        oks.setText(title);
        // 分享的图片使用应用图标
        oks.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.logo_1024));
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(getString(R.string.share_url));

        //设置分享回调
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(WebActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(WebActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(WebActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
            }
        });

        // 启动分享GUI
        oks.show(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first event of a held Back key steps back in page history; with no history
        // left, or for other keys, default handling runs.
        if ((websearchview.canGoBack())
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            websearchview.goBack(); // goBack()表示返回webView的上一页面

            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Keeps every followed link inside this WebView by loading it here and returning true; pages
     * with a certificate error are not loaded, since the handler is cancelled.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            websearchview.loadUrl(url); // 使用当前WebView加载网页
            return true; // 返回true,代表事件已处理,事件流到此终止
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            handler.cancel();
        }
    }

    /**
     * Shows a loading dialog and asks the server whether this user has starred the article. With
     * error_code 200, isFavorated 0 sets the kongxinxing icon and clears favorFlg, and 1 sets
     * shixinxing and sets the flag; missing data or any other value leaves both unchanged. Other
     * codes show dialog 1 with error_message. The dialog is dismissed on every path.
     */
    private void getFavorateAPI() {
        if (!submitLock) {
            submitLock = true;
            this.errorMsg = "";

            GrobleProgress.createLoadingDialog(this);
            GetFavorateRequest request = new GetFavorateRequest(WebActivity.this, userId, articleId);

            WebApi api = new WebApi(request.getHttpPost());
            api.setWebApiListener(new WebApi.WebApiListener() {

                @Override
                public void onFinished(HttpRequestBase request, String responseBody) {
                    submitLock = false;

                    try {

                        JSONObject json = new JSONObject(responseBody);

                        if (json.getInt("error_code") == 200) {
                            if (!json.isNull("data")) {
                                JSONObject data = json.getJSONObject("data");
                                if (data != null && !data.isNull("isFavorated")) {
                                    if (data.getInt("isFavorated") == 0) {
                                        favorFlg = false;
                                        web_favor.setImageDrawable(getResources().getDrawable(R.drawable.kongxinxing));
                                    } else if (data.getInt("isFavorated") == 1) {
                                        favorFlg = true;
                                        web_favor.setImageDrawable(getResources().getDrawable(R.drawable.shixinxing));
                                    }
                                }
                            }
                        } else {
                            errorMsg = json.getString("error_message");
                            showDialog(1);
                        }

                        GrobleProgress.progressDismiss();
                    } catch (Exception e) {
                        GrobleProgress.progressDismiss();
                        // 取消加载动画
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    GrobleProgress.progressDismiss();
                    submitLock = false;
                    // 取消加载动画
                }

            });
            api.execute();
        }
    }

    /**
     * Records the visit without a loading dialog; only an error_code of 200 leads to
     * getFavorateAPI, so the star is refreshed only after the server accepts the visit.
     */
    private void addBrowseAPI() {
        if (!submitLock) {
            submitLock = true;
            this.errorMsg = "";
            AddBrowseRequest request = new AddBrowseRequest(WebActivity.this, userId, articleId);

            WebApi api = new WebApi(request.getHttpPost());
            api.setWebApiListener(new WebApi.WebApiListener() {

                @Override
                public void onFinished(HttpRequestBase request, String responseBody) {
                    // Released before the chained getFavorateAPI call, which would otherwise find
                    // the lock set and return without sending.
                    submitLock = false;

                    try {

                        JSONObject json = new JSONObject(responseBody);

                        if (json.getInt("error_code") == 200) {
                            getFavorateAPI();
                        } else {
                            errorMsg = json.getString("error_message");
                            showDialog(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    submitLock = false;
                }

            });
            api.execute();
        }
    }

    /**
     * favorFlg was already set by web(). On 200 the server state is read again; a non-200 code or
     * a transport failure clears the flag, and a non-200 code also shows error_message. A response
     * that is not valid JSON is only logged and leaves the flag set.
     */
    private void addFavorateAPI() {
        if (!submitLock) {
            submitLock = true;
            this.errorMsg = "";
            AddFavorateRequest request = new AddFavorateRequest(WebActivity.this, userId, articleId);

            WebApi api = new WebApi(request.getHttpPost());
            api.setWebApiListener(new WebApi.WebApiListener() {

                @Override
                public void onFinished(HttpRequestBase request, String responseBody) {
                    submitLock = false;

                    try {

                        JSONObject json = new JSONObject(responseBody);

                        if (json.getInt("error_code") == 200) {
                            getFavorateAPI();
                        } else {
                            favorFlg = false;
                            errorMsg = json.getString("error_message");
                            showDialog(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    submitLock = false;
                    favorFlg = false;
                }

            });
            api.execute();
        }
    }

    /**
     * Counterpart of addFavorateAPI: web() has already cleared favorFlg, and it is set back on a
     * non-200 code or a transport failure; on 200 getFavorateAPI reloads the icon and flag.
     */
    private void deleteFavorateAPI() {
        if (!submitLock) {
            submitLock = true;
            this.errorMsg = "";
            DeleteFavorateRequest request = new DeleteFavorateRequest(WebActivity.this, userId, articleId);

            WebApi api = new WebApi(request.getHttpPost());
            api.setWebApiListener(new WebApi.WebApiListener() {

                @Override
                public void onFinished(HttpRequestBase request, String responseBody) {
                    submitLock = false;

                    try {

                        JSONObject json = new JSONObject(responseBody);

                        if (json.getInt("error_code") == 200) {
                            getFavorateAPI();
                        } else {
                            favorFlg = true;
                            errorMsg = json.getString("error_message");
                            showDialog(1);
                        }
                    } catch (Exception e) {
                        // A parse failure only dismisses any open loading dialog; favorFlg keeps
                        // the value web() gave it.
                        GrobleProgress.progressDismiss();
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    submitLock = false;
                    favorFlg = true;
                }

            });
            api.execute();
        }

    }
}
