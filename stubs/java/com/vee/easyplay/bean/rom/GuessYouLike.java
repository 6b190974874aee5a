// Stand-in: a bean of the game-center server's client library (not available), filled by gson from stubs/easyplay-data.json.
package com.vee.easyplay.bean.rom;

public class GuessYouLike {
	private String keyWord;
	private Application recApp;

	public String getKeyWord() {
		return keyWord;
	}

	public Application getRecApp() {
		return recApp;
	}
}
