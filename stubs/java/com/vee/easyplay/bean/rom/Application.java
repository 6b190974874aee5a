// Stand-in: a bean of the game-center server's client library (not available), filled by gson from stubs/easyplay-data.json.
package com.vee.easyplay.bean.rom;

import java.util.Date;
import java.util.List;

/**
 * Read-only JSON-filled holder; the server filters these by typeId and recommend, and sorts them
 * by updateTime or downloadCount.
 */
public class Application {
	private Integer id;
	private Integer typeId;
	private String appName;
	private String packageName;
	private String downloadUrl;
	private String icon;
	private String size;
	private String description;
	private List<OnlinePicture> pics;
	private boolean recommend;
	private Date updateTime;
	private Integer downloadCount;

	public Integer getId() {
		return id;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getIcon() {
		return icon;
	}

	public String getSize() {
		return size;
	}

	public String getDescription() {
		return description;
	}

	public List<OnlinePicture> getPics() {
		return pics;
	}

	public boolean getRecommend() {
		return recommend;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public Integer getDownloadCount() {
		return downloadCount;
	}
}
