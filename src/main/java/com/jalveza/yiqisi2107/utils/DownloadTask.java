/*
 * Mutable bean describing one app download; it has only getters and setters, with no checks.
 */
package com.jalveza.yiqisi2107.utils;

import java.util.ArrayList;

/** 一个下载任务 */
public class DownloadTask {

	/**
	 * Boxed, so it is null until set.
	 */
	private Integer id;
	private String appName;
	private String packageName;
	private String downloadUrl;
	private String icon;
	/**
	 * iconUrl, description and pics have setters but no getters.
	 */
	private String iconUrl;
	/**
	 * Size is kept as text and never parsed.
	 */
	private String size;
	private String apkName;
	private String description;
	/**
	 * Stored as passed, so later changes by the caller show through.
	 */
	private ArrayList<String> pics;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}
}
