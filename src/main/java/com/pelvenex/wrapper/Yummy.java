/*
 * Adapts the Yummy billing SDK to CommonPay. The inner Listener is handed to both init and
 * makePayment, and it maps SDK outcomes to listener codes: 0 for success, 3 for cancel and 1 for
 * failure, while the init callbacks do nothing. pay looks up the item's Yummy charge point and
 * reports failure through the same Listener when there is none. exit clears both fields, so pay is
 * only valid between init and exit.
 */
package com.pelvenex.wrapper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.yummysdk.lib.YMBillingCallback;
import org.yummysdk.lib.YMBillingInterface;

public class Yummy extends CommonPay
{
    private Listener mListener;
    private IPayPoint mPayPoint;

    private class Listener extends YMBillingCallback
    {
        public IPayListener mPayListener;

        public Listener(IPayListener payListener) {
            mPayListener = payListener;
        }
        
        public void onInitSuccess(String aChargePoint) {

        }
        public void onInitFail(String aChargePoint, int aFailCode) {

        }
        public void onSuccess(String aChargePoint) {
            mPayListener.onBillingFinish(0);
        }
        public void onCancel(String aChargePoint) {
            Log.d("YUMMY", "order cancel");
            mPayListener.onBillingFinish(3);
        }
        public void onFail(String aChargePoint, int aFailCode) {
            Log.d("YUMMY", "order failed " + aChargePoint + aFailCode);
            mPayListener.onBillingFinish(1);
        }
    }

    @Override
    public void init(Context context, IPayPoint point, IPayListener listener)
    {
        mPayPoint = point;
        mListener = new Listener(listener);

        String ppidset = point.getAppId("YUMMY");
        // context must be an Activity. The app id string stored under "YUMMY" is passed to the SDK
        // together with the callback.
        YMBillingInterface.init((Activity)context, ppidset, 0, mListener);

        status = READY;
    }

    @Override
    public void pay(Context context, int id)
    {
        String point = mPayPoint.getAttrById(id, "yummy");
        if(point == null)
        {
            // An item without a "yummy" attribute fails at once through onFail, so the listener
            // receives code 1 on the calling thread.
            mListener.onFail(null, 0);
            return;
        }
        String item = mPayPoint.getAttrById(id, "name");
        int price = mPayPoint.getPriceById(id);
        String tag = mPayPoint.getOrderId();

        Log.d("YUMMY", "make payment " + point);

        // The order id is passed as the payment tag, and the price comes from the same pay point
        // as the item name.
        YMBillingInterface.makePayment((Activity)context, point, item, price, tag, 0, mListener);
    }

    @Override
    public void onPause(Context context)
    {

    }

    @Override
    public void onResume(Context context)
    {

    }

    @Override
    public void exit(Context context)
    {
        mPayPoint = null;
        mListener = null;

    }


}
