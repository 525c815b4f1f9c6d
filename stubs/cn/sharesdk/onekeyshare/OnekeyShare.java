/*
 * Stand-in for ShareSDK's OnekeyShare: show() hands title, text and url to Android's own share
 * chooser (ACTION_SEND) and tells the callback onComplete once handed over, onError when nothing
 * can take it.
 */
package cn.sharesdk.onekeyshare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
	private String title;
	private String text;
	private String url;
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** Android's text share takes no picture, so the image is not passed on. */
	public void setImageData(Bitmap imageData) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
		Intent chooser = Intent.createChooser(send, title);
		Platform platform = new Platform();
		if (send.resolveActivity(context.getPackageManager()) == null) {
			if (callback != null) {
				callback.onError(platform, 9, new ActivityNotFoundException("nothing can share text"));
			}
			return;
		}
		context.startActivity(chooser);
		if (callback != null) {
			callback.onComplete(platform, 9, new HashMap<String, Object>());
		}
	}
}
