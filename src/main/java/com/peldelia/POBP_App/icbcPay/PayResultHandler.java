/*
 * Receives the outcome of an ICBC payment and turns it into a respCode/respMsg JSON object. It
 * sends that object both as a "zxPayResultBack" broadcast and through the static bridge callback.
 * The SDK is fed the intent in onCreate and onNewIntent and answers through onResp or onErr, both
 * of which finish the activity. onDestroy releases the SDK handle through the factory.
 */
package com.peldelia.POBP_App.icbcPay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.icbc.icbcfactory.ICBCPAPIFactory;
import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.IPayEventHandler;
import com.icbc.paysdk.model.PayResp;
import com.icbc.paysdk.model.ReqErr;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class PayResultHandler extends Activity implements IPayEventHandler {

    ICBCAPI api;
    ICBCPAPIFactory factory;
    /**
     * Set by the caller before the payment starts. While it is null, results are only logged.
     */
    public static WVJBWebView.WVJBResponseCallback callback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field so that onDestroy can release the API through this same factory object.
        factory = new ICBCPAPIFactory();
        api = factory.createICBCAPI(this);
        Log.i("paySDK","createICBCAPI()  ------  ");
        // With this activity as the handler, the SDK answers through onResp or onErr for the
        // result in the launching intent.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() current when the existing activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onErr(ReqErr err) {
        Log.i("paySDK","onErr() ...... ");
        // With no callback, neither the broadcast nor the bridge result is sent, but finish still
        // runs.
        if(callback!=null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Request errors share the failed-payment code, so receivers see them as ordinary
                // failures.
                jsonObject.put("respCode", "000002");
                jsonObject.put("respMsg", "支付失败");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The same JSON string goes to broadcast listeners and to the bridge callback.
            Intent zxPayIntent = new Intent("zxPayResultBack");
            zxPayIntent.putExtra("payResult", jsonObject.toString());
            sendBroadcast(zxPayIntent);
            callback.onResult(jsonObject.toString());
        }
        finish();
    }

    @Override
    public void onResp(PayResp resp) {
        Log.i("paySDK","onResp() ...... ");
        String tranCode = resp.getTranCode();
        String tranMsg = resp.getTranMsg();
        String orderNo = resp.getOrderNo();
        if(callback!=null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // "1" gives 000000 (success) and "4" gives 000001 (cancelled). Anything else, null
                // included, gives 000002 (failed).
                if("1".equals(tranCode)) {
                    jsonObject.put("respCode", "000000");
                    jsonObject.put("respMsg", "支付成功");
                }else if("4".equals(tranCode)){
                    jsonObject.put("respCode", "000001");
                    jsonObject.put("respMsg", "支付取消");
                }else{
                    jsonObject.put("respCode", "000002");
                    jsonObject.put("respMsg", "支付失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent zxPayIntent =new Intent("zxPayResultBack");
            zxPayIntent.putExtra("payResult",jsonObject.toString());
            sendBroadcast(zxPayIntent);
            callback.onResult(jsonObject.toString());
        }
        // Finishing here in every case closes the screen once a result has been handled.
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing is released unless onCreate set both fields.
        if(api!=null&&factory!=null){
            factory.releaseICBCAPI(this);
        }
    }
}
