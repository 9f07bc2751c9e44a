// Stand-in for UniWebView's web view dialog (com.onevcat.uniwebview.UniWebViewDialog).
package com.onevcat.uniwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A dialog holding one WebView. Page start, finish and errors, URL loading and keys are reported
 * to its listener. A URL in one of the schemes is the listener's to handle.
 */
public class UniWebViewDialog extends android.app.Dialog {
	public interface DialogListener {
		void onPageFinished(UniWebViewDialog dialog, String url);
		void onPageStarted(UniWebViewDialog dialog, String url);
		void onReceivedError(UniWebViewDialog dialog, int errorCode, String description, String failingUrl);
		boolean shouldOverrideUrlLoading(UniWebViewDialog dialog, String url);
		void onDialogShouldCloseByBackButton(UniWebViewDialog dialog);
		void onDialogClose(UniWebViewDialog dialog);
		void onJavaScriptFinished(UniWebViewDialog dialog, String value);
		void onDialogKeyDown(UniWebViewDialog dialog, int keyCode);
	}

	public ArrayList<String> schemes = new ArrayList<String>();

	private final DialogListener mListener;
	private final WebView mWebView;

	public UniWebViewDialog(Context context, DialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mListener = listener;
		schemes.add("uniwebview");
		mWebView = new WebView(context);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mListener.onPageStarted(UniWebViewDialog.this, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mListener.onPageFinished(UniWebViewDialog.this, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				mListener.onReceivedError(UniWebViewDialog.this, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return mListener.shouldOverrideUrlLoading(UniWebViewDialog.this, url);
			}
		});
		FrameLayout content = new FrameLayout(context);
		content.addView(mWebView);
		setContentView(content);
	}

	public WebView getWebView() {
		return mWebView;
	}

	public void load(String url) {
		mWebView.loadUrl(url);
	}

	// Places the web view inside the screen by its distance from each edge, in pixels.
	public void changeInsets(int top, int left, int bottom, int right) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(left, top, right, bottom);
		mWebView.setLayoutParams(params);
	}

	// The stand-in adds no touch handling of its own, so there is none to remove.
	public void removeTouchEvent() {
	}

	public void destroy() {
		dismiss();
		mWebView.destroy();
		mListener.onDialogClose(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mListener.onDialogKeyDown(this, keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack())
				mWebView.goBack();
			else
				mListener.onDialogShouldCloseByBackButton(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
