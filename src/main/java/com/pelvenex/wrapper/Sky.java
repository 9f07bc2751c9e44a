/*
 * Wraps an SMS billing SDK behind the CommonPay interface. init keeps the pay point and listener,
 * builds the Handler that receives the SDK's result string, marks the channel READY and uploads a
 * record event with action "1". pay reads merchant, app and price settings from the pay point, has
 * the signer build a signed order string, prefixes the plain order fields and starts the payment
 * with that Handler. So init must run before pay. exit clears the Handler and uploads action "2".
 */
package com.pelvenex.wrapper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.skymobi.pay.sdk.normal.zimon.EpsEntry;
import com.skymobi.pay.sdk.normal.zimon.event.RecordEvent;
import com.skymobi.pay.sdk.normal.zimon.util.SkyPaySignerInfo;

import java.util.HashMap;
import java.util.Map;

public class Sky extends CommonPay
{
    private final static String ORDER_INFO_PAY_METHOD      = "payMethod";
    private final static String ORDER_INFO_SYSTEM_ID       = "systemId";
    private final static String ORDER_INFO_CHANNEL_ID      = "channelId";
    private final static String ORDER_INFO_PAY_POINT_NUM   = "payPointNum";
    private final static String ORDER_INFO_GAME_TYPE       = "gameType";
    private final static String ORDER_INFO_USE_APPUI       = "useAppUI";
    private final static String ORDER_INFO_ORDER_DESC      = "orderDesc";

    /**
     * Source of app ids, URLs, order ids, prices and descriptions for each pay point; set in init
     * and read by every pay call.
     */
    private IPayPoint mCeltPayPoint;
    private IPayListener mListener;
    private Handler mPayHandler;

    /**
     * Taken again from the SDK singleton on each pay call rather than in init.
     */
    EpsEntry mEpsEntry;

    @Override
    public void init(Context context, IPayPoint point, IPayListener listener)
    {
        mCeltPayPoint = point;
        mListener = listener;

        // 设置回调处理信息
        mPayHandler = new Handler()
        {
            private static final String STRING_MSG_CODE      = "msg_code";           // 返回msg_code标签
            private static final String STRING_ERROR_CODE    = "error_code";         // 返回error_code标签
            private static final String STRING_PAY_STATUS    = "pay_status";         // 返回pay_status标签
            private static final String STRING_PAY_PRICE     = "pay_price";          // 返回pay_price标签

            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                switch (msg.what)
                {
                case 1000: // 返回消息
                {

                    Map<String, String> retMap = new HashMap<String, String>();
                    final String retInfo = (String) msg.obj;
                    // The regex splits on either '&' or '=', so "msg_code=100&pay_status=102"
                    // becomes [msg_code, 100, pay_status, 102], and the loop pairs even entries as
                    // keys with the odd entries that follow. This relies on every key having a
                    // value and no value containing '&' or '='.
                    final String[] retStrings = retInfo.split("&|=");

                    for (int index = 0; index <retStrings.length; index+=2)
                    {
                        retMap.put(retStrings[index],retStrings[index+1]);
                    }

                    // msg_code must be present and numeric, because parseInt throws on null or
                    // non-digit text.
                    int retMsgCode = Integer.parseInt(retMap.get(STRING_MSG_CODE)); // 获取msg_code标签的值

                    if (retMsgCode == 100) // 请求成功，可以解析其他参数
                    {
                        // A 100 reply without pay_status falls through to the failure report
                        // below.
                        if (retMap.get(STRING_PAY_STATUS) != null) // 获取pay_status标签的值，支付状态
                        {
                            int retPayStatus = Integer.parseInt(retMap.get(STRING_PAY_STATUS));
                            // pay_price must be present whenever pay_status is, or parseInt throws
                            // here.
                            int retPrice = Integer.parseInt(retMap.get(STRING_PAY_PRICE)); // 获取pay_price标签的值
                            int retErrCode = 0;

                            if (retMap.get(STRING_ERROR_CODE) != null)
                            {
                                retErrCode = Integer.parseInt(retMap.get(STRING_ERROR_CODE)); // 获取error_code标签的值
                            }

                            switch (retPayStatus)
                            {
                                case 101: // 交易失败
                                {
                                    Log.d("ORDER", "FAILEDx" + retErrCode);
                                    break;
                                }
                                case 102: // 交易成功
                                {
                                    //购买成功
                                    mListener.onBillingFinish(0);
                                    // Returning skips the failure report at the end of the case,
                                    // so a successful payment reports exactly one result: 0.
                                    return;
                                }
                                default:
                                    break;
                            }
                        } // end if (retMap.get(STRING_PAY_STATUS) != null)
                    } // end if (retMsgCode == 100)
                    else // 请求失败，获取错误编码
                    {
                        // When msg_code is not 100, error_code is required here, unlike the
                        // optional read above.
                        int retErrCode = Integer.parseInt(retMap.get(STRING_ERROR_CODE));
                        Log.d("ORDER", "FAILED" + retErrCode);
                    }

                    // Reached for status 101, any other status, a missing status or a non-100
                    // msg_code, so every outcome other than 102 reports 1.
                    mListener.onBillingFinish(1);
                    break;

                }
                } // end switch (msg.what)

            } // end handleMessage(Message msg)

        };

