// Stand-in: a bean of the game-center server's client library (not available), filled by gson from stubs/easyplay-data.json.
package com.vee.easyplay.bean.rom;

public class AppType {
	private Integer id;
	private String typeName;
	private String listIcon;
	private String bigIcon;
	private Integer appNum;
	private boolean recommend;

	public Integer getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getListIcon() {
		return listIcon;
	}

	public String getBigIcon() {
		return bigIcon;
	}

	public Integer getAppNum() {
		return appNum;
	}

	public void setAppNum(Integer appNum) {
		this.appNum = appNum;
	}

	public boolean getRecommend() {
		return recommend;
	}
}
