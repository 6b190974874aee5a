/*
 * Fetches a JSON list of versions from an update server and compares each entry's verCode with the
 * installed versionCode. checkUpdate first loads the list into versionList and only then builds
 * changeLog: the current version name, followed by the name and numbered descriptions of every
 * newer entry. hasUpdate records whether any entry was newer. The state lives in fields of a
 * lazily created shared instance, so each check overwrites the previous result.
 */
package com.jalveza.yiqisi2107.game.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.jalveza.yiqisi2107.game.GameConfig;
import com.jalveza.yiqisi2107.net.ServerResponse;
import com.jalveza.yiqisi2107.net.ServerResponseException;
import com.jalveza.yiqisi2107.utils.MyApplication;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateChecker {

	private JSONArray 	versionList;
	private String		changeLog;
	private boolean		hasUpdate;
	/**
	 * Created on the first getInstance call; the public constructor still allows separate
	 * instances with their own state.
	 */
	private static UpdateChecker instance = null;
	
	public UpdateChecker() {
		versionList = null;
		changeLog	= "";
		hasUpdate	= false;
	}
	
	public static UpdateChecker getInstance() {
		if (instance == null) {
			instance = new UpdateChecker();
		}
		return instance;
	}
	
	/**
	 * Returns -1 when the package lookup fails, which buildChangeLog treats as no update.
	 */
	public int getVersionCode(Context context) {
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	public String getVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * True only when a 200 response is parsed into a non-null JSON array, which is stored in
	 * versionList for buildChangeLog.
	 */
	private boolean loadServerInfo(String serverUrl) {
		boolean result = false;
		System.out.println("getServerVer");
		ServerResponse sr = fetchServerResponse(serverUrl);
		if (sr == null) {
			System.out.println("getServerVer response == null");
		} else {
			try {
				versionList = sr.asJSONArray();
				if (versionList != null) {
					result = true;
				}
			} catch (ServerResponseException e) {
				Log.e("[SoftwareUpdate]", e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Every entry needs verCode; newer entries also need verName and a descriptionArray of objects
	 * with description. A null entry or any JSON error returns false and leaves changeLog
	 * unchanged. Example: with installed code 5 and entries 6 and 4, only entry 6 is added, under
	 * new_version_name_header, followed by lines "1 first" and "2 second".
	 */
	private boolean buildChangeLog(Context context) {
		int currentVerCode = getVersionCode(context);
		hasUpdate = false;
		System.out.println("currentVerCode  = " + currentVerCode);
		
		// A -1 from getVersionCode skips the comparison entirely and reports no update.
		if (currentVerCode >= 0) {
			StringBuffer sbChangeLog = new StringBuffer();
			int size = versionList.length();
			sbChangeLog.append(context.getResources().getText(
					MyApplication.getResourceId("string", "current_version_name_header")));
			sbChangeLog.append(getVersionName(context));
			sbChangeLog.append("\n\n");
			JSONArray desArray = null;

			for (int i = 0; i < size; i++) {
				try {
					JSONObject jsonObject = versionList.getJSONObject(i);
					if (jsonObject != null) {
						int newVerCode = jsonObject.getInt("verCode");
						// Reset on every parsed entry, whatever its version.
						GameConfig.showEasy = 0;
						System.out.println("newVerCode = " + newVerCode
								+ ", showEasy = " + GameConfig.showEasy);
						if (newVerCode > currentVerCode) {
							if (!hasUpdate) {
								hasUpdate = true;
							}
							String newVerName = jsonObject.getString("verName");
							desArray = jsonObject
									.getJSONArray("descriptionArray");
							StringBuffer sb = new StringBuffer();
							if (desArray != null) {
								for (int idx = 0; idx < desArray.length(); idx++) {
									// Descriptions are numbered from 1.
									sb.append(idx + 1);
									sb.append(" ");
									sb.append(desArray.getJSONObject(idx)
											.getString("description"));
									sb.append("\n");
								}
							}
							sbChangeLog
									.append(context
											.getResources()
											.getText(
													MyApplication.getResourceId("string", "new_version_name_header")));
							sbChangeLog.append(newVerName);
							sbChangeLog.append("\n");
							sbChangeLog.append(sb);
						} else {
							// An older entry does not undo a newer one found before it.
							continue;
						}
					} else {
						return false;
					}
				} catch (JSONException e) {
					Log.e("[SoftwareUpdate]", e.getMessage());
					return false;
				}
			}

			changeLog = sbChangeLog.toString();
			System.out.println(changeLog);
			return hasUpdate;
		}
		return false;
	}

	/**
	 * The && short-circuit keeps buildChangeLog from running when loading failed, so versionList
	 * is non-null whenever it runs.
	 */
	public boolean checkUpdate(Context context) {
		return loadServerInfo(String.valueOf(GameConfig.updateServerUrl)
				+ GameConfig.updateInfoPath)
				&& buildChangeLog(context);
	}

	/**
	 * Returns null on any non-200 status or I/O error; loadServerInfo then reports failure.
	 */
	private ServerResponse fetchServerResponse(String serverUrl) {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(serverUrl);
		HttpResponse response = null;
		try {
			response = client.execute(get);
			Log.i("[SoftwareUpdate]",
					"status = " + response.getStatusLine().getStatusCode());
			System.out.println("status = "
					+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				return new ServerResponse(response);
			}
		} catch (ClientProtocolException e) {
			Log.e("[SoftwareUpdate]", e.getMessage());
		} catch (IOException e) {
			Log.e("[SoftwareUpdate]", e.getMessage());
		}
		return null;
	}

}