        status = READY;

        RecordEvent stateevent = new RecordEvent("1");
        stateevent.put("action", "1");
        stateevent.upload(context);
    }

    @Override
    public void pay(Context context, int id)
    {
    	mEpsEntry = EpsEntry.getInstance();
    	// Callback address that the signer embeds as the notify address for the payment result.
    	String notify  = mCeltPayPoint.getUrl("cb/sky/", true);
    	String merchantId = mCeltPayPoint.getAppId("SKYMERID");
    	String merchantPasswd = mCeltPayPoint.getAppId("SKYMERPWD");
    	String appId = mCeltPayPoint.getAppId("SKYAPPID");
    	String orderId = mCeltPayPoint.getOrderId();
    	String appName = mCeltPayPoint.getAppId("name");
    	String appVersion = mCeltPayPoint.getAppId("version");
    	String paymethod = "sms";
    	String systemId = "300024";
        // The channel id sent to the SDK is the pay point's channel with a fixed "daiji_" prefix.
        String channel = "daiji_" + mCeltPayPoint.getChannel();
        // The price is kept as an int so it can be passed to getDescById, and as a string for the
        // signer.
        int _price = mCeltPayPoint.getPriceById(id);
    	String price = String.valueOf(_price);
    	
    	String orderDesc = mCeltPayPoint.getDescById(id, _price);
    	
        String payType = "1";
        String reserved1 = "reserved1";
        String reserved2 = "reserved2";
        String reserved3 = "reserved3|=2/3";

        // 配置支付参数
        SkyPaySignerInfo signerInfo = new SkyPaySignerInfo();
        signerInfo.setMerchantPasswd(merchantPasswd);  // 设置通道密匙
        signerInfo.setMerchantId(merchantId); // 设置通道ID
        signerInfo.setAppId(appId);  // 设置应用ID
        signerInfo.setNotifyAddress(notify); // 设置支付结果通知地址
        signerInfo.setAppName(appName);

        signerInfo.setAppVersion(appVersion);
        signerInfo.setPayType(payType);
        signerInfo.setPrice(price); // 设置价格
        signerInfo.setOrderId(orderId); // 设置订单号

        // CP自定义信息
        signerInfo.setReserved1(reserved1, false);
        signerInfo.setReserved2(reserved2, false);
        // Only reserved3 is passed with true; the first two use false.
        signerInfo.setReserved3(reserved3, true);
        
        // Uses the "sky" attribute of the item as the SDK pay point number and falls back to the
        // item id itself. For example, id 5 with no "sky" attribute sends payPointNum=5.
        String pointNum = mCeltPayPoint.getAttrById(id, "sky");
        if (pointNum == null)
        	pointNum = String.valueOf(id);
        String gameType = "0";

        String signOrderInfo = signerInfo.getOrderString();

        // 支付扣费，无UI显示
        String orderInfo = ORDER_INFO_PAY_METHOD + "=" + paymethod + "&"
            + ORDER_INFO_SYSTEM_ID + "=" + systemId + "&"
            + ORDER_INFO_CHANNEL_ID + "=" + channel + "&"
            + ORDER_INFO_PAY_POINT_NUM + "=" + pointNum + "&"
            + ORDER_INFO_GAME_TYPE + "=" + gameType + "&"
            + ORDER_INFO_USE_APPUI + "=" + false + "&"
            + signOrderInfo;

        
        // orderDesc is added after the signed part, so it is not included in the string that the
        // signer produced.
        orderInfo += "&" + ORDER_INFO_ORDER_DESC + "=" + orderDesc;
        Log.d("ORDER", "start order sky: " + orderInfo);
        // context must actually be an Activity, or the cast throws ClassCastException before the
        // SDK is called.
        mEpsEntry.startPay((Activity) context, orderInfo, mPayHandler); // 启动支付请求
        
    }

    @Override
    public void exit(Context context)
    {
        // After exit, a pay call would pass a null Handler to the SDK, so init has to be called
        // again before paying.
        mPayHandler = null;
        RecordEvent stateevent = new RecordEvent("1");
        stateevent.put("action", "2");
        stateevent.upload(context);
    }
    
    public void onResume(Context context)
    {
    	
    }
    
    public void onPause(Context context)
    {
    	
    }
}
