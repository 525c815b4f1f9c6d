/*
 * Loads the home-page data once, fills a banner carousel and nine category tiles with it, and
 * sends tile taps to other screens. onCreate binds the views and builds the carousel handler in
 * getView, then sendMainInfoAPI requests the data; on a good parse the reply replaces
 * mainPageBean, and refreshAdapter pushes it into the pager adapter, the dot strip, the caption
 * and the tiles. onResume and onStop start and stop a five-second runnable that messages the
 * handler to advance the pager, wrapping to the first page. Both network calls share submitLock,
 * so a second call made while one is pending returns at once. getView must run before runTimer,
 * because runTimer and removeTimer use mHandler.
 */
package com.calsazo.fengtaiwhxf.mainpage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.adapter.ViewPagerAdapter;
import com.calsazo.fengtaiwhxf.coupon.CouponListActivity;
import com.calsazo.fengtaiwhxf.detail.ScrollViewMainActivity;
import com.calsazo.fengtaiwhxf.login.LoginActivity;
import com.calsazo.fengtaiwhxf.model.MainPageModel;
import com.calsazo.fengtaiwhxf.model.bean.MainCategoryBean;
import com.calsazo.fengtaiwhxf.model.bean.MainPageBean;
import com.calsazo.fengtaiwhxf.model.bean.RecommendBean;
import com.calsazo.fengtaiwhxf.personal.PerosonalPageActivity;
import com.calsazo.fengtaiwhxf.request.GetMapUrlRequest;
import com.calsazo.fengtaiwhxf.request.MainInfoRequest;
import com.calsazo.fengtaiwhxf.request.WebApi;
import com.calsazo.fengtaiwhxf.utils.Utils;
import com.calsazo.fengtaiwhxf.view.GrobleProgress;
import com.calsazo.fengtaiwhxf.web.WebActivity;
import com.githang.statusbar.StatusBarCompat;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class MainPageActivity extends BaseActivity {

	/**
	 * Built at field initialisation with this activity; refreshAdapter later hands it the loaded
	 * bean through refresh.
	 */
	ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(this);
	/**
	 * Set just before a request and cleared in both onFinished and onFailed of either request;
	 * while it is true, sendMainInfoAPI and getMapUrlAPI return without doing anything.
	 */
	private boolean submitLock = false;
	/**
	 * Read fresh from Utils only when the personal button is tapped, so these two values hold
	 * whatever the last tap found.
	 */
	private boolean LoginStatus=false;
	private String userId="";

	/**
	 * Created once in getView and reused afterwards; it handles only messages whose what is 1,
	 * each of which advances the carousel.
	 */
	private Handler mHandler;
	/**
	 * Holds the repeating runnable from the latest runTimer call, so removeTimer and the next
	 * runTimer can cancel that exact instance.
	 */
	private Runnable autoRun;

	ViewPager mainpage_viewpager ;
	ImageView mainpage_item1;
	ImageView mainpage_item2;
	ImageView mainpage_item3;
	ImageView mainpage_item4;
	ImageView mainpage_item5;
	ImageView mainpage_item6;
	ImageView mainpage_item7;
	ImageView mainpage_item8;
	ImageView mainpage_item9;


	TextView mainpage_txt1;
	TextView mainpage_txt2;
	TextView mainpage_txt3;
	TextView mainpage_txt4;
	TextView mainpage_txt5;
	TextView mainpage_txt6;
	TextView mainpage_txt7;
	TextView mainpage_txt8;
	TextView mainpage_txt9;
	ImageView mainpage_DotImg;
	TextView mainpagead_text;

	/**
	 * Starts empty and is replaced whenever the home reply parses; the page listener, the handler,
	 * setDotView, mainpage and refreshAdapter all read it from this field.
	 */
	MainPageBean mainPageBean = new MainPageBean();

	/**
	 * Views and the handler are set up before the request is sent, because the reply's callback
	 * writes into those views and onResume, which follows onCreate, calls runTimer on mHandler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainpage);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white_bg));
		getView();
		sendMainInfoAPI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the rotation each time the screen becomes visible; runTimer cancels any
		// runnable still pending first.
		runTimer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the rotation while the screen is hidden; onResume starts it again.
		removeTimer();
	}


	private void getView() {
		mainpage_txt1 = (TextView) findViewById(R.id.mainpage_txt1);
		mainpage_txt2 = (TextView) findViewById(R.id.mainpage_txt2);
		mainpage_txt3 = (TextView) findViewById(R.id.mainpage_txt3);
		mainpage_txt4 = (TextView) findViewById(R.id.mainpage_txt4);
		mainpage_txt5 = (TextView) findViewById(R.id.mainpage_txt5);
		mainpage_txt6 = (TextView) findViewById(R.id.mainpage_txt6);
		mainpage_txt7 = (TextView) findViewById(R.id.mainpage_txt7);
		mainpage_txt8 = (TextView) findViewById(R.id.mainpage_txt8);
		mainpage_txt9 = (TextView) findViewById(R.id.mainpage_txt9);


		mainpage_item1 = (ImageView) findViewById(R.id.mainpage_item1);
		mainpage_item2 = (ImageView) findViewById(R.id.mainpage_item2);
		mainpage_item3 = (ImageView) findViewById(R.id.mainpage_item3);
		mainpage_item4 = (ImageView) findViewById(R.id.mainpage_item4);
		mainpage_item5 = (ImageView) findViewById(R.id.mainpage_item5);
		mainpage_item6 = (ImageView) findViewById(R.id.mainpage_item6);
		mainpage_item7 = (ImageView) findViewById(R.id.mainpage_item7);
		mainpage_item8 = (ImageView) findViewById(R.id.mainpage_item8);
		mainpage_item9 = (ImageView) findViewById(R.id.mainpage_item9);

		mainpage_DotImg = (ImageView) findViewById(R.id.mainpage_DotImg);

		mainpagead_text = (TextView) findViewById(R.id.mainpagead_text);


		// 取得顶部新闻滚动轮播部件

		mainpage_viewpager = (ViewPager) findViewById(R.id.mainpage_viewpager);

		// 设置轮播的适配器
		mainpage_viewpager.setAdapter(viewPagerAdapter);

		// 设置轮播的事件监听
		mainpage_viewpager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					// 页面被选定时的处理,Page发生变化时调用
					@Override
					public void onPageSelected(int position) {
						// The page position is used as an index into the recommend list, and the
						// caption changes only when that entry has a title; otherwise the previous
						// caption stays.
						setDotView(position);
						if(mainPageBean.getRecommendBeans().get(position).getTitle()!=null) {
							mainpagead_text.setText(mainPageBean.getRecommendBeans().get(position).getTitle());
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}


					@Override
					public void onPageScrollStateChanged(int state) {
					}

				});

		// 取得新闻滚动轮播计时器

		if (mHandler != null)
			return;

		// 取得新的新闻滚动轮播计时器
		mHandler = new Handler() {

			// 当接收到消息时的处理,计时器起动
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The adapter check skips ticks that arrive before the pager has an adapter.
				if (msg.what == 1 && mainpage_viewpager.getAdapter() != null) {
					int current = mainpage_viewpager.getCurrentItem();
					int lastIndex = mainpage_viewpager.getAdapter().getCount();

					// Wraps at the end, for example with 3 pages and current 2, next is 3, which
					// is not less than 3, so the pager returns to page 0.
					int next = current + 1;
					if (next < lastIndex) {
						mainpage_viewpager.setCurrentItem(next, true);
						// The list checks guard the caption update when no recommend data has
						// arrived yet, while the pager still moves.
						if(mainPageBean.getRecommendBeans() !=null && mainPageBean.getRecommendBeans().size() !=0 &&
								mainPageBean.getRecommendBeans().get(next).getTitle()!=null){
							mainpagead_text.setText(mainPageBean.getRecommendBeans().get(next).getTitle());
						}
					} else {
						mainpage_viewpager.setCurrentItem(0, true);
						if(mainPageBean.getRecommendBeans() !=null && mainPageBean.getRecommendBeans().size() !=0 &&
								mainPageBean.getRecommendBeans().get(0).getTitle()!=null){
							mainpagead_text.setText(mainPageBean.getRecommendBeans().get(0).getTitle());
						}
					}
				}
			}

		};
	}

	// 计时器停止
	private void removeTimer() {
		// Cancels only pending posts of the current runnable; a message already sent to the
		// handler is still delivered.
		mHandler.removeCallbacks(autoRun);
	}

	// 计时器起动
	private void runTimer() {
		// 先停止仍在运行的计时器，避免重复轮播
		if (autoRun != null) {
			// Cancelling the old runnable first keeps two chains from running at once after
			// repeated resumes, which would advance the pager twice per interval.
			mHandler.removeCallbacks(autoRun);
		}
		// Each run sends one tick message and then reposts itself for 5000 ms later, so ticks keep
		// coming until removeTimer cancels the chain.
		autoRun = new Runnable() {

			public void run() {

				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				mHandler.sendMessage(msg);
				mHandler.postDelayed(this, 5000);
			}
		};

		// The first tick comes 5000 ms after resume, not immediately.
		mHandler.postDelayed(autoRun, 5000);
	}

	/**
	 * Fetches the home data and either applies it through refreshAdapter or shows dialog 1 with an
	 * error text.
	 */
	private void sendMainInfoAPI() {
		if (submitLock) return;
		submitLock = true;

		// The loading dialog opened here is dismissed on every completion path below, including
		// the failure callback.
		GrobleProgress.createLoadingDialog(this);

		MainInfoRequest request = new MainInfoRequest(this);
		WebApi mainInfoApi = new WebApi(request.getHttpPost());
		mainInfoApi.setWebApiListener(new WebApi.WebApiListener() {
			public void onFinished(HttpRequestBase api, String json) {
				submitLock = false;
				try {
					JSONObject jsonObject = new JSONObject(json);
					MainPageModel mainPageModel = MainPageModel.getInstance(
							MainPageActivity.this);
					// A false result means the reply was read but rejected; the model's own error
					// text is shown and the current bean is kept.
					if (mainPageModel.parseJsonObject(jsonObject)) {
						mainPageBean = mainPageModel.getMainPageBean();
						refreshAdapter();
					} else {
						errorMsg = mainPageModel.getErrorMsg();
						showDialog(1);
					}
					GrobleProgress.progressDismiss();
				} catch (Exception e) {
					GrobleProgress.progressDismiss();
					e.printStackTrace();
					errorMsg = getString(R.string.load_failed);
					showDialog(1);
				}
			}

			// A transport failure only closes the progress dialog and releases the lock, with no
			// message to the user.
			public void onFailed(Exception e) {
				GrobleProgress.progressDismiss();
				submitLock = false;
			}
		});
		mainInfoApi.execute();
	}

	/**
	 * Requests the culture-map address and opens it in WebActivity; errorMsg is cleared first so
	 * an earlier error text does not carry over.
	 */
	private void getMapUrlAPI() {
		if (submitLock) return;
		submitLock = true;
		this.errorMsg = "";

		GrobleProgress.createLoadingDialog(this);
		GetMapUrlRequest request = new GetMapUrlRequest(this);
		WebApi mapUrlApi = new WebApi(request.getHttpPost());
		mapUrlApi.setWebApiListener(new WebApi.WebApiListener() {
			public void onFinished(HttpRequestBase api, String json) {
				submitLock = false;
				try {

					JSONObject jsonObject_result = new JSONObject(json);
					// Only error_code 200 counts as success; if data or mapURL is absent, nothing
					// opens and no message is shown.
					if (jsonObject_result.getInt("error_code") == 200) {
						if (!jsonObject_result.isNull("data")) {
							JSONObject data = jsonObject_result
									.getJSONObject("data");
							if (data != null && !data.isNull("mapURL")) {
								Intent intent = new Intent(
										MainPageActivity.this,
										WebActivity.class);
								intent.putExtra("Url", data.getString("mapURL"));
								intent.putExtra("articleId",
										"文化地图");
								startActivity(intent);
							}
						}
					} else {
						// On any other code the server's error_message is shown in dialog 1.
						errorMsg = jsonObject_result.getString("error_message");
						showDialog(1);
					}
					GrobleProgress.progressDismiss();
				} catch (Exception e) {
					// Exceptions here close the progress dialog without showing any message.
					GrobleProgress.progressDismiss();
					e.printStackTrace();
				}
			}

			public void onFailed(Exception e) {
				GrobleProgress.progressDismiss();
				submitLock = false;
			}
		});
		mapUrlApi.execute();
	}

	// 设置顶部新闻部分的点

	private void setDotView(int dotIndex) {
		// 创建新的点的图片对象
		int DotCount = mainPageBean.getRecommendBeans().size();

		Bitmap on = BitmapFactory.decodeResource(getResources(),
				R.drawable.page_on2);
		Bitmap gray = BitmapFactory.decodeResource(getResources(),
				R.drawable.page_off2);
		// The height comes from the on image only, so a taller gray image would be clipped.
		int bmpWidth = on.getWidth();
		int bmpHeight = on.getHeight();
		int offset = gray.getWidth();
		if(DotCount>0) {
			Bitmap temp = Bitmap.createBitmap(
					((DotCount - 1) * (offset + 10) + bmpWidth),
					bmpHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(temp);


			for (int i = 0; i < DotCount; i++) {
				if (i < dotIndex) {
					canvas.drawBitmap(gray, i * (offset + 10), 0f, null);
				} else if (i == dotIndex) {
					canvas.drawBitmap(on, i * (offset + 10), 0f, null);
				} else if (i > dotIndex) {
					canvas.drawBitmap(gray, (i - 1) * (offset + 10) + bmpWidth + 10,
							0f, null);
				}
			}

			canvas.save(Canvas.ALL_SAVE_FLAG);
			// 恢复画布
			canvas.restore();

			mainpage_DotImg.setImageBitmap(temp);
		}
	}

	// 主页上图标上按钮的选择部分
	public void mainpage(View v) {
		// A layout button handler that routes by view id; tiles 1 to 6 and 8 open the category
		// with index one less than the tile, tile 7 fetches the map address and tile 9 opens the
		// coupon list.
		Intent serviceIntent;
		// A category tile opens nothing until the home data has brought all nine categories.
		if (mainPageBean.getMainCategoryBeans().size() < 9 && v.getId() != R.id.mainpage_item7
				&& v.getId() != R.id.mainpage_item9 && v.getId() != R.id.mainpage_personal) {
			return;
		}
		// The category tiles read the list only after the guard above, so they always find at
		// least nine entries.
		switch (v.getId()) {
			case R.id.mainpage_item1:
				serviceIntent = new Intent(MainPageActivity.this, ScrollViewMainActivity.class);
				serviceIntent.putExtra("title", mainPageBean.getMainCategoryBeans().get(0).getName());
				serviceIntent.putExtra("tab",mainPageBean.getMainCategoryBeans().get(0).getSubCategoryListBeans());
				startActivity(serviceIntent);
				break;
			case R.id.mainpage_item2:
				serviceIntent = new Intent(MainPageActivity.this, ScrollViewMainActivity.class);
				serviceIntent.putExtra("title", mainPageBean.getMainCategoryBeans().get(1).getName());
				serviceIntent.putExtra("tab",mainPageBean.getMainCategoryBeans().get(1).getSubCategoryListBeans());
				startActivity(serviceIntent);
				break;
			case R.id.mainpage_item3:
				serviceIntent = new Intent(MainPageActivity.this, ScrollViewMainActivity.class);
				serviceIntent.putExtra("title", mainPageBean.getMainCategoryBeans().get(2).getName());
				serviceIntent.putExtra("tab",mainPageBean.getMainCategoryBeans().get(2).getSubCategoryListBeans());
				startActivity(serviceIntent);
				break;
			case R.id.mainpage_item4:
				serviceIntent = new Intent(MainPageActivity.this, ScrollViewMainActivity.class);
				serviceIntent.putExtra("title", mainPageBean.getMainCategoryBeans().get(3).getName());
				serviceIntent.putExtra("tab",mainPageBean.getMainCategoryBeans().get(3).getSubCategoryListBeans());
				startActivity(serviceIntent);
				break;
			case R.id.mainpage_item5:
				serviceIntent = new Intent(MainPageActivity.this, ScrollViewMainActivity.class);
				serviceIntent.putExtra("title",mainPageBean.getMainCategoryBeans().get(4).getName());
				serviceIntent.putExtra("tab",mainPageBean.getMainCategoryBeans().get(4).getSubCategoryListBeans());
				startActivity(serviceIntent);
				break;
			case R.id.mainpage_item6:
				serviceIntent = new Intent(MainPageActivity.this, ScrollViewMainActivity.class);
				serviceIntent.putExtra("title", mainPageBean.getMainCategoryBeans().get(5).getName());
				serviceIntent.putExtra("tab", mainPageBean.getMainCategoryBeans().get(5).getSubCategoryListBeans());
				startActivity(serviceIntent);
				break;
			case R.id.mainpage_item7:
				getMapUrlAPI();
				break;
			case R.id.mainpage_item8:
				serviceIntent = new Intent(MainPageActivity.this, ScrollViewMainActivity.class);
				serviceIntent.putExtra("title", mainPageBean.getMainCategoryBeans().get(7).getName());
				serviceIntent.putExtra("tab", mainPageBean.getMainCategoryBeans().get(7).getSubCategoryListBeans());
				startActivity(serviceIntent);
				break;
			case R.id.mainpage_item9:
				Intent intent = new Intent(MainPageActivity.this, CouponListActivity.class);
				startActivity(intent);
				break;
			case R.id.mainpage_personal:
				// The member centre opens only when the login status is true and the stored user
				// id is non-empty; in every other case the login screen opens.
				LoginStatus = Utils.getLoginStatus(this);
				userId = Utils.getLoginUserId(this);
				if(LoginStatus&& !userId.equals("")) {
					Intent personalIntent = new Intent(MainPageActivity.this,
							PerosonalPageActivity.class);
					personalIntent.putExtra("title", "会员中心");
					startActivity(personalIntent);
				}else{
					Intent loginIntent = new Intent(MainPageActivity.this,
							LoginActivity.class);
					startActivity(loginIntent);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Pushes a freshly parsed bean into the adapter, the dots, the caption and the nine tiles;
	 * with fewer than nine categories a get call throws, and the caller's catch shows load_failed.
	 */
	private void refreshAdapter(){
		viewPagerAdapter.refresh(mainPageBean);
		// The dot strip is redrawn for the new entry count with the first dot marked.
		setDotView(0);
		if(mainPageBean.getRecommendBeans() !=null && mainPageBean.getRecommendBeans().size() !=0 &&
				mainPageBean.getRecommendBeans().get(0).getTitle()!=null){
			mainpagead_text.setText(mainPageBean.getRecommendBeans().get(0).getTitle());
		}
		mainpage_txt1.setText(mainPageBean.getMainCategoryBeans().get(0).getName());
		mainpage_txt2.setText(mainPageBean.getMainCategoryBeans().get(1).getName());
		mainpage_txt3.setText(mainPageBean.getMainCategoryBeans().get(2).getName());
		mainpage_txt4.setText(mainPageBean.getMainCategoryBeans().get(3).getName());
		mainpage_txt5.setText(mainPageBean.getMainCategoryBeans().get(4).getName());
		mainpage_txt6.setText(mainPageBean.getMainCategoryBeans().get(5).getName());
		mainpage_txt7.setText(mainPageBean.getMainCategoryBeans().get(6).getName());
		mainpage_txt8.setText(mainPageBean.getMainCategoryBeans().get(7).getName());
		mainpage_txt9.setText(mainPageBean.getMainCategoryBeans().get(8).getName());

		// ImageLoader loads each tile image in the background and sets it on the view when it
		// arrives; the first nine categories map to tiles 1 to 9 in order.
		ImageLoader.getInstance().displayImage(mainPageBean.getMainCategoryBeans().get(0).getImage(),mainpage_item1);
		ImageLoader.getInstance().displayImage(mainPageBean.getMainCategoryBeans().get(1).getImage(),mainpage_item2);
		ImageLoader.getInstance().displayImage(mainPageBean.getMainCategoryBeans().get(2).getImage(),mainpage_item3);
		ImageLoader.getInstance().displayImage(mainPageBean.getMainCategoryBeans().get(3).getImage(),mainpage_item4);
		ImageLoader.getInstance().displayImage(mainPageBean.getMainCategoryBeans().get(4).getImage(),mainpage_item5);
		ImageLoader.getInstance().displayImage(mainPageBean.getMainCategoryBeans().get(5).getImage(),mainpage_item6);
		ImageLoader.getInstance().displayImage(mainPageBean.getMainCategoryBeans().get(6).getImage(),mainpage_item7);
		ImageLoader.getInstance().displayImage(mainPageBean.getMainCategoryBeans().get(7).getImage(),mainpage_item8);
		ImageLoader.getInstance().displayImage(mainPageBean.getMainCategoryBeans().get(8).getImage(),mainpage_item9);
	}
}
