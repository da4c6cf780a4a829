/*
 * Launches a WeChat payment from the parameters in mBody. pay() calls onCreate, which creates and
 * registers an IWXAPI for the appid and checks that WeChat is installed and reaches
 * Build.PAY_SUPPORTED_SDK_INT. It then copies the order fields into a PayReq and sends it.
 * Failures go to mCallbak.onError with a numeric code, and onDestroy detaches and drops the API
 * instance.
 */
package com.valrelio.payprod.logic;

import android.app.Activity;

import com.valrelio.payprod.entity.PayEntity;
import com.valrelio.payprod.util.Logger;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

public class WeChatPay extends BasePay {

	IWXAPI wxApi = null;
	WeakReference weakRef;

	public WeChatPay(Activity act, PayEntity payObj, Callback cb) {
		super(act, payObj, cb);
	}

	private void clearWeakRef() {
		if (weakRef != null) {
			weakRef.clear();
		}
	}

	public void sendPayRequest(PayEntity payObj) {

		// Does nothing unless onCreate has set wxApi first. Each PayReq field is copied from mBody
		// under its own parameter key.
		if (wxApi != null) {

			PayReq req = new PayReq();
			req.appId = mBody.getParam("appid");
			req.partnerId = mBody.getParam("partnerid");
			req.prepayId = mBody.getParam("prepayid");
			req.packageValue = mBody.getParam("package");
			req.nonceStr = mBody.getParam("noncestr");
			req.timeStamp = mBody.getParam("timestamp");
			req.sign = mBody.getParam("sign");

			Logger.log("appid=" + mBody.getParam("appid"));
			Logger.log("partnerid=" + mBody.getParam("partnerid"));
			Logger.log("prepay_id=" + mBody.getParam("prepayid"));
			Logger.log("packageValue=" + mBody.getParam("package"));
			Logger.log("nonce_str=" + mBody.getParam("noncestr"));
			Logger.log("timestamp=" + mBody.getParam("timestamp"));
			Logger.log("sign=" + mBody.getParam("sign"));
			Logger.log("调起微信支付?");
			wxApi.sendReq(req);
		}
	}

	@Override
	public boolean checkSupport(Activity act) {
		// Returns true only when the installed WeChat reports an API level at or above the SDK's
		// pay threshold.
		if (wxApi != null) {
			if (wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
				return true;
			}
		} else {
			// temporary API instance, only used to query the installed WeChat version
			if (WXAPIFactory.createWXAPI(act, null).getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCancel() {
		if (mCallbak != null) {
			mCallbak.onCancel();
		}
	}

	@Override
	public void onCreate(PaymentActivity paymentActivity) {
		Logger.log("onCreate() call.");
		String wxAppId = mBody.getParam("appid");

		// A null or empty appid skips API creation and reports error 65539 instead.
		if ((wxAppId != null) && (wxAppId.length() > 0)) {
			wxApi = WXAPIFactory.createWXAPI(mActivity, wxAppId);
			wxApi.registerApp(wxAppId);

			if (!wxApi.isWXAppInstalled()) {
				Logger.log("Wechat not install.");
				mCallbak.onError(String.valueOf(65537), "没有相应的支付软件");
			} else {
				// 检查当前版本是否支持微信支付
				if (wxApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
					Logger.log("Wechat unsupport pay.");
					mCallbak.onError(String.valueOf(65538), "没有支付环境");
				} else {
					sendPayRequest(mBody);
					// Returns here so that clearWeakRef runs only on the failure paths.
					return;
				}
			}
		} else {
		    mCallbak.onError(String.valueOf(65539), "参数不全");
			Logger.log("wxAppId is null");
		}
		clearWeakRef();
	}

	@Override
	public void onDestroy() {
		if (wxApi != null) {
			wxApi.detach();
			// Nulling the field makes later sendPayRequest calls no-ops and sends checkSupport to
			// its temporary-instance branch.
			wxApi = null;
		}
	}

	@Override
	public void pay() {
		// The new PaymentActivity is not used by onCreate, which works with mActivity.
		onCreate(new PaymentActivity());
	}
}
