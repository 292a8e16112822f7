/*
 * Receives WeChat SDK callbacks: each incoming intent goes to PayHelper.api, which calls back
 * onReq or onResp on this activity. A successful response of type 2 shows a toast and finishes.
 * Any other successful response forwards its SendAuth code to PayHelper.handler with what -996,
 * then finishes. Cancel and denied codes just finish; other codes leave the activity open.
 */
package com.velrerel.suns.doctor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.velrerel.helper.PayHelper;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private void handleIntent(Intent intent) {
		try {
			// Any exception from the SDK is swallowed.
			PayHelper.api.handleIntent(intent, this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() returning the latest intent.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (2 == resp.getType()) {
				Toast.makeText(WXEntryActivity.this, "分享成功",
						Toast.LENGTH_LONG).show();
				WXEntryActivity.this.finish();
				return;
			}
			Message msg = PayHelper.handler.obtainMessage();

			msg.what = -996;
			// Casts every successful response that is not type 2 to SendAuth.Resp.
			msg.obj = ((SendAuth.Resp) resp).code;

			PayHelper.handler.sendMessage(msg);
			WXEntryActivity.this.finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			finish();
			break;
		}
	}

}
