// Stand-in for the WeChat SDK's WXMusicObject (com.tencent.mm.sdk): a shared music link.
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
	public String musicUrl;
}
