package com.calsazo.fengtaiwhxf.tool.http;

import android.app.Activity;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calsazo.fengtaiwhxf.personal.PerosonalPageActivity;
import com.calsazo.fengtaiwhxf.utils.Utils;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Uploads a picture as the user's avatar. Type "header" (member page) shows the new avatar there;
 * type "headerregist" (register screen) says the registration is done and closes that screen.
 */
public class UploadFileTask extends AsyncTask<String, Void, Boolean> {
	private static final String UPLOAD_URL = "http://api.example/index.php/api/index/uploadUserImage";
	private Context context;
	private String userId;
	private String type;
	private String filePath;

	public UploadFileTask(Context context, String userId, String type) {
		this.context = context;
		this.userId = userId;
		this.type = type;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		filePath = params[0];
		AndroidHttpClient client = AndroidHttpClient.newInstance(System.getProperty("http.agent"));
		try {
			HttpPost post = new HttpPost(UPLOAD_URL);
			post.setEntity(MultipartEntityBuilder.create()
					.addTextBody("sysType", Utils.getOS())
					.addTextBody("appVersion", Utils.getAppVersion(context))
					.addTextBody("userId", userId)
					.addBinaryBody("userImage", new File(filePath), ContentType.create("image/jpeg"), "header.jpg")
					.build());
			HttpResponse response = client.execute(post);
			JSONObject result = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			return result.getInt("error_code") == 200;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			client.close();
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (!success) {
			Toast.makeText(context, "头像上传失败", Toast.LENGTH_SHORT).show();
		} else if (type.equals("header")) {
			((PerosonalPageActivity) context).setImageToHeadView(filePath);
		} else if (type.equals("headerregist")) {
			Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
			((Activity) context).finish();
		}
	}
}
