/*
 * Fetches the products of a pricing scheme by posting scheme_id to each configured other URL,
 * rewritten to the product endpoint. The request is signed with the MD5 of the id plus a fixed
 * suffix, and the raw JSON reply goes to the callback unchanged.
 */
package com.elvano.su.platform.utils;

import com.mellerel.framework.IHttpRequestJsonCallBack;
import com.mellerel.framework.MelleRelHttpApi;
import com.mellerel.framework.MelleRelUrlManager;
import com.elvano.android.framework.CryptUtils;
import com.elvano.bcore.base.BCoreLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestUtils {

	public static void getProductId(String schemeId, final IProductCallback callback) {
		BCoreLog.i("getProductId-" + schemeId);

		String[] otherUrls = MelleRelUrlManager.getInstance().getOtherUrls();
		for (int i = 0; i < otherUrls.length; i++) {
			// Each "Other" substring is replaced, e.g. ".../Other" becomes
			// ".../Api/getProductsByScheme", and the result is written back into the array that
			// getOtherUrls returned.
			otherUrls[i] = otherUrls[i].replace("Other", "Api/getProductsByScheme");
		}

		Map<String, String> params = new HashMap<>();
		params.put("scheme_id", schemeId);
		params.put("sign", CryptUtils.getMD5(schemeId + "YOUR_SIGN_KEY"));

		new MelleRelHttpApi().send(MelleRelHttpApi.MelleRelHttpMethod.POST, otherUrls, params, new IHttpRequestJsonCallBack() {
			@Override
			public void callBack(JSONObject json) {
				callback.onFinish(json);
			}
		});
	}

	public interface IProductCallback {
		void onFinish(JSONObject jsonObject);
	}

}
