// Stand-in: a bean of the game-center server's client library (not available), filled by gson from stubs/easyplay-data.json.
package com.vee.easyplay.bean.rom;

public class OnlinePicture {
	private String address;

	public String getAddress() {
		return address;
	}
}
