/*
 * Shows one coupon and lets the user either claim it or redeem it, depending on the "original"
 * extra from the launching screen (CouponListActivity passes 0, claim mode). onCreate reads the
 * extras and sets the layout for the mode. Each onResume fetches the coupon again; the response
 * replaces couponBean, and refreshCoupon then fills the text, QR code, image slides and button
 * state. Claim and redeem use the same request pattern, and on code 200 they disable the button on
 * screen without fetching again. Once images arrive, a Handler advances the image ViewPager every
 * 5 seconds, and a dot strip bitmap is redrawn on each page change.
 */
package com.calsazo.fengtaiwhxf.coupon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.adapter.DetailViewPagerAdapter;
import com.calsazo.fengtaiwhxf.login.LoginActivity;
import com.calsazo.fengtaiwhxf.mainpage.BaseActivity;
import com.calsazo.fengtaiwhxf.model.CouponInfoModel;
import com.calsazo.fengtaiwhxf.request.GetCouponInfoRequest;
import com.calsazo.fengtaiwhxf.request.ReceiveCouponRequest;
import com.calsazo.fengtaiwhxf.request.UseCouponRequest;
import com.calsazo.fengtaiwhxf.request.WebApi;
import com.calsazo.fengtaiwhxf.utils.Utils;
import com.calsazo.fengtaiwhxf.view.GrobleProgress;
import com.calsazo.qrcodelib.QRCodeUtil.QRCodeUtil;
import com.google.gson.Gson;

