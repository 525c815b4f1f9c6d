/*
 * Registers a new account for the phone number passed in the "tel" extra, using a nickname and a
 * password typed twice. The registration goes through WebApi; on success it stores the returned
 * userId and login status through Utils, then either starts UploadFileTask for a chosen avatar or
 * closes the screen. The avatar comes from a popup offering the camera (request 2) or the gallery
 * (request 1). Both paths lead into a square crop (request 3) that writes one shared file under
 * the external storage "ft" directory. Touching outside a focused EditText hides the keyboard.
 */
package com.calsazo.fengtaiwhxf.login;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.mainpage.BaseActivity;
import com.calsazo.fengtaiwhxf.request.RegisterUserRequest;
import com.calsazo.fengtaiwhxf.request.WebApi;
import com.calsazo.fengtaiwhxf.tool.http.UploadFileTask;
import com.calsazo.fengtaiwhxf.utils.Utils;
import com.calsazo.fengtaiwhxf.view.CircleImageView;
import com.calsazo.fengtaiwhxf.view.GrobleProgress;

import java.io.File;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * 注册密码界面
 */
public class EditLoginDataActivity extends BaseActivity {
	EditText edit_nickname, edit_firstpassword, edit_secondpassword;
	CircleImageView edit_header;
	LinearLayout linear;
	/**
	 * Set while a registration request is in flight, so repeated taps send only one request; both
	 * listener callbacks clear it again.
	 */
	private boolean submitLock = false;
	private String userId = "";
	String tel = null;
	/**
	 * Path of the cropped avatar; it stays null until a crop returns RESULT_OK, and registration
	 * uploads only when it is non-null.
	 */
	public String userHeaderImage;
	private Uri mTempPhotoUri;
	private Uri mCroppedPhotoUri;
	private Uri mContactUri;
	/**
	 * tempImagePath + tempImageName is the single file that the camera writes, the crop writes and
	 * the upload reads, so each new pick overwrites the previous one.
	 */
	private String tempImageName = "header.jpg";
	private String tempImagePath = "";
	private PopupWindow popupWindow;
	TextView pop_camera, pop_photo, pop_dismiss;
	Uri imageUri;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editlogindata);
		if (getIntent() != null) {
			tel = getIntent().getStringExtra("tel");
		}

		edit_header = (CircleImageView) findViewById(R.id.edit_header);
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		edit_firstpassword = (EditText) findViewById(R.id.edit_firstpassword);
		edit_secondpassword = (EditText) findViewById(R.id.edit_secondpassword);
		linear = (LinearLayout) findViewById(R.id.linear);

		// Resolved once here so that the camera branch and onActivityResult build the same path;
		// the gallery branch calls getProfileImagePath again and gets the same string.
		tempImagePath = getProfileImagePath();
	}

	public void edit(View view) {
		switch (view.getId()) {
		case R.id.edit_backbtn:// 返回按钮
			finish();
			break;
		case R.id.edit_btn:// 点击确定
			// Checks run in this order: nickname, both passwords present, first password length,
			// equality; the first failure shows its toast and stops, e.g. first "12345" gets the
			// length toast, first "123456" with second "123457" gets the mismatch toast.
			String one = edit_firstpassword.getText().toString();
			String two = edit_secondpassword.getText().toString();
			if (edit_nickname.getText().toString().length() == 0) {
				Toast.makeText(this, "请设置昵称", Toast.LENGTH_SHORT).show();
				break;
			}
			if (edit_firstpassword.getText().length() == 0
					|| edit_secondpassword.getText().length() == 0) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (edit_firstpassword.getText().length() < 6) {
				Toast.makeText(this, "密码至少6位哦", Toast.LENGTH_SHORT).show();
				break;
			}
			if (one.equals(two)) {
				sendRegisterUserAPI();
			} else {
				Toast.makeText(this, "输入密码不一致", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.edit_header:
			initPopwindow(view);
			break;
		default:
			break;
		}
	}

	private void sendRegisterUserAPI() {
		if (!submitLock) {
			submitLock = true;
			// errorMsg is inherited; it is reset here and set again on every failure path before
			// showDialog(1).
			errorMsg = "";

			GrobleProgress.createLoadingDialog(EditLoginDataActivity.this);
			RegisterUserRequest request = new RegisterUserRequest(this, tel,
					edit_firstpassword.getText().toString(), edit_nickname
							.getText().toString());
			WebApi api = new WebApi(request.getHttpPost());
			api.setWebApiListener(new WebApi.WebApiListener() {

				public void onFailed(Exception ex) {
					GrobleProgress.progressDismiss();
					submitLock = false;
					errorMsg = getString(R.string.load_failed);
					showDialog(1);
				}

				public void onFinished(HttpRequestBase content, String result) {
					submitLock = false;

					try {
						JSONObject obj = new JSONObject(result);
						// Only an error_code of 200 whose data object carries userId saves the
						// login; other codes show the server's error_message, and unparsable JSON
						// falls into the catch below.
						if (obj.getInt("error_code") == 200) {
							if (!obj.isNull("data")) {
								JSONObject dataObj = obj.getJSONObject("data");
								if (dataObj != null && !dataObj.isNull("userId")) {
									userId = dataObj.getString("userId");

									// Login id and status are stored before any avatar upload
									// starts.
									Utils.setLoginUserId(
											EditLoginDataActivity.this, userId);
									Utils.setLoginStatus(
											EditLoginDataActivity.this, true);

									// With an avatar chosen, the upload task gets the new userId
									// and the image path; without one, a success toast is shown
									// and the screen closes at once.
									if (userHeaderImage != null) {
										new UploadFileTask(
												EditLoginDataActivity.this,
												userId, "headerregist")
												.execute(userHeaderImage);
									} else {
										Toast.makeText(
												EditLoginDataActivity.this,
												"注册成功", Toast.LENGTH_SHORT)
												.show();
										finish();
									}
								}
							}
						} else {
							errorMsg = obj.getString("error_message");
							showDialog(1);
						}

						// Reached on every non-throwing path, including a 200 response without a
						// userId, so the loading dialog is always dismissed.
						GrobleProgress.progressDismiss();

					} catch (Exception ex) {
						GrobleProgress.progressDismiss();
						ex.printStackTrace();
						errorMsg = getString(R.string.load_failed);
						showDialog(1);
					}

				}
			});
			api.execute();
		}
	}

	// LinearLayout拍照，相册，取消等布局
	private void initPopwindow(final View v) {
		// Full-screen focusable popup; the window behind it is dimmed to alpha 0.6, and each way
		// of closing it (the buttons, a tap above the panel, or the back key through the dismiss
		// listener) restores alpha 1.
		final View view = getLayoutInflater().inflate(R.layout.activity_popwindow,
				null, false);
		this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// also the back key's dismiss
				backgroundAlpha(1f);
				popupWindow = null;
			}
		});
		this.popupWindow.showAtLocation(v, 2, 0, 0);
		backgroundAlpha(0.6f);

		view.findViewById(R.id.pop_camero).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Camera path: the directory is created if needed, and the capture is
						// written straight to the shared file; the result returns with request
						// code 2.
						File cameraFile = new File(tempImagePath);
						if (!cameraFile.exists()) {
							doMkdir(cameraFile);
						}

						imageUri = Uri.fromFile(new File(tempImagePath
								+ tempImageName));
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent, 2);

						popupWindow.dismiss();
						backgroundAlpha(1f);
						popupWindow = null;
					}
				});

		view.findViewById(R.id.pop_photo).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						File cameraFile = new File(getProfileImagePath());
						System.out.println("cameraFile:" + cameraFile
								+ "    p:" + cameraFile.getAbsolutePath());
						if (!cameraFile.exists()) {
							doMkdir(cameraFile);
						}

						// Gallery path: both uris point at the shared file, and crop() uses
						// mCroppedPhotoUri as its output; the picked image returns with request
						// code 1.
						mTempPhotoUri = Uri.fromFile(new File(
								getProfileImagePath() + tempImageName));
						mCroppedPhotoUri = Uri.fromFile(new File(
								getProfileImagePath() + tempImageName));

						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setType("image/*");
						startActivityForResult(intent, 1);

						popupWindow.dismiss();
						backgroundAlpha(1f);
						popupWindow = null;
					}
				});

		view.findViewById(R.id.pop_dismiss).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
						popupWindow = null;
						backgroundAlpha(1f);
					}
				});

		// 点击弹出布局上方的空白区域时关闭
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				View viewLinear = view.findViewById(R.id.pop_linear);
				// The popup closes only when the finger lifts above the options panel's top, e.g.
				// panel top 1200 and touch y 800; touches at 1200 or below are consumed without
				// action.
				int y = viewLinear.getTop();
				int touchY = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (touchY < y) {
						popupWindow.dismiss();
						backgroundAlpha(1f);
						popupWindow = null;
					}
				}
				return true;
			}
		});
	}

	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Changing the window alpha dims or restores the whole activity window behind the popup.
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 1 gallery pick, 2 camera capture, 3 crop; both 1 and 2 lead to a crop
		// writing the shared file, and only a successful crop sets userHeaderImage.
		switch (requestCode) {
		case 1:
			// The gallery result is used whenever data is present; resultCode is not checked here.
			if (data != null) {
				mContactUri = data.getData();
				crop(data.getData());
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				cropImageUri(imageUri, 300, 300);
			}
			break;
		case 3:
			// imageUri is set only by the camera branch; while it is null, the cleanup after a
			// failed crop deletes nothing.
			if (resultCode == RESULT_OK) {
				userHeaderImage = tempImagePath + tempImageName;
				setImageToHeadView(userHeaderImage);
			} else {
				// 裁剪失敗，應該把拍照留下來的再图片清除
				deleteTempImage(imageUri);
			}
			break;
		default:
			break;
		}
	}

	/** 展示头像 */
	public void setImageToHeadView(String path) {
		if (path != null) {
			// Clearing the image first makes the view reload the file even when the path is the
			// same as before.
			edit_header.setImageURI(null);

			Uri uri = Uri.fromFile(new File(path));
			edit_header.setImageURI(uri);
		}
	}

	// 专门截图
	private void cropImageUri(Uri uri, int outputX, int outputY) {
		if (uri == null) {
			Toast.makeText(this, "出错", Toast.LENGTH_LONG).show();
			return;
		}

		// Crops the camera photo to a 1:1, 300x300 JPEG written back over the same uri it reads;
		// the result comes back with request code 3.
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

	// 裁剪
	private void crop(Uri uri) {
		// 裁剪图片的Intent
		Intent intent = new Intent("com.android.camera.action.CROP", uri);

		// 设置裁剪后图片保存的Uri路径,须为file格式的uri
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCroppedPhotoUri);

		// Grants the crop app read and write access to the source and output uris.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// 发送裁剪信号
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// 设置宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 设置裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// If no app handles the crop action, a toast is shown and no request-code-3 result will
		// arrive.
		try {
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "出错", Toast.LENGTH_LONG).show();
		}
	}

	// 將拍照留下來的图片清除
	private void deleteTempImage(Uri uri) {
		if (uri != null) {
			try {
				// The file is always built from the shared path; the uri argument only decides
				// whether deletion happens.
				File image = new File(tempImagePath + tempImageName);
				if (image.exists()) {
					image.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when the directory already exists or mkdirs creates it, and false when creation
	 * fails or throws.
	 */
	public static boolean doMkdir(File f) {
		try {
			boolean bFile = f.exists();
			System.out.println("bFile:" + bFile + "    path:" + f.getAbsolutePath());
			if (bFile)
				return true;
			bFile = f.mkdirs();
			if (bFile)
				return true;
			else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	private static String getProfileImagePath() {

		// Yields "<external storage>/ft/" with a trailing separator so a file name can be appended
		// directly.
		return Environment.getExternalStorageDirectory() + File.separator
				+ "ft" + File.separator;

	}

	/**
	 * 下面是关于点击空白隐藏输入法 需要
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Acts only on ACTION_DOWN, and always passes the event on to super so the touched view
		// still receives it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			// Bounds are exclusive: a field at left 40 with width 200 spans 40 to 240, so x=100
			// keeps the keyboard and x=240 or x=300 hides it.
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 多种隐藏软件盘方法的其中一种
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
			// Moves focus off the EditText onto the container layout.
			linear.requestFocus();
		}
	}
}
