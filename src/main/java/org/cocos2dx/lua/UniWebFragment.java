/*
 * Hosts a web page in a UniWebView dialog under a fixed name and reports to AppActivity whether
 * the user reached a different domain from the one first loaded. setParams resets state, stores
 * the starting host, then initializes and loads the dialog. onPageStarted sets mSuccess when a
 * page on another host starts, and onPageFinished shows the tip after that and re-shows the dialog
 * unless it was dismissed. The back button calls finishWebView, which tears the dialog down and
 * posts a message whose payload depends on mSuccess.
 */
package org.cocos2dx.lua;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.onevcat.uniwebview.AndroidPlugin;
import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;
import com.unity3d.player.UnityPlayer;
import com.telmevex.pandora.R;

import org.cocos2dx.cpp.CppInterface;

public class UniWebFragment extends Fragment implements UniWebViewDialog.DialogListener {
	/**
	 * Set by finishWebView so that a page finishing after dismissal does not show the dialog
	 * again; cleared by setParams.
	 */
	private boolean mDismiss = false;
	private String mURL;
	private String mTip;
	/**
	 * Host of the starting URL, compared case-insensitively with the host of each page that
	 * starts.
	 */
	private String mURLKey;
	private boolean mSuccess;
	private FrameLayout mFrameLayout;
	private TextView mTipText;
	private String name = "Orvane";
	/**
	 * Top offset passed on init and on each resize; the other three offsets are always 0.
	 */
	private int mTop = 150;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
           Bundle savedInstanceState) {
       View rootView = inflater.inflate(R.layout.web_view, container, false);
       mFrameLayout = (FrameLayout)rootView.findViewById(R.id.web_frame_layout);
       mTipText = (TextView)rootView.findViewById(R.id.text_tip);
       // The tip stays hidden until a finished page load follows a domain change.
       if (mTipText != null) {
    	   mTipText.setVisibility(View.INVISIBLE);
    	   mTipText.setText(mTip);
       }
       Button backBtn = (Button)rootView.findViewById(R.id.back_button);
       if (backBtn != null)
    	   backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWebView();
			}
		});
       return rootView;
   }
   private String parseURLDomain(String url) {
   	String domainUrl = "";
   	if (url.startsWith("http://"))
			domainUrl = url.substring(7, url.length()); 
		else if (url.startsWith("https://"))
			domainUrl = url.substring(8, url.length());
		String[] subStrs = domainUrl.split("/");
		if (subStrs != null && subStrs.length > 0)
			domainUrl = subStrs[0];
   	return domainUrl;
   }
   private void finishWebView() {
		Message msg = new Message();
  		msg.what = AppActivity.DID_RETURN_FROM_WEB_ADVERT;
  		// The JSON payload is sent only when the user reached another domain; otherwise an empty
  		// string goes out.
  		msg.obj = mSuccess ? "{\"Advert\": {\"times\": 1}}" : "";
  		mDismiss = true;
  		AndroidPlugin._UniWebViewDismiss(name);
  		AndroidPlugin._UniWebViewDestroy(name);
  		AppActivity.msHandler.sendMessage(msg);
   }
   public void setParams(String url, String tip) {
		mURL = url;
		mTip = tip;
		mDismiss = false;
		mSuccess = false;
		// If the view is not created yet, the tip is null here, and onCreateView later applies
		// mTip.
		if (mTipText != null)
			mTipText.setVisibility(View.INVISIBLE);
		mURLKey = parseURLDomain(mURL);  
		CppInterface.reportCustomEvent("互动广告", "启动", "启动");
		AndroidPlugin._UniWebViewInit(name, mTop, 0, 0, 0, this);
		AndroidPlugin._UniWebViewLoad(name, mURL);
   }
	@Override
	public void onPageFinished(UniWebViewDialog dialog, String url) {
		Log.d("UniWebView", "page load finished: " + url);
		if (mSuccess && mTipText != null) 
			mTipText.setVisibility(View.VISIBLE); 
		if (!mDismiss) {
			AndroidPlugin._UniWebViewChangeSize(name,  mTop, 0, 0, 0);
			AndroidPlugin._UniWebViewShow(name);
		}
	}
	
	@Override
	public void onPageStarted(UniWebViewDialog dialog, String url) {
		Log.d("UniWebView", "page load started: " + url);
		// Once set, mSuccess stays true until the next setParams. An empty host, as from a
		// non-http URL, never counts as leaving.
		if (!mSuccess) {
			String domain = parseURLDomain(url);
			if (domain != null && !domain.isEmpty() && !domain.equalsIgnoreCase(mURLKey)) {
				mSuccess = true; 
				if (mTipText != null)
					mTipText.setText(mTip);
			}
		}
		if (dialog != null)
			dialog.removeTouchEvent();
	}

	@Override
	public void onReceivedError(UniWebViewDialog dialog, int errorCode, String message,
			String failingUrl) {
		Log.d("UniWebView", "page load error: " + failingUrl + " Error: " + message);
	}

	@Override
	public boolean shouldOverrideUrlLoading(UniWebViewDialog dialog, String url) {
		Intent schemeIntent;
		boolean result = false;		
		// mailto and tel links open system activities. Links in one of the dialog's own schemes go
		// to UnitySendMessage under this name. Returning true stops the web view from loading
		// them, and any other URL returns false and loads normally.
		if (url.startsWith("mailto:")) {
			schemeIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
			AndroidPlugin.getUnityActivity_().startActivity(schemeIntent);
			result = true;
		} else if (url.startsWith("tel:")) {
			schemeIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			AndroidPlugin.getUnityActivity_().startActivity(schemeIntent);
			result = true;
		} else {
			boolean schemeMatched = false;
			for (String scheme : dialog.schemes) {
				if(url.startsWith(scheme + "://")) {
					UnityPlayer.UnitySendMessage(name, "ReceivedMessage", url);
					schemeMatched = true;
					result = true;
					break;
				}
			}
			if (!schemeMatched) {
				result = false;
			}
		}
		return result;
	}
	@Override
	public void onDialogShouldCloseByBackButton(UniWebViewDialog dialog) {
		Log.d("UniWebView", "dialog should be closed");
	}

	@Override
	public void onDialogClose(UniWebViewDialog dialog) {
        // Removes the dialog from the manager's registry under the same name used to create it.
        UniWebViewManager.Instance().removeUniWebView(name);
	}
	@Override
	public void onJavaScriptFinished(UniWebViewDialog dialog, String value) {
		
	}

	@Override
	public void onDialogKeyDown(UniWebViewDialog dialog, int code) {
		
	}
	
}
