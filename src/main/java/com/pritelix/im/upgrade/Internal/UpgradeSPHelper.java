/*
 * Persists app-upgrade details in preferences through PrefUtils and reads them back.
 * saveVersionInfo writes the five VersionInfo fields under the key constants that VersionInfo
 * declares. The per-field getters read each one with an empty-string default, and getVersionInfo
 * rebuilds a VersionInfo from them, so a read before any save yields a VersionInfo of empty
 * strings. It also keeps a download task ID as a string with a "-1" default, and an ignored
 * version code as an int with a -1 default.
 */
package com.pritelix.im.upgrade.Internal;

import android.content.Context;

import com.pritelix.im.utils.PrefUtils;

public class UpgradeSPHelper {
	private static final String VERSION_NAME = "version_name";
	private static final String VERSION_FEATURE = "feature";
	private static final String VERSION_URL = "url";
	private static final String VERSION_CODE = "version_code";

	private static final String DOWNLOAD_TASK_ID = "download_task_id";
	private static final String IGNORE_VERSION_CODE = "ignore_version_code";
	private static final String MD5 = "md5";
	/*
	是否强制升级
	 */
	private static final String IS_MUST_UPGRADE = "isMustUpgrade";


	public static void saveVersionInfo(Context context, VersionInfo version) {
		// A null version writes nothing, so whatever an earlier call stored stays in place.
		if (version != null) {
			// Keys come from VersionInfo's constants, the same ones the getters below read, so
			// writer and readers stay paired.
			PrefUtils.setString(context, VersionInfo.FLAG, version.getFlag());
			PrefUtils.setString(context, VersionInfo.SERVERVERSIONCODE, version.getServerVersionCode());
			PrefUtils.setString(context, VersionInfo.SERVERVERSIONNAME, version.getServerVersionName());
			PrefUtils.setString(context, VersionInfo.UPDATEINFO, version.getUpdateinfo());
			PrefUtils.setString(context, VersionInfo.UPDATEURL, version.getUpdateUrl());
		}
	}

	public static String getFlag(Context context) {
		return PrefUtils.getString(context, VersionInfo.FLAG, "");
	}

	public static  String getServerVersionName(Context context) {
		return PrefUtils.getString(context, VersionInfo.SERVERVERSIONNAME,"");
	}

	public static String getServerVersionCode(Context context) {
		return PrefUtils.getString(context, VersionInfo.SERVERVERSIONCODE,"");
	}

	public static String getUpdateInfo(Context context) {
		return PrefUtils.getString(context, VersionInfo.UPDATEINFO,"");
	}

	public static String getUpdateUrl(Context context) {
		return PrefUtils.getString(context, VersionInfo.UPDATEURL,"");
	}

	/**
	 * Builds a VersionInfo from stored values, and any key never saved comes back as an empty
	 * string. The server version code is copied along with the other stored fields.
	 */
	public static VersionInfo getVersionInfo(Context context) {

		VersionInfo versionInfo = new VersionInfo();
		versionInfo.setFlag(getFlag(context));
		versionInfo.setServerVersionCode(getServerVersionCode(context));
		versionInfo.setServerVersionName(getServerVersionName(context));
		versionInfo.setUpdateinfo(getUpdateInfo(context));
		versionInfo.setUpdateUrl(getUpdateUrl(context));

		return versionInfo;
	}

	public static void saveDownloadTaskId(Context context, long id) {
		// The long is stored as its decimal string, for example 42 becomes "42", so callers of
		// getDownloadTaskId get text to parse back.
		PrefUtils.setString(context, DOWNLOAD_TASK_ID, String.valueOf(id));
	}

	public static String getDownloadTaskId(Context context) {
		// Returns "-1" both before any save and after removeDownloadTaskId.
		return PrefUtils.getString(context, DOWNLOAD_TASK_ID, "-1");
	}

	public static void removeDownloadTaskId(Context context) {
		PrefUtils.remove(context, DOWNLOAD_TASK_ID);
	}

	public static void saveIgnoreUpgradeVersionCode(Context context, int versionCode) {
		PrefUtils.setInt(context, IGNORE_VERSION_CODE, versionCode);
	}

	public static int getIgnoreUpgradeVersionCode(Context context) {
		// Returns -1 until saveIgnoreUpgradeVersionCode has stored a value.
		return PrefUtils.getInt(context, IGNORE_VERSION_CODE, -1);
	}

}
