// Stand-in: a bean of the game-center server's client library (not available), filled by gson from stubs/easyplay-data.json.
package com.vee.easyplay.bean.rom;

public class LotteryPrize {
	public enum LOTTERY_TYPE {
		CONSUM50POINTS(1), CONSUM150POINTS(2);

		private final int index;

		LOTTERY_TYPE(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}
}
