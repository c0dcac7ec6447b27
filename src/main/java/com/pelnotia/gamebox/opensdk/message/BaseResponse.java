/*
 * Base type for SDK response messages, holding error code, error text, open id and transaction.
 * writeToBundle stores these under fixed keys together with the subclass's getType() as the
 * command type. readFromBundle reads the same four fields back, so sender and receiver must agree
 * on the keys. Subclasses supply getType and isValid.
 */
package com.pelnotia.gamebox.opensdk.message;

import android.os.Bundle;

public abstract class BaseResponse {
	public int errCode;

	public String errStr;

	public String openId;
	public String transaction;

	public abstract int getType();

	public void readFromBundle(Bundle bundle) {
		this.errCode = bundle.getInt("_hmboxapi_baseresp_errcode");
		this.errStr = bundle.getString("_hmboxapi_baseresp_errstr");
		this.transaction = bundle.getString("_hmboxapi_baseresp_transaction");
		this.openId = bundle.getString("_hmboxapi_baseresp_openId");
	}

	public abstract boolean isValid();

	public void writeToBundle(Bundle bundle) {
		bundle.putInt("_hmmessage_command_type", this.getType());
		bundle.putInt("_hmboxapi_baseresp_errcode", this.errCode);
		bundle.putString("_hmboxapi_baseresp_errstr", this.errStr);
		bundle.putString("_hmboxapi_baseresp_transaction", this.transaction);
		bundle.putString("_hmboxapi_baseresp_openId", this.openId);
	}
}