import java.util.HashMap;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class CouponDetailActivity extends BaseActivity {

    private ViewPager detail_viewpager;
    private TextView detail_text;
    private ImageView detail_dot_img;
    private TextView coupon_detail_content_text;
    private TextView coupon_detail_date_text;
    private TextView coupon_detail_method_text;
    private TextView coupon_detail_address_text;
    private TextView coupon_detail_code_text;
    private Button coupon_detail_receive_btn;
    private DetailViewPagerAdapter viewPagerAdapter;
    private ImageView coupon_detail_code_img;
    private RelativeLayout coupon_detail_code_layout;
    private TextView coupon_detail_use_hint_text;

    /**
     * Read again from Utils on every claim tap, so the value at creation time never matters.
     */
    private boolean LoginStatus = false;
    private String userId = "";
    private String couponId = "";
    private String title = "";

    /**
     * 0, which is also the default when the extra is absent, means claim mode. Any other value
     * means redeem mode, which shows the code area and use hint and makes the button redeem.
     */
    private int original = 0;
    /**
     * Starts as an empty bean and is replaced as a whole by each successful info response.
     * refreshCoupon, share's title and setDotView all read whatever instance is current.
     */
    private CouponInfoModel.DataBean.CouponBean couponBean = new CouponInfoModel.DataBean.CouponBean();

    /**
     * Created only once, on the first refresh that has at least one image. Its non-null value
     * stops later refreshes from building a second auto-turn handler.
     */
    private Handler mHandler;
    /**
     * The self-reposting page-turn task. removeTimer needs this same reference to cancel the
     * pending post.
     */
    private Runnable autoRun;
    //记录ViewPager自动切换是否在运行
    public boolean isTimerRun = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coupon_detail);

        if (getIntent() != null) {
            // couponId stays null if the extra is missing, and is sent as-is with every request
            // below.
            original = getIntent().getIntExtra("original", 0);
            couponId = getIntent().getStringExtra("couponId");
        }

        initView();

        setView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate means that returning from LoginActivity, or any
        // other screen, shows the current received, used and expired state.
        getCouponInfoAPI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the self-posting page turner would otherwise run on after the screen is gone
        if (mHandler != null) {
            // removeTimer dereferences mHandler, and no handler exists when no images were ever
            // loaded, hence the guard.
            removeTimer();
        }
    }

    private void initView() {
        detail_viewpager = (ViewPager) findViewById(R.id.coupon_detail_viewpager);
        detail_text = (TextView) findViewById(R.id.coupon_detail_name_text);
        detail_dot_img = (ImageView) findViewById(R.id.coupon_detail_dot_img);
        coupon_detail_content_text = (TextView) findViewById(R.id.coupon_detail_content_text);
        coupon_detail_date_text = (TextView) findViewById(R.id.coupon_detail_date_text);
        coupon_detail_method_text = (TextView) findViewById(R.id.coupon_detail_method_text);
        coupon_detail_address_text = (TextView) findViewById(R.id.coupon_detail_address_text);
        coupon_detail_code_text = (TextView) findViewById(R.id.coupon_detail_code_text);
        coupon_detail_use_hint_text = (TextView) findViewById(R.id.coupon_detail_use_hint_text);
        coupon_detail_receive_btn = (Button) findViewById(R.id.coupon_detail_receive_btn);
        coupon_detail_code_img = (ImageView) findViewById(R.id.coupon_detail_code_img);
        coupon_detail_code_layout = (RelativeLayout) findViewById(R.id.coupon_detail_code_layout);

    }

    private void setView() {
        // Created empty here; refreshSlideAdapter fills it and attaches it to the pager once
        // coupon data arrives.
        viewPagerAdapter = new DetailViewPagerAdapter(this);

        // Only sets the starting labels and visibility. refreshCoupon later overrides the button's
        // text, background and enabled state from the fetched flags.
        if (original == 0) {
            coupon_detail_code_layout.setVisibility(View.GONE);
            coupon_detail_receive_btn.setText("立即领取");
            coupon_detail_use_hint_text.setVisibility(View.GONE);
        } else {
            coupon_detail_code_layout.setVisibility(View.VISIBLE);
            coupon_detail_receive_btn.setText("核销");
            coupon_detail_use_hint_text.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.coupon_detail_back_btn:
                finish();
                break;
            case R.id.coupon_detail_share_btn:
                share();
                break;
            case R.id.coupon_detail_receive_btn:
                // Claiming needs both a true login flag and a non-empty user id. Otherwise the
                // login screen opens, and the onResume fetch after returning updates the button.
                if (original == 0) {
                    LoginStatus = Utils.getLoginStatus(this);
                    userId = Utils.getLoginUserId(this);
                    if (LoginStatus && !userId.equals("")) {
                        receiveCouponAPI();
                    } else {
                        startActivity(new Intent(this, LoginActivity.class));
                    }
                } else {
                    // Redeeming needs confirmation. useCouponAPI runs only from the negative
                    // button, labelled 使用 ("use"), while the positive button, labelled 取消
                    // ("cancel"), only dismisses. Cancelling by back or outside touch also does
                    // nothing.
                    new AlertDialog.Builder(CouponDetailActivity.this).setTitle("确认现在使用此优惠券么?")
                            .setCancelable(true)
                            .setNegativeButton("使用", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    useCouponAPI();
                                }
                            })
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .show();
                }
                break;
            default:
                break;
        }
    }

    private void share() {
        OnekeyShare oks = new OnekeyShare();

        oks.disableSSOWhenAuthorize();
        oks.setTitle("快来领取优惠券!");
        oks.setText(title);
        oks.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.logo_1024));
        oks.setUrl(getString(R.string.share_url));
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(CouponDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(CouponDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(CouponDetailActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
            }
        });
        oks.show(this);
    }

    private void useCouponAPI() {
        // errorMsg belongs to BaseActivity. It is cleared here and holds the server's
        // error_message when showDialog(1) is called for a non-200 code.
        errorMsg = "";
        userId = Utils.getLoginUserId(this);
        // The loading dialog is dismissed on every path of the listener: success, error code,
        // parse exception and onFailed.
        GrobleProgress.createLoadingDialog(this);
        UseCouponRequest useCouponRequest = new UseCouponRequest(this, userId, couponId);
        WebApi webApi = new WebApi(useCouponRequest.getHttpPost());
        webApi.setWebApiListener(new WebApi.WebApiListener() {
            @Override
            public void onFinished(HttpRequestBase request, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only error_code 200 counts as success. A response that is not JSON, or lacks
                    // the key, throws a JSONException into the catch, which only dismisses the
                    // progress dialog.
                    if (jsonObject.getInt("error_code") == 200) {
                        errorMsg = "使用成功！";
                        new AlertDialog.Builder(CouponDetailActivity.this).setTitle("")
                                .setMessage(errorMsg)
                                        .setCancelable(true)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .show();
                        // The used state is applied on screen only. The next onResume fetch gets
                        // it from the server through is_used.
                        coupon_detail_receive_btn.setBackgroundResource(R.drawable.elliptical_button_gray);
                        coupon_detail_receive_btn.setEnabled(false);
                        coupon_detail_receive_btn.setText("已核销");
                    } else {
                        errorMsg = jsonObject.getString("error_message");
                        showDialog(1);
                    }
                    GrobleProgress.progressDismiss();
                } catch (Exception ex) {
                    GrobleProgress.progressDismiss();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailed(Exception e) {
                GrobleProgress.progressDismiss();

            }
        });
        webApi.execute();
    }

    private void receiveCouponAPI() {
        errorMsg = "";
        userId = Utils.getLoginUserId(this);
        GrobleProgress.createLoadingDialog(this);
        ReceiveCouponRequest receiveCouponRequest = new ReceiveCouponRequest(this, userId, couponId);
        WebApi webApi = new WebApi(receiveCouponRequest.getHttpPost());
        webApi.setWebApiListener(new WebApi.WebApiListener() {
            @Override
            public void onFinished(HttpRequestBase request, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Same result handling as useCouponAPI, but marks the button as received
                    // (已领取).
                    if (jsonObject.getInt("error_code") == 200) {
                        errorMsg = "领取成功！";
                        new AlertDialog.Builder(CouponDetailActivity.this).setTitle("")
                                .setMessage(errorMsg)
                                .setCancelable(true)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                        // Matches the claim-mode received state that refreshCoupon sets when
                        // is_received is 1, so the button looks the same after the next fetch.
                        coupon_detail_receive_btn.setBackgroundResource(R.drawable.elliptical_button_gray);
                        coupon_detail_receive_btn.setEnabled(false);
                        coupon_detail_receive_btn.setText("已领取");
                    } else {
                        errorMsg = jsonObject.getString("error_message");
                        showDialog(1);
                    }
                    GrobleProgress.progressDismiss();
                } catch (Exception ex) {
                    GrobleProgress.progressDismiss();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailed(Exception e) {
                GrobleProgress.progressDismiss();

            }
        });
        webApi.execute();
    }

    private void getCouponInfoAPI() {
        errorMsg = "";

        userId = Utils.getLoginUserId(this);
        GrobleProgress.createLoadingDialog(this);
        GetCouponInfoRequest getCouponInfoRequest = new GetCouponInfoRequest(this, userId, couponId);
        WebApi webApi = new WebApi(getCouponInfoRequest.getHttpPost());
        webApi.setWebApiListener(new WebApi.WebApiListener() {
            @Override
            public void onFinished(HttpRequestBase request, String result) {
                try {
                    // A null data or coupon object leads to a NullPointerException in getCoupon or
                    // refreshCoupon. The catch takes it and the screen keeps its previous content.
                    CouponInfoModel cim = new Gson().fromJson(result, CouponInfoModel.class);
                    if (cim.getError_code() == 200) {
                        couponBean = cim.getData().getCoupon();
                        refreshCoupon();
                    } else {
                        errorMsg = cim.getError_message();
                        showDialog(1);
                    }
                    GrobleProgress.progressDismiss();
                } catch (Exception ex) {
                    GrobleProgress.progressDismiss();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailed(Exception e) {
                GrobleProgress.progressDismiss();

            }
        });
        webApi.execute();
    }

    private void refreshCoupon() {
        // The share text is the name and content on two lines. A null field is joined as the text
        // "null", because Java string concatenation does that.
        title = couponBean.getName() + "\n" + couponBean.getContent();
        refreshSlideAdapter();
        // Only the name is null-checked. The other fields go straight to setText and string joins.
        if (couponBean.getName() != null) {
            detail_text.setText(couponBean.getName());
        }
        coupon_detail_content_text.setText(couponBean.getContent());
        coupon_detail_date_text.setText(couponBean.getStart_time() + " - " + couponBean.getEnd_time());
        coupon_detail_method_text.setText(couponBean.getMethod());
        coupon_detail_address_text.setText(couponBean.getAddr());
        coupon_detail_code_text.setText(couponBean.getCoupon_code());
        // The QR image is built even in claim mode, where its layout is hidden. 200 is the size
        // argument passed to QRCodeUtil.
        coupon_detail_code_img.setImageBitmap(QRCodeUtil.createQRCodeBitmap(couponBean.getCoupon_code(), 200));
        // Claim mode checks only is_received. Redeem mode checks is_used first, then is_expired,
        // then is_received, so a used coupon that is also expired shows 已核销 ("redeemed"). If none
        // is 1, the button keeps its current state.
        if (original == 0) {
            if (couponBean.getIs_received() == 1) {
                coupon_detail_receive_btn.setBackgroundResource(R.drawable.elliptical_button_gray);
                coupon_detail_receive_btn.setEnabled(false);
                coupon_detail_receive_btn.setText("已领取");
            } else {
                coupon_detail_receive_btn.setBackgroundResource(R.drawable.elliptical_button);
                coupon_detail_receive_btn.setEnabled(true);
                coupon_detail_receive_btn.setText("立即领取");
            }
        } else {
            if (couponBean.getIs_used() == 1) {
                coupon_detail_receive_btn.setBackgroundResource(R.drawable.elliptical_button_gray);
                coupon_detail_receive_btn.setEnabled(false);
                coupon_detail_receive_btn.setText("已核销");
            } else if (couponBean.getIs_expired() == 1) {
                coupon_detail_receive_btn.setBackgroundResource(R.drawable.elliptical_button_gray);
                coupon_detail_receive_btn.setEnabled(false);
                coupon_detail_receive_btn.setText("已过期");
            } else {
                if (couponBean.getIs_received() == 1) {
                    coupon_detail_receive_btn.setBackgroundResource(R.drawable.elliptical_button);
                    coupon_detail_receive_btn.setEnabled(true);
                    coupon_detail_receive_btn.setText("核销");
                }

            }
        }
    }

    private void refreshSlideAdapter() {
        // A null image list skips the pager entirely. An empty list attaches the adapter but sets
        // up no dots, page listener or timer.
        if (viewPagerAdapter != null && couponBean.getImages() != null) {
            viewPagerAdapter.refresh(couponBean);
            detail_viewpager.setAdapter(viewPagerAdapter);
            if (couponBean.getImages().size() > 0) {
                setDotView(0);
                // The listener is replaced on every refresh and keeps the dot strip in step with
                // swipes as well as with the timer's page changes.
                detail_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        setDotView(i);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                // Later refreshes, such as every onResume, reuse the timer chain already running
                // and return here, after the adapter and listener have been reset.
                if (mHandler != null) return;
                mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // The only message sent is what == 1, from autoRun.
                        if (msg.what == 1) {
                            if (detail_viewpager.getAdapter() != null) {
                                int index = detail_viewpager.getCurrentItem();
                                int maxSize = detail_viewpager.getAdapter().getCount();
                                // Advances by one and wraps to the first page. For example, with 3
                                // pages, index 0 goes to 1, index 1 to 2, and index 2 back to 0.
                                if (index + 1 < maxSize) {
                                    detail_viewpager.setCurrentItem(index + 1, true);
                                } else {
                                    detail_viewpager.setCurrentItem(0, true);
                                }

                            }

                        }
                    }
                };
                // Clearing any pending post before starting keeps a single chain ticking, so the
                // pages move once per 5 s rather than twice.
                removeTimer();
                runTimer();

            }

        }
    }

    /**
     * 关闭Timer所有任务
     */
    public void removeTimer() {
        isTimerRun = false;
        mHandler.removeCallbacks(autoRun); //移除自动翻页任务
    }

    /**
     * 开启定时任务
     */
    public void runTimer() {
        if (mHandler != null) {
            isTimerRun = true;
            // Each run sends one page-turn message and then reposts itself 5000 ms later, so pages
            // keep turning until removeTimer cancels the pending post.
            autoRun = new Runnable() {
                @Override
                public void run() {
                    Message message = mHandler.obtainMessage();
                    message.what = 1;
                    mHandler.sendMessage(message);
                    mHandler.postDelayed(this, 5000);
                }
            };
            // The first turn comes 5 s after setup, not at once.
            mHandler.postDelayed(autoRun, 5000);
        }
    }

    /**
     * 判断Timer任务是否在运行
     */
    public boolean isRun() {
        // Reports the flag that runTimer sets and removeTimer clears.
        if (isTimerRun) {
            return true;
        }
        return false;
    }

    private void setDotView(int index) {
        // Callers reach this only after checking that the image list is non-null and non-empty.
        int size = couponBean.getImages().size();
        Bitmap currentBitmap = null;
        Bitmap bitmap = null;
        int Width = 0;
        int Height = 0;

        currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.page_on);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.page_off);
        Width = currentBitmap.getWidth();
        Height = currentBitmap.getHeight();

        Bitmap mbitmap = null;
        Canvas canvas = null;
        if (size > 0) {
            // Each dot slot is the page_on width plus 10 px, and page_off is drawn at the same
            // slots. For example, with a 20 px dot and 3 images, the strip is 90 px wide, with
            // dots at x 0, 30 and 60.
            Width += 10;
            mbitmap = Bitmap.createBitmap(Width * size, Height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(mbitmap);
            for (int i = 0; i < size; i++) {
                // Exactly one slot, the selected page, gets the page_on image. An index out of
                // range leaves every slot off.
                if (i == index) {
                    canvas.drawBitmap(currentBitmap, i * Width, 0, null);
                } else {
                    canvas.drawBitmap(bitmap, i * Width, 0, null);
                }
            }
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            detail_dot_img.setImageBitmap(mbitmap);
        }
    }

}
