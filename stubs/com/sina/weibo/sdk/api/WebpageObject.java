// Stand-in for the Weibo SDK's WebpageObject (com.sina.weibo.sdk): a shared web page with its thumbnail.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WebpageObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
	public byte[] thumbData;

	public void setThumbImage(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
