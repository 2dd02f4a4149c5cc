/*
 * Receives WeChat payment responses through the WXPayAPI singleton and reports them in the same
 * respCode/respMsg JSON shape as the ICBC result handler. onCreate and onNewIntent pass the
 * incoming intent to the WeChat API, which calls onResp. Only pay-command responses are handled:
 * each is mapped to a code, broadcast as "zxPayResultBack", passed to the static bridge callback,
 * and then the activity finishes. If the singleton is missing at creation, the activity finishes
 * at once and reports nothing.
 */
package com.peldelia.CZT_Merchant.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.icbc.paysdk.WXPayAPI;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {


    /**
     * Set by the caller before paying. If it is null when the response arrives, nothing is
     * reported.
     */
    public static WVJBWebView.WVJBResponseCallback callback = null;

    /**
     * Never assigned in this class, so the success text update below only happens if other code
     * sets it.
     */
    TextView result_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WXPayAPI.getInstance() != null) {
            WXPayAPI.getInstance().getWXApi().handleIntent(this.getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Unlike onCreate, a missing singleton here does not finish the activity; the new intent
        // is simply ignored.
        if (WXPayAPI.getInstance() != null) {
            WXPayAPI.getInstance().getWXApi().handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other command type fall through without finishing the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The switch has only a default branch, so every error code takes the same path and
            // the if-chain below picks the reported code.
            switch (resp.errCode) {
                default:
                    if (callback != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            String respCode ;
                            String respMsg;
                            // ERR_OK gives 000000, ERR_USER_CANCEL gives 000001 and ERR_COMM gives
                            // 000002. Any other code gives 000003 with an unknown-status message.
                            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                                if (result_text != null) {
                                    result_text.setText("支付成功");
                                }
                                respCode = "000000";
                                respMsg = "支付成功";
                            } else if (BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode) {
                                respCode = "000001";
                                respMsg = "支付取消";
                            } else if (BaseResp.ErrCode.ERR_COMM == resp.errCode) {
                                respCode = "000002";
                                respMsg = "支付失败";
                            } else {
                                respCode = "000003";
                                respMsg = "未知状态";
                            }
                            // Both keys are put after the chain, so each branch only has to choose
                            // the two strings.
                            jsonObject.put("respCode", respCode);
                            jsonObject.put("respMsg", respMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent zxPayIntent = new Intent("zxPayResultBack");
                        zxPayIntent.putExtra("payResult", jsonObject.toString());
                        sendBroadcast(zxPayIntent);
                        callback.onResult(jsonObject.toString());
                    }
                    // This runs even when no callback was set, so the screen closes for every pay
                    // response.
                    finish();
                    break;
            }
        }
    }
}
