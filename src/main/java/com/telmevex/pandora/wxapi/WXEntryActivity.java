/*
 * Receives the callback WeChat sends after a login or share request, stores the outcome in fields,
 * closes itself, and on destruction broadcasts that outcome to receivers in this app's package.
 * onCreate and onNewIntent both pass the current intent to the SDK handler, which calls onResp.
 * onResp sets the action and result fields and calls finish, so onDestroy reads them afterwards.
 * An unrecognised response shows a toast and clears the action, so nothing is broadcast.
 */
package com.telmevex.pandora.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    private String authCode;
    private String authState;
    private String mAction;
    private int mResultCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the response being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            authCode = resp.code;
            authState = resp.state;
            // Login keeps WeChat's raw errCode, unlike the share branch, which maps it to 0, 1 or
            // 2.
            mResultCode = resp.errCode;
            mAction = "WL.FINISH";
        } else if (baseResp instanceof SendMessageToWX.Resp) { // 消息分享
            mAction = "WS.FINISH";
            // Share results are mapped as follows: success gives 0, user cancel gives 1, and any
            // other error gives 2.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    mResultCode = 0;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    mResultCode = 1;
                    break;
                default:
                    mResultCode = 2;
                    break;
            }
        } else {
            // With no action set, onDestroy sends nothing.
            mAction = null;
            // 显示错误信息
            Toast.makeText(this, baseResp.errStr, Toast.LENGTH_LONG).show();
        }

        finish();
    }

    @Override
    public void onDestroy() {
        if (mAction != null) {
            Intent intent = new Intent(mAction);
            // Setting the package limits delivery to receivers inside this app.
            intent.setPackage(getPackageName());
            // For a share result, auth and state are null unless an earlier login response in this
            // same instance set them.
            intent.putExtra("auth", authCode);
            intent.putExtra("state", authState);
            intent.putExtra("code", mResultCode);
            sendBroadcast(intent);
        }

        super.onDestroy();
    }
}
