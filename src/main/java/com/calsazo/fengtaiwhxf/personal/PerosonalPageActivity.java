/*
 * Shows the signed-in user's profile page. On creation it fetches the user's info from the server
 * and fills in the nickname, the avatar and the user name, which it keeps as tel. Clicks go
 * through personal(View) to the edit, history, favorites, coupon and about screens. Changing the
 * avatar opens a popup offering camera or gallery: either choice writes into one file under the ft
 * folder of external storage, gets cropped square at 300 by 300 with request code 3, and is
 * uploaded by UploadFileTask. The shared Utils.isNeedRefresh flag, set by other screens, decides
 * whether onResume refetches the profile or closes the page.
 */
package com.calsazo.fengtaiwhxf.personal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.coupon.MyCouponActivity;
import com.calsazo.fengtaiwhxf.mainpage.BaseActivity;
import com.calsazo.fengtaiwhxf.mainpage.MainPageActivity;
import com.calsazo.fengtaiwhxf.request.UserInfoRequest;
import com.calsazo.fengtaiwhxf.request.WebApi;
import com.calsazo.fengtaiwhxf.tool.http.UploadFileTask;
import com.calsazo.fengtaiwhxf.utils.Utils;
import com.calsazo.fengtaiwhxf.view.CircleImageView;
import com.calsazo.fengtaiwhxf.view.GrobleProgress;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class PerosonalPageActivity extends BaseActivity{
	CircleImageView personal_header;

	TextView personal_title, personal_name;
	int count = 0;
	String userId = "";
	String tel = "";

	/**
	 * Set while a user info request is running so that a second call does nothing; both WebApi
	 * callbacks clear it.
	 */
	private boolean submitLock = false;
	/**
	 * mCroppedPhotoUri is where the gallery crop writes. It points at the same file the camera
	 * flow uses.
	 */
	private Uri mTempPhotoUri,mCroppedPhotoUri,mContactUri;
	private String tempImageName = "header.jpg";
	/**
	 * Filled in getView and ends with a separator, so tempImagePath + tempImageName is the single
	 * avatar file for both flows.
	 */
	private String tempImagePath = "";

	/**
	 * Lets onResume tell the resume right after onCreate, which has already sent a request, from
	 * later returns to this page.
	 */
	private boolean isFirstResume = true;
	private boolean LoginStatus = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_personalpage);
		getView();
		if(getIntent()!= null){
			personal_title.setText(getIntent().getStringExtra("title"));
		}
		// Must be read before sendUserInfoAPI, because the request is built from userId.
		userId = Utils.getLoginUserId(PerosonalPageActivity.this);
		sendUserInfoAPI();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// On later resumes the profile is refetched only when another screen raised isNeedRefresh.
		// If the login check then fails, for example after a logout, the page closes instead.
		if(!isFirstResume) {
			if(Utils.isNeedRefresh){
				Utils.isNeedRefresh = false;
				if (CheckLoginStatus()) {
					sendUserInfoAPI();
				} else {
					PerosonalPageActivity.this.finish();
				}
			}
		}else {
			isFirstResume = false;
			// Drops any refresh request raised before this page existed, since onCreate has just
			// fetched fresh data.
			Utils.isNeedRefresh = false;
		}
	}

	/**
	 * Reloads both cached fields. The user counts as logged in only when the stored status is true
	 * and the stored user id is not empty.
	 */
	private boolean CheckLoginStatus(){
		LoginStatus = Utils.getLoginStatus(PerosonalPageActivity.this);
		userId = Utils.getLoginUserId(PerosonalPageActivity.this);
		return LoginStatus && !userId.equals("");
	}

	private void getView() {
		personal_title = (TextView) findViewById(R.id.personal_title);
		personal_name = (TextView)findViewById(R.id.personal_name);
		personal_header = (CircleImageView)findViewById(R.id.personal_header);
		tempImagePath = getProfileImagePath();
	}

	/**
	 * Click handler shared by the page's views and dispatched on view id. History and favorites
	 * open the same HistoryActivity, told apart by the title extra and given the current userId.
	 */
	public void personal(View view){
		switch (view.getId()) {
			case R.id.personal_backbtn:
				PerosonalPageActivity.this.finish();
				break;
			case R.id.personal_edit://编辑
				Intent personalEdit = new Intent(PerosonalPageActivity.this,PersonalEditActivity.class);
				personalEdit.putExtra("tel",tel);
				// Request code 0 lets onActivityResult check for a logout made on the edit screen.
				// tel is passed on for the password change.
				startActivityForResult(personalEdit,0);
				break;
			case R.id.personal_header://更改头像
				initPopwindow(view);
				break;
			case R.id.personal_history://浏览历史
				Intent history = new Intent(PerosonalPageActivity.this,HistoryActivity.class);
				history.putExtra("title","浏览历史");
				history.putExtra("userId", userId);
				startActivity(history);
				break;
			case R.id.personal_favor://收藏夹
				Intent favor = new Intent(PerosonalPageActivity.this,HistoryActivity.class);
				favor.putExtra("title","收藏夹");
				favor.putExtra("userId", userId);
				startActivity(favor);
				break;
			case R.id.personal_coupon://优惠券
				Intent coupon = new Intent(PerosonalPageActivity.this,MyCouponActivity.class);
				startActivity(coupon);
				break;
			case R.id.personal_aboutus://关于我们
				Intent about = new Intent(PerosonalPageActivity.this,PersonalAboutUsActivity.class);
				startActivity(about);
				break;
			default:
				break;
		}
	}
	private void sendUserInfoAPI() {
		if(!submitLock) {
			submitLock = true;
			errorMsg= "";
			// The loading dialog opened here is dismissed in every callback path, including a
			// response that fails to parse, which is only logged.
			GrobleProgress.createLoadingDialog(PerosonalPageActivity.this);
			UserInfoRequest userInfoRequest = new UserInfoRequest(PerosonalPageActivity.this,userId);
			WebApi userInfoApi = new WebApi(userInfoRequest.getHttpPost());
			userInfoApi.setWebApiListener(new WebApi.WebApiListener() {

				@Override
				public void onFinished(HttpRequestBase httpRequestBase, String response) {
					submitLock = false ;
					try {
						JSONObject jsonObject = new JSONObject(response);
						int error_code = jsonObject.getInt("error_code");
						// Only error_code 200 counts as success. userName, userImage and
						// userNickname are each applied only when present and not null, so a
						// missing key leaves the previous value on screen.
						if (error_code == 200) {
							if(!jsonObject.isNull("data")){
								JSONObject resultObj = jsonObject.getJSONObject("data");
								if(resultObj != null) {
									if (!resultObj.isNull("userName")) {
										tel = resultObj.getString("userName");
									}
									if (!resultObj.isNull("userImage")) {
										ImageLoader.getInstance().displayImage(resultObj.getString("userImage"),personal_header);
									}
									if (!resultObj.isNull("userNickname")) {
										personal_name.setText(resultObj.getString("userNickname"));
									}
								}
							}
						} else {
							// The server's message goes into the inherited errorMsg before dialog
							// 1 is requested.
							errorMsg = jsonObject.getString("error_message");
							showDialog(1);
						}
						GrobleProgress.progressDismiss();
					}catch (Exception e){
						GrobleProgress.progressDismiss();
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(Exception ex) {
					GrobleProgress.progressDismiss();
					submitLock = false ;
				}
			});
			userInfoApi.execute();
		}
	}
	private PopupWindow popupWindow;
	//选择照片
	private void initPopwindow(View v) {
		final View popupWindow_view = getLayoutInflater().inflate(R.layout.activity_popwindow, null, false);
		// The popup fills the screen and is focusable, so the back key also dismisses it, and
		// onDismiss then restores the window alpha.
		popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// also the back key's dismiss
				backgroundAlpha(1f);
				popupWindow = null;
			}
		});
		popupWindow.showAtLocation(v, 2, 0, 0);
		backgroundAlpha(0.6f);
		popupWindow_view.findViewById(R.id.pop_camero).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//创建头像目录
				File cameraFile = new File(tempImagePath);

				if(!cameraFile.exists())
					doMkdir(cameraFile);
				// The camera writes the photo to imageUri. Case 2 of onActivityResult reuses that
				// uri as both the crop source and the crop destination.
				imageUri = Uri.fromFile(new File(tempImagePath+tempImageName));
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// 指定调用相机拍照后照片的储存路径
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent,2);

				popupWindow.dismiss();
				backgroundAlpha(1f);
				popupWindow = null;
			}
		});

		popupWindow_view.findViewById(R.id.pop_photo).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				//创建头像目录
				File cameraFile = new File(getProfileImagePath());
				System.out.println("cameraFile:" + cameraFile+"    p:"+cameraFile.getAbsolutePath());

				if(!cameraFile.exists())
					doMkdir(cameraFile);

				// Both uris point at the same avatar file. The picked image itself comes back as
				// content in the result's data.
				mTempPhotoUri = Uri.fromFile(new File(getProfileImagePath()+tempImageName));
				mCroppedPhotoUri = Uri.fromFile(new File(getProfileImagePath()+tempImageName));
				Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
				pickPhotoIntent.setType("image/*");
				startActivityForResult(pickPhotoIntent, 1);// 相册
				popupWindow.dismiss();
				backgroundAlpha(1f);
				popupWindow = null;
			}
		});

		popupWindow_view.findViewById(R.id.pop_dismiss).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
				backgroundAlpha(1f);
			}
		});
		popupWindow_view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A tap released above the top of pop_linear, the area outside the button panel,
				// closes the popup.
				int height = popupWindow_view.findViewById(R.id.pop_linear).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();
						backgroundAlpha(1f);
						popupWindow = null;
					}
				}
				// Returning true consumes every touch on the overlay so it does not reach the page
				// below.
				return true;
			}
		});
	}
	/**
	 * Dims or restores the whole activity window behind the popup: 0.6 while it is open, 1 when
	 * closed.
	 */
	private void backgroundAlpha(float alpha) {
		WindowManager.LayoutParams lp = PerosonalPageActivity.this.getWindow()
				.getAttributes();
		lp.alpha = alpha; // 0.0-1.0
		PerosonalPageActivity.this.getWindow().setAttributes(lp);
	}
	protected void onActivityResult(final int requestCode, final int resultCode,
									final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
				// An empty stored user id after returning from the edit screen means the user
				// logged out there, so the main page is opened.
				if(Utils.getLoginUserId(PerosonalPageActivity.this).equals("")){
					Intent intent = new Intent(PerosonalPageActivity.this , MainPageActivity.class);
					PerosonalPageActivity.this.startActivity(intent);
				}
				break;
			case 1://相册
				// The picker's uri is cropped only when data came back. The crop output goes to
				// mCroppedPhotoUri.
				if (data != null) {
					mContactUri = data.getData();
					crop(data.getData());
				}
				break;
			case 2://相机
				if (resultCode == Activity.RESULT_OK) {
					// Crops the photo in place to 300 by 300.
					cropImageUri(imageUri, 300, 300);
				}
				break;
			case 3://裁剪
				if (resultCode == Activity.RESULT_OK) {
					// Both crop flows write to this one path, so whichever source was used, this
					// file is the new avatar that gets uploaded.
					userHeaderImage = tempImagePath + tempImageName;
					new UploadFileTask(PerosonalPageActivity.this, userId, "header").execute(userHeaderImage);
				}else {
					// A cancelled or failed crop removes the avatar file so no half-made image
					// stays behind.
					deleteTempImage(imageUri);
				}
				break;
			default:
		}
	}

	public String userHeaderImage;
	/**
	 * Clearing the image first makes the view drop the old picture before the same path, now
	 * holding new content, is set again.
	 */
	public void setImageToHeadView(String userHeaderImage) {
			if(userHeaderImage != null) {
				personal_header.setImageURI(null);
				Uri photoUri = Uri.fromFile(new File(userHeaderImage));
				personal_header.setImageURI(photoUri);
			}
	}
	Uri imageUri;
	/**
	 * Crops the image at uri into a square and writes the result back to the same uri. A null uri
	 * only shows an error toast.
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY) {

			if(uri == null) {
				Toast.makeText(PerosonalPageActivity.this, "出错", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("return-data", true);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection

			startActivityForResult(intent, 3);
		}

	/**
	 * Sends the picked image to the system crop action, granting read and write access to the uris
	 * involved. If no app handles the action, a toast is shown instead.
	 */
	private void crop(Uri uri) {
		final Intent intent = new Intent("com.android.camera.action.CROP",
				uri);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCroppedPhotoUri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);

		// Ensure aspect ratio is always 1:1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		try {
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "出错", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * The argument only gates the call on being non-null; the file deleted is always the fixed
	 * avatar path.
	 */
	private void deleteTempImage(Uri uri) {
		if(uri != null){
			try {
				File img = new File(tempImagePath + tempImageName);
				if (img.exists()) {
					img.delete();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when the directory already exists or mkdirs creates it, and false when creation
	 * fails or throws.
	 */
	public static boolean doMkdir(File path) {
		boolean bFile = true;
		try {
			bFile = path.exists();
			System.out.println("bFile:" + bFile+"    path:"+path.getAbsolutePath());
			if (bFile)
				return true;
			bFile = path.mkdirs();
			if (bFile)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
	private static String getProfileImagePath() {
		// Ends with a separator so that a file name can be appended directly.
		return Environment.getExternalStorageDirectory() + File.separator + "ft" + File.separator;
	}
}
