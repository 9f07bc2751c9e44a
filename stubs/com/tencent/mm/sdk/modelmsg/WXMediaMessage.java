// Stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk): a shared message with its thumbnail.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}

	/**
	 * Keeps the bitmap as JPEG bytes in thumbData; a null bitmap leaves no thumbnail.
	 */
	public final void setThumbImage(Bitmap bmp) {
		if (bmp != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
			thumbData = out.toByteArray();
		}
	}
}
