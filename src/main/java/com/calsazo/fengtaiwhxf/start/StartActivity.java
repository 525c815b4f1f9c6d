/*
 * Shows a splash image that fades in, then asks the server for version data and decides whether to
 * open MainPageActivity, offer an optional update or require one. Control runs from onCreate to
 * surfaceBGWithAnimate, then at animation end to getNewVersionAPI, whose listener calls enterApp
 * or opens one of the two dialogs. The download address is kept in newVersionAddr for the dialogs'
 * update buttons. submitLock keeps a second check from starting while one is running.
 */
package com.calsazo.fengtaiwhxf.start;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.application.InitApplication;
import com.calsazo.fengtaiwhxf.mainpage.BaseActivity;
import com.calsazo.fengtaiwhxf.mainpage.MainPageActivity;
import com.calsazo.fengtaiwhxf.request.GetNewVersionRequest;
import com.calsazo.fengtaiwhxf.request.WebApi;
import com.calsazo.fengtaiwhxf.utils.Utils;
import com.calsazo.fengtaiwhxf.view.GrobleProgress;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class StartActivity extends BaseActivity{
  
  ImageView splash_bg;
	private InitApplication initApplication;
	/**
	 * Set before the request starts and cleared in both listener callbacks.
	 */
	private boolean submitLock = false;
	/**
	 * Stays empty unless the response carries an address. While it is empty, every isMustUpdate
	 * value leads straight into the app.
	 */
	private String newVersionAddr = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        initApplication = (InitApplication) getApplication();
        splash_bg=(ImageView)findViewById(R.id.splash_bg);
        
        surfaceBGWithAnimate();
    }
    
    /**
     * finish() takes the splash off the back stack, so pressing back in the main page does not
     * return here.
     */
    private void enterApp() {
		Intent intent = new Intent(this, MainPageActivity.class);
		startActivity(intent);
		finish();
	}
    
    private void getNewVersionAPI() {
		if (submitLock == false) {
			submitLock = true;
			// errorMsg is inherited, not declared here. It is cleared so that a later
			// showDialog(1) carries only this call's message.
			errorMsg = "";
			GrobleProgress.createLoadingDialog(this);
			GetNewVersionRequest getNewVersionRequest = new GetNewVersionRequest(StartActivity.this);
			WebApi getNewVersionApi = new WebApi(getNewVersionRequest.getHttpPost());
			getNewVersionApi.setWebApiListener(new WebApi.WebApiListener() {

				@Override
				public void onFinished(HttpRequestBase request, String json) {
					submitLock = false;

					try {
						JSONObject jsonObject = new JSONObject(json);

						// Any code other than 200 stores the server's error_message and shows
						// dialog 1 without entering the app. With 200, navigation happens only
						// inside the isMustUpdate branch.
						if (jsonObject.getInt("error_code") == 200) {
							if (!jsonObject.isNull("data")) {
								JSONObject dataObj = jsonObject.getJSONObject("data");
								if (dataObj != null) {
									if (!dataObj.isNull("returnUUID")) {
										// 保存UUID
										String savedUuid = Utils.getUUID(StartActivity.this);
										// A UUID is stored only when none is saved yet, so the
										// first value the server issues is kept on later launches.
										if (savedUuid == null) {
											Utils.saveUUID(StartActivity.this, dataObj.getString("returnUUID"));
										}									
									}
									if (!dataObj.isNull("newVersionAddr")) {
										newVersionAddr = dataObj.getString("newVersionAddr");
									}
									if (!dataObj.isNull("isMustUpdate")) {
										// The address is checked first, so even a forced update
										// enters the app when there is no link. The value 0 enters
										// the app, 1 offers the update and 2 requires it, and
										// other values do nothing.
										if (newVersionAddr == null || newVersionAddr.length() == 0) {
							    			enterApp();
										} else if (dataObj.getInt("isMustUpdate") == 0) {
											enterApp();
										} else if (dataObj.getInt("isMustUpdate") == 1) {
											showUpdateDialog();
										} else if (dataObj.getInt("isMustUpdate") == 2) {
											showForceUpdateDialog();
										}
									}
									
								}
							}
						} else {
							errorMsg = jsonObject.getString("error_message");
							showDialog(1);
						}

						GrobleProgress.progressDismiss();
					} catch (Exception e) {
						GrobleProgress.progressDismiss();
						e.printStackTrace();
						// an answer that can't be read offers no update: go on into the app
						enterApp();
					}

				}

				@Override
				public void onFailed(Exception e) {
					GrobleProgress.progressDismiss();
					submitLock = false;
					// no version check without the network: go on into the app
					enterApp();
				}

			});
			getNewVersionApi.execute();
		}
	}
    
    // 更新，提示用户更新
  	private void showUpdateDialog() {
  		// The stored count throttles the prompt. Stored 0 shows the dialog and saves 1, then
  		// stored 1, 2 and 3 go straight into the app and save 2, 3 and 4. Stored 4 resets to 0 and
  		// shows it again, so the prompt appears on one call in four.
  		int ignoreNewVersionTimes = Utils.getIgnoreNewVersionTimes(this);
  		if (ignoreNewVersionTimes == 4) {
  			ignoreNewVersionTimes = 0;
  		}
  		if (ignoreNewVersionTimes == 0) {
  			new AlertDialog.Builder(this).setTitle("").setMessage("去更新版本").setCancelable(true).setPositiveButton("更新", new DialogInterface.OnClickListener() {
  
  				public void onClick(DialogInterface dialog, int which) {
  					// Opens the address with ACTION_VIEW and leaves this activity running, so
  					// returning shows the splash again.
  					Intent intent = new Intent(Intent.ACTION_VIEW);
  					intent.setData(Uri.parse(newVersionAddr));
  					startActivity(intent);
  					dialog.dismiss();
  				}
  			}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
  
  				public void onClick(DialogInterface dialog, int which) {
  					enterApp();
  					dialog.dismiss();
  				}
  			}).create().show();
  		} else {
  			enterApp();
  		}
  		// Written on every call, whether or not the dialog was shown.
  		Utils.setIgnoreNewVersionTimes(this, ignoreNewVersionTimes + 1);
  	}
  	
  	// 强制更新，提示用户更新
  	private void showForceUpdateDialog() {
  		// Offers only opening the address or finishing the activity, with no path into the app.
  		// Cancelling with back closes the dialog and leaves the splash showing.
  		new AlertDialog.Builder(this).setTitle("").setMessage("请更新版本，旧版本将无法使用").setCancelable(true).setPositiveButton("更新", new DialogInterface.OnClickListener() {
  
  			public void onClick(DialogInterface dialog, int which) {
  				Intent intent = new Intent(Intent.ACTION_VIEW);
  				intent.setData(Uri.parse(newVersionAddr));
  				startActivity(intent);
  				dialog.dismiss();
  			}
  		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
  
  			public void onClick(DialogInterface dialog, int which) {
  				finish();
  				dialog.dismiss();
  			}
  		}).create().show();
  	}
  
  	private void surfaceBGWithAnimate(){
  		// Fades from fully transparent to 85% opacity over 2000 ms. setFillAfter keeps that final
  		// alpha instead of snapping back when the animation ends.
  		AlphaAnimation aa = new AlphaAnimation(0.0f, 0.85f);
  		aa.setDuration(2000);
  		aa.setFillAfter(true);
  		aa.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// check for a new version once the splash fade-in is done
				getNewVersionAPI();
			}

			public void onAnimationRepeat(Animation animation) {
			}
			
		});
  		splash_bg.startAnimation(aa);
  	}
}
