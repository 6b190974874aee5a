// Stand-in: a bean of the game-center server's client library (not available), filled by gson from stubs/easyplay-data.json.
package com.vee.easyplay.bean.rom;

import java.util.Date;

public class Prize {
	private String prizeName;
	private String prizeType;
	private String picture;
	private Integer consumptionPoints;
	private String userName;
	private Date winnTime;

	public String getPrizeName() {
		return prizeName;
	}

	public String getPrizeType() {
		return prizeType;
	}

	public String getPicture() {
		return picture;
	}

	public Integer getConsumptionPoints() {
		return consumptionPoints;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getWinnTime() {
		return winnTime;
	}

	public void setWinnTime(Date winnTime) {
		this.winnTime = winnTime;
	}
}
