/*
 * Bridges a Unity game to the LPay payment SDK. onCreate sends the device locale to a Unity
 * object, then initializes the payment center with the app id, key and gift callback, and onResume
 * and onDestroy pass lifecycle events on to it. Unity calls fromUnity_startPay and
 * fromUnity_showExitDlg. Purchase results come back through mLPayResultCallback, which reports
 * success or failure to Unity and shows a toast. Type "A" gifts reach mLPayGiftCallback, which
 * sends them to Unity as coin counts and then reports each one back to the SDK by id.
 */
package com.lorsatix.vertigoracing_iap;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.calberio.lpaysdk.GiftEntity;
import com.calberio.lpaysdk.LPayCenter;
import com.calberio.lpaysdk.LPayOrderParam;
import com.calberio.lpaysdk.SharePreferencesUtils;
import com.calberio.lpaysdk.callback.LPayGiftCallback;
import com.calberio.lpaysdk.callback.LPayResultCallback;
import com.calberio.lpaysdk.utils.LogUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;
import java.util.Locale;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Used both as the logcat tag and as a prefix inside each message written by logInfo.
     */
    private static final String mLogcatTag = "[FromJava]";
    private static String fromJava_sendLocale = "fromJava_sendLocale";
    /**
     * Every UnitySendMessage call in this class targets this GameObject; the fromJava_ strings
     * name the methods invoked on it.
     */
    private static String mUnityGameObject = "RenmeVexIAP";
    /**
     * Null until onCreate runs; after that it holds this activity.
     */
    public static Context mContext = null;
    
    /**
     * Passed to init and also copied into each order built by fromUnity_startPay.
     */
    private static final String APPID = "YOUR_APP_ID";
    private static final String APPKEY = "YOUR_APP_KEY";

    private static void logInfo(String logMsg) {
        Log.i(mLogcatTag, mLogcatTag + " " + logMsg);
    }


    /**
     * Unity method names for a successful purchase, for any failed purchase, and for each accepted
     * gift.
     */
    private static String fromJava_callbackIAPSuccess = "fromJava_callbackIAPSuccess";
    private static String fromJava_callbackIAPFailure = "fromJava_callbackIAPFailure";
    private static String fromJava_queueGift = "fromJava_queueGift";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logInfo("onCreate");

        // The locale string, such as "en_US", reaches Unity before the payment SDK is initialized.
        String currLocale = Locale.getDefault().toString();

        UnityPlayer.UnitySendMessage(
                mUnityGameObject, fromJava_sendLocale,
                currLocale);
        
        mContext = this;
        
        LogUtil.isDebug = true;
        

        // Only the gift callback is registered here; the result callback is handed over on each
        // onResume and each startPay.
        LPayCenter.getInstance(this).init(APPID, APPKEY, mLPayGiftCallback);
        
    }

    @Override
    protected void onResume() {
        logInfo("onResume");
		super.onResume();
        // Runs after super.onResume, passing the result callback again every time the activity
        // resumes.
        LPayCenter.getInstance(this).onResume(mLPayResultCallback);
	}
    
    @Override
	protected void onDestroy(){
        logInfo("onDestroy");
		super.onDestroy();
		// Shuts the payment center down after the activity's own teardown.
		LPayCenter.getInstance(this).exit();
	}
    
    
    public void fromUnity_showExitDlg(){
        // The dialog is posted to the Android UI thread because the thread this method is called
        // on is not guaranteed to be that thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                logInfo("fromUnity_showExitDlg");
                LPayCenter.getInstance(MainActivity.this).showExitDlg();
            }
        });
    }
    

    /**
     * Builds and submits a one-item order on the calling thread, with no hop to the UI thread.
     */
    public void fromUnity_startPay(String item_id , float price ){

        
        logInfo("fromUnity_startPay: item_id=" + item_id + ", price=" + price);
        
        
        LPayOrderParam params = new LPayOrderParam();
        params.setAppId(APPID);
        params.setAppKey(APPKEY);
        params.setGoodsId(item_id); 
        // The float becomes text through string concatenation, so 0.99f gives "0.99" and 6f gives
        // "6.0".
        params.setPrice(""+price);
        params.setCount(1);
        // The order id is the current epoch time in milliseconds, written as a decimal string.
        String orderId = ""+System.currentTimeMillis();
        params.setOrderId(orderId);
        
        
        // Stored under the key "orderId", replacing whatever id the previous order stored there.
        SharePreferencesUtils.putString(this, "orderId", orderId);

        // Serializes the filled-in order into the single string that startPay takes.
        String finalParams = params.getData();
        
        logInfo("fromUnity_startPay: prepared params, calling SDK startPay...");
        LPayCenter.getInstance(this).startPay(finalParams, mLPayResultCallback);
        logInfo("fromUnity_startPay: called SDK startPay");
        
    }
    
    
    /**
     * Handles each purchase result. Only CODE_PAY_SUCCESS is sent to Unity as a success. Codes -1,
     * -2 and every other value all send the same failure message with gameInfo, and differ only in
     * the toast text.
     */
    private LPayResultCallback mLPayResultCallback = new LPayResultCallback() {


        @Override
        public void orderResultCallback(int resultCode, String gameInfo) {

            logInfo("LPayResultCallback.orderResultCallback: status=" + resultCode + " data=" + gameInfo);
            

                     
              if (resultCode == LPayCenter.CODE_PAY_SUCCESS) {  
                  //Player purchased successfully
                    UnityPlayer.UnitySendMessage(
                            mUnityGameObject, fromJava_callbackIAPSuccess, gameInfo);
    
               Toast.makeText(MainActivity.this, "Payment Success", Toast.LENGTH_SHORT).show();
              } else if (resultCode == -1) {  
                  //Payment failed; too frequent, try again.
                    UnityPlayer.UnitySendMessage(
                            mUnityGameObject, fromJava_callbackIAPFailure, gameInfo);
               Toast.makeText(MainActivity.this, "Too frequent, try again", Toast.LENGTH_SHORT).show();
              } else if (resultCode == -2) {  //Payment failed; please try later.
                    UnityPlayer.UnitySendMessage(
                            mUnityGameObject, fromJava_callbackIAPFailure, gameInfo);

            Toast.makeText(MainActivity.this, "Try later", Toast.LENGTH_SHORT).show();
              } else {  //Payment failed.    
                   UnityPlayer.UnitySendMessage(
                           mUnityGameObject, fromJava_callbackIAPFailure, gameInfo);               
              
            Toast.makeText(MainActivity.this, "Payment Failed", Toast.LENGTH_SHORT).show();
              }

        }

    };

    /**
     * Handles gifts from the SDK. A null or empty list is logged and returns early, so nothing is
     * sent to Unity.
     */
    private LPayGiftCallback mLPayGiftCallback = new LPayGiftCallback() {

        @Override
        public void cyclePayCallback(List<GiftEntity> giftEntities) {


            if (giftEntities == null) {

                logInfo("LPayGiftCallback.cyclePayCallback: giftEntities is null");

                return;
            }
        
            

            if (0 == giftEntities.size()) {

                logInfo("LPayGiftCallback.cyclePayCallback: giftEntities size is 0");

                return;
            }

                    // Gifts are handled in list order. For each type "A" gift, Unity is told first
                    // and the SDK is notified afterwards.
                    for( GiftEntity giftItem : giftEntities){
                       
                        // handle gift; only type "A" (coins) is supported
                        if(giftItem.getGiftType().equals( "A")){

                            
                            LogUtil.d("LPayGiftCallback.cyclePayCallback: gift type A with string content="+ giftItem.getGiftContent() + ", gift id=" + giftItem.getGiftId());
                            // The content must be a plain integer. For example, "500" becomes 500
                            // and is sent to Unity as "500". Non-numeric content throws
                            // NumberFormatException, which stops processing of any gifts left in
                            // the list.
                            final int coinsFromGift = Integer.valueOf( giftItem.getGiftContent());

                            LogUtil.d("LPayGiftCallback.cyclePayCallback: sending gift to Unity with coins="+ coinsFromGift+" ...");
                            UnityPlayer.UnitySendMessage(
                                    mUnityGameObject, fromJava_queueGift, ""+coinsFromGift);   

                            LogUtil.d("LPayGiftCallback.cyclePayCallback: calling referGiftStatus..."); 
                            // Reports this gift id back to the SDK only after Unity has been sent
                            // the coins.
                            LPayCenter.getInstance(MainActivity.this).referGiftStatus(giftItem.getGiftId());

                        } else {                            
                            
                            // Gifts of other types are only logged; they are neither sent to Unity
                            // nor reported to the SDK.
                            logInfo("LPayGiftCallback.cyclePayCallback: gift type is [" + giftItem.getGiftType() + "], ignoring, required [A], gift id="+ giftItem.getGiftId());
                        }

                        
                    }                       

        }

    };


}
