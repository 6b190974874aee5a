/*
 * Shows the base game list with list kind 3 and the other defaults unchanged.
 */
package com.jalveza.yiqisi2107.activity;

/** 精品推荐 */
public class BoutiqueRecom_Activity extends BaseHotGamesActivity {

	@Override
	public int getListKind() {
		return 3;
	}
}
