/*
 * Holds an ad's name and picture file name. AdListAdapter appends the picture to its image path.
 */
package com.jalveza.yiqisi2107.parser;

/** 一条广告，由gson从广告json读出 */
public class Advertisement {
	private String name;
	private String picture;

	public String getName() {
		return name;
	}

	public String getPicture() {
		return picture;
	}
}
