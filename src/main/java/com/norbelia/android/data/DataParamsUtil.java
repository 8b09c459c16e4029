/*
 * Builds JSON request bodies by joining strings. Each builder writes the same envelope of API
 * version, channel, client, app version, device brand and model, OS version, network type and MAC,
 * adds "imei" and "token" only when available, and ends with a "params" field. params wraps raw
 * member text in braces, paramsState serialises a CommandAll with Gson, and getStateParams builds
 * a commands array and hands it to params.
 */
package com.norbelia.android.data;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.DeviceUtils;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;

public class DataParamsUtil {
	/**
	 * http_cn_params must be JSON members without outer braces: "\"gameId\":5" becomes
	 * "params":{"gameId":5}.
	 */
	public static String params(Context mContext, String http_cn_params) {
		String versionName = StringUtils.getVerCode(mContext, "com.norbelia.android");
		String http_params = "{";
		http_params += "\"apiVersion\":" + "\"" + "1.0.0" + "\"" + ",";
		http_params += "\"channel\":" + "\"app" + "\"" + ",";
		http_params += "\"client\":" + "\"android" + "\"" + ",";
		http_params += "\"clientVersion\":" + "\"" + versionName + "\"" + ",";
		http_params += "\"brand\":" + "\"" + DeviceUtils.getManufacturer() + "\"" + ",";
		http_params += "\"model\":" + "\"" + DeviceUtils.getDeviceModel() + "\"" + ",";
		http_params += "\"osVersion\":" + "\"" + DeviceUtils.getSDKVersionInt() + "\"" + ",";
		// "wifi" stays as the value when the network type lookup throws.
		String networkType = "wifi";
		try {
			networkType = DeviceUtils.getNetWorkType(mContext);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		http_params += "\"networkType\":" + "\"" + networkType + "\"" + ",";
		http_params += "\"mac\":" + "\"" + DeviceUtils.getMacAddress(mContext) + "\"" + ",";
		// The "imei" field is written only when READ_PHONE_STATE is granted, and takes its value
		// from getSubscriberId.
		if (mContext.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE",
				mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			http_params += "\"imei\":" + "\"" + DeviceUtils.getSubscriberId(mContext) + "\"" + ",";
		}
		// The token field is added only when a token is stored; logging out sets it to null, which
		// drops the field.
		if (Util.getBallData(mContext, "data_token") != null) {
			http_params += "\"token\":" + "\"" + Util.getBallData(mContext, "data_token") + "\"" + ",";
		}
		// The last field has no trailing comma, so every field before it must end with one.
		http_params += "\"params\":" + "{" + http_cn_params + "}";
		http_params += "}";
		return http_params;
	}
	
	/**
	 * Same envelope as params, but the "params" value is the Gson serialisation of the CommandAll
	 * object, so its fields become the JSON keys.
	 */
	public static String paramsState(Context mContext, BLDBManager.CommandAll http_cn_params) {
		String versionName = StringUtils.getVerCode(mContext, "com.norbelia.android");
		Gson gson = new Gson();
		String http_params = "{";
		http_params += "\"apiVersion\":" + "\"" + "1.0.0" + "\"" + ",";
		http_params += "\"channel\":" + "\"app" + "\"" + ",";
		http_params += "\"client\":" + "\"android" + "\"" + ",";
		http_params += "\"clientVersion\":" + "\"" + versionName + "\"" + ",";
		http_params += "\"brand\":" + "\"" + DeviceUtils.getManufacturer() + "\"" + ",";
		http_params += "\"model\":" + "\"" + DeviceUtils.getDeviceModel() + "\"" + ",";
		http_params += "\"osVersion\":" + "\"" + DeviceUtils.getSDKVersionInt() + "\"" + ",";
		String networkType = "wifi";
		try {
			networkType = DeviceUtils.getNetWorkType(mContext);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		http_params += "\"networkType\":" + "\"" + networkType + "\"" + ",";
		http_params += "\"mac\":" + "\"" + DeviceUtils.getMacAddress(mContext) + "\"" + ",";
		if (mContext.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE",
				mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			http_params += "\"imei\":" + "\"" + DeviceUtils.getSubscriberId(mContext) + "\"" + ",";
		}
		if (Util.getBallData(mContext, "data_token") != null) {
			http_params += "\"token\":" + "\"" + Util.getBallData(mContext, "data_token") + "\"" + ",";
		}
		http_params += "\"params\":" + gson.toJson(http_cn_params);
		http_params += "}";
		return http_params;
	}

	/**
	 * The strings in where are joined with no separator, so callers must put the commas between
	 * array items themselves; with gameId 7 and one item "{\"x\":1}" the fragment is "commands":
	 * [{"x":1}],"gameId":7.
	 */
	public static String getStateParams(Context mContext, long gameId, String... where) {
		StringBuilder sb = new StringBuilder();
		sb.append("\"commands\": [");
		for (String str : where) {
			sb.append(str);
		}
		sb.append("]");
		
		sb.append(",\"gameId\":"+gameId);
		return params(mContext, sb.toString());
	}

}
