/*
 * Holds static settings. The update server address can be replaced by the update.server system
 * property, which is read once at class load.
 */
package com.jalveza.yiqisi2107.game;

public class GameConfig {
	public static int showEasy = 1;
	/** 升级服务器地址，可由系统属性"update.server"指向本机 */
	public static String updateServerUrl = System.getProperty("update.server", "http://localhost:8080/easyplay/");
	public static String updateInfoPath = "update.json";
	public static String recordParam = "boot";
}
