// Stand-in: a bean of the game-center server's client library (not available), filled by gson from stubs/easyplay-data.json.
package com.vee.easyplay.bean.rom;

import java.util.Date;
import java.util.List;

/**
 * Data holder filled from JSON; only attendPersonNum has a setter, which the in-memory server
 * bumps on each successful join.
 */
public class Activity {
	private Integer id;
	private String title;
	private String content;
	private int activityType;
	private Date startTime;
	private Date endTime;
	private List<String> pics;
	private List<Prize> prizes;
	private Application app;
	private Integer attendPersonNum;
	private Integer maxPersonNum;
	private Integer consumeIntegral;

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getActivityType() {
		return activityType;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public List<String> getPics() {
		return pics;
	}

	public List<Prize> getPrizes() {
		return prizes;
	}

	public Application getApp() {
		return app;
	}

	public Integer getAttendPersonNum() {
		return attendPersonNum;
	}

	public void setAttendPersonNum(Integer attendPersonNum) {
		this.attendPersonNum = attendPersonNum;
	}

	public Integer getMaxPersonNum() {
		return maxPersonNum;
	}

	public Integer getConsumeIntegral() {
		return consumeIntegral;
	}
}
