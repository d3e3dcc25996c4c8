/*
 * Adds to BaseResponse the flag from JSON key "enable_app_purchase".
 */
package com.garratia.bolla.model.Responses;

import com.google.gson.annotations.SerializedName;

public class IAPGetResponse extends BaseResponse {

	@SerializedName("enable_app_purchase")
	public boolean enableIAP;

}
