package com.jalveza.yiqisi2107.download;

/** 下载记录 */
public class DownloadRecord {

	/** status: 1 等待, 2 下载中, 4 已完成 */
	public static class DownloadState {
		public Integer status;
	}
}
