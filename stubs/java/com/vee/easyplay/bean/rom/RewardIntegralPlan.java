// Stand-in: a bean of the game-center server's client library (not available), filled by gson from stubs/easyplay-data.json.
package com.vee.easyplay.bean.rom;

public class RewardIntegralPlan {
	private String rule;
	private Integer rewardIntegral;
	private String remark;

	public String getRule() {
		return rule;
	}

	public Integer getRewardIntegral() {
		return rewardIntegral;
	}

	public String getRemark() {
		return remark;
	}
}
