/*
 * Maps a head id to a drawable id; ids out of range, such as -1 or 5, fall back to easygame_head0.
 */
package com.jalveza.yiqisi2107.utils;

/** 头像id对应的图片，未知id用第一个 */
public class HeadImageProvider {

	private static final String[] HEADS = { "easygame_head0", "easygame_head1" };

	public int getHeadImage(int id) {
		String name = id >= 0 && id < HEADS.length ? HEADS[id] : HEADS[0];
		return MyApplication.getResId("drawable", name);
	}
}
