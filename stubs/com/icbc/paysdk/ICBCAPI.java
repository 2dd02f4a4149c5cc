// Stand-in for the ICBC e-pay API. There is no ICBC payment app here and nothing is ever paid:
// a payment request only says so, and a result intent is answered with an error.
package com.icbc.paysdk;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.icbc.paysdk.model.PayReq;
import com.icbc.paysdk.model.ReqErr;

public class ICBCAPI {

	public void sendReq(Context context, PayReq req) {
		Toast.makeText(context, "未安装工银e支付", Toast.LENGTH_SHORT).show();
	}

	public void handleIntent(Intent intent, IPayEventHandler handler) {
		handler.onErr(new ReqErr());
	}
}
