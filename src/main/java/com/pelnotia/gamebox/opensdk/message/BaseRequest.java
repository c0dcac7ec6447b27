/*
 * Base type for SDK request messages; readFromBundle loads openId from an incoming Bundle through
 * SdkIntents.readString.
 */
package com.pelnotia.gamebox.opensdk.message;

import android.os.Bundle;

import com.pelnotia.gamebox.opensdk.util.SdkIntents;

public abstract class BaseRequest {
	public String openId;

	public void readFromBundle(Bundle bundle) {
		SdkIntents.readString(bundle, "_hmboxapi_basereq_transaction");
		this.openId = SdkIntents.readString(bundle, "_hmboxapi_basereq_openid");
	}

}
