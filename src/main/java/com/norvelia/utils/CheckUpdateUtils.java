/*
 * Reads an installed package's version from the PackageManager and fetches the latest published
 * version from a server, so callers can compare the two. The PackageManager lookups fall back to
 * -1 or "" when the package is not installed. getNewVersion returns null when offline or when the
 * response cannot be fetched or parsed.
 */
package com.norvelia.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.norvelia.bean.Version;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckUpdateUtils {
	private static final String TAG="CheckUpdateUtils";
	
	public static int getVersionCode(Context context,String packName) {
		int versionCode = -1;

		try {
			versionCode = context.getPackageManager().getPackageInfo(
					packName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return versionCode;
	}
	
	public static String getVersionName(Context context,String packName) {
		String versionName = "";

		try {
			versionName = context.getPackageManager().getPackageInfo(
					packName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return versionName;
	}
	
	/**
	 * Only the first element of the JSON array is used, and an empty array yields a Version with
	 * no fields set rather than null. A missing key, or a versionCode that is not an integer
	 * string, throws and turns the result into null; e.g. "versionCode":"1.2" fails in parseInt.
	 */
	public static Version getNewVersion(Context context,String url) {
		Version version = new Version();
		if (!NetworkUtils.isNetworkConnected(context)) {
			version = null;
		} else {
			try {
				// The body is decoded as GBK before JSON parsing.
				String nowVersion = HttpUtils.getData(url, "GBK");
						JSONArray array = new JSONArray(nowVersion);
						if (array.length() > 0) {
							JSONObject obj = array.getJSONObject(0);
							version.setAppName(obj.getString("appName"));
							version.setForce_update(obj.getBoolean("force_update"));
							version.setVersionName(obj.getString("versionName"));
							version.setVersionCode(Integer.parseInt(obj.getString("versionCode")));
							version.setDownloadServer(obj.getString("downloadServer"));
							version.setApkFile(obj.getString("apkFile"));
							version.setVersiondescribed(obj.getString("versiondescribed"));
						}
			} catch (Exception e) {
				version = null;
				Log.e(TAG, String.valueOf(e.getMessage()));
			}
		}
		return version;
	}
}
