// Stand-in for the game-center server's client library, which can't be had: a small in-memory
// server. Its data comes from the JSON file named by the system property "easyplay.data", else
// from the classpath resource /easyplay-data.json (stubs/easyplay-data.json); changes live in
// memory only.
package com.vee.easyplay.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vee.easyplay.bean.rom.Activity;
import com.vee.easyplay.bean.rom.AppType;
import com.vee.easyplay.bean.rom.Application;
import com.vee.easyplay.bean.rom.Prize;
import com.vee.easyplay.bean.rom.RewardIntegralPlan;
import com.vee.easyplay.bean.rom.User;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Builds one instance lazily from the JSON data and keeps all later changes in memory; every
 * public method is synchronized. Lottery wins, activity joins and per-user records live in
 * collections outside the loaded data, empty for each new instance. Results are codes or null:
 * register gives 10, or 11 for a taken name and 12 for a name or password under six characters;
 * addActivityRecord gives 0, or 1, 101, 103, 104, 106 for unknown, repeat, full, short of points
 * and ended.
 */
public class EasyPlayService {

	private static EasyPlayService instance;
	private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	/** The shape of the data file. */
	private static class Data {
		List<User> users = new ArrayList<User>();
		Map<String, String> passwords = new HashMap<String, String>();
		List<AppType> appTypes = new ArrayList<AppType>();
		List<Application> apps = new ArrayList<Application>();
		List<Activity> activities = new ArrayList<Activity>();
		List<Prize> prizes = new ArrayList<Prize>();
		List<RewardIntegralPlan> plans = new ArrayList<RewardIntegralPlan>();
		String layoutAddress;
	}

	private final Data data;
	private final List<Prize> wins = new ArrayList<Prize>();
	private final Map<Integer, Set<String>> joined = new HashMap<Integer, Set<String>>();
	private final Map<String, List<String>> records = new HashMap<String, List<String>>();
	private final Random random = new Random();

	private EasyPlayService(Data data) {
		this.data = data;
	}

	public static synchronized EasyPlayService getEasyPlayService(Context context) {
		return getEasyPlayService();
	}

	public static synchronized EasyPlayService getEasyPlayService() {
		if (instance == null) {
			String file = System.getProperty("easyplay.data");
			try {
				InputStream in = file != null ? new FileInputStream(file)
						: EasyPlayService.class.getResourceAsStream("/easyplay-data.json");
				InputStreamReader reader = new InputStreamReader(in, "UTF-8");
				instance = new EasyPlayService(gson.fromJson(reader, Data.class));
				reader.close();
			} catch (Exception e) {
				throw new IllegalStateException("easyplay data: " + e.getMessage(), e);
			}
		}
		return instance;
	}

	/**
	 * Round-trips through gson to give a detached copy, so callers of getUserInfo and lottery
	 * can't change the stored beans.
	 */
	private <T> T copy(T bean, Class<T> type) {
		return gson.fromJson(gson.toJson(bean), type);
	}

	public synchronized int register(String name, String pass) {
		if (name == null || pass == null || name.length() < 6 || pass.length() < 6) {
			return 12;
		}
		if (data.passwords.containsKey(name)) {
			return 11;
		}
		User user = new User();
		user.setId(data.users.size() + 1);
		user.setUserName(name);
		user.setIntegralValue(0);
		data.users.add(user);
		data.passwords.put(name, pass);
		return 10;
	}

	public synchronized boolean login(String name, String pass) {
		return pass != null && pass.equals(data.passwords.get(name));
	}

	private User findUser(String name) {
		for (User user : data.users) {
			if (user.getUserName().equals(name)) {
				return user;
			}
		}
		return null;
	}

	public synchronized User getUserInfo(String name) {
		User user = findUser(name);
		return user == null ? null : copy(user, User.class);
	}

	public synchronized int updateUserInfo(User u) {
		User user = findUser(u.getUserName());
		if (user == null) {
			return 1;
		}
		for (User other : data.users) {
			if (other != user && u.getName() != null && u.getName().equals(other.getName())) {
				return 102;
			}
		}
		if (u.getName() != null) user.setName(u.getName());
		if (u.getSex() != null) user.setSex(u.getSex());
		if (u.getAge() != null) user.setAge(u.getAge());
		if (u.getTel() != null) user.setTel(u.getTel());
		return 0;
	}

	public synchronized int addPayIntegral(String name, int amount) {
		User user = findUser(name);
		user.setIntegralValue(user.getIntegralValue() + amount);
		return amount;
	}

	public synchronized List<Prize> getLotteryPrizes() {
		return new ArrayList<Prize>(data.prizes);
	}

	public synchronized List<Prize> getLotteryWinPrizes() {
		List<Prize> list = new ArrayList<Prize>(wins);
		Collections.reverse(list);
		return list;
	}

	public synchronized Prize lottery(String name, int lotteryType) {
		// Type 2 costs 150 points and any other value 50; only prizes whose consumptionPoints
		// equal that cost can be drawn.
		int cost = lotteryType == 2 ? 150 : 50;
		User user = findUser(name);
		if (user == null || user.getIntegralValue() < cost) {
			return null;
		}
		List<Prize> choice = new ArrayList<Prize>();
		for (Prize prize : data.prizes) {
			if (prize.getConsumptionPoints() == cost) {
				choice.add(prize);
			}
		}
		if (choice.isEmpty()) {
			return null;
		}
		user.setIntegralValue(user.getIntegralValue() - cost);
		Prize won = copy(choice.get(random.nextInt(choice.size())), Prize.class);
		won.setUserName(name);
		won.setWinnTime(new Date());
		wins.add(won);
		return won;
	}

	public synchronized List<Activity> getActivityList(int page, int pageSize) {
		List<Activity> list = new ArrayList<Activity>();
		for (int i = (page - 1) * pageSize; i < page * pageSize && i < data.activities.size(); i++) {
			list.add(data.activities.get(i));
		}
		return list;
	}

	public synchronized Activity getActivity(int id) {
		for (Activity activity : data.activities) {
			if (activity.getId() == id) {
				return activity;
			}
		}
		return null;
	}

	public synchronized List<Activity> getUserActivities(String name) {
		List<Activity> list = new ArrayList<Activity>();
		for (Activity activity : data.activities) {
			Set<String> names = joined.get(activity.getId());
			if (names != null && names.contains(name)) {
				list.add(activity);
			}
		}
		return list;
	}

	public synchronized int addActivityRecord(Integer id, String name) {
		Activity activity = getActivity(id);
		if (activity == null) {
			return 1;
		}
		if (!joined.containsKey(id)) {
			joined.put(id, new HashSet<String>());
		}
		if (joined.get(id).contains(name)) {
			return 101;
		}
		if (activity.getAttendPersonNum() >= activity.getMaxPersonNum()) {
			return 103;
		}
		User user = findUser(name);
		if (activity.getActivityType() == 4) {
			if (user == null || user.getIntegralValue() < activity.getConsumeIntegral()) {
				return 104;
			}
		}
		if (activity.getEndTime() != null && activity.getEndTime().before(new Date())) {
			return 106;
		}
		if (activity.getActivityType() == 4) {
			user.setIntegralValue(user.getIntegralValue() - activity.getConsumeIntegral());
		}
		joined.get(id).add(name);
		activity.setAttendPersonNum(activity.getAttendPersonNum() + 1);
		return 0;
	}

	public synchronized List<AppType> getAppTypeList() {
		List<AppType> list = new ArrayList<AppType>();
		for (AppType type : data.appTypes) {
			type.setAppNum(getAppList(type.getId(), 0, 0).size());
			list.add(type);
		}
		return list;
	}

	public synchronized List<AppType> getRecommendTypeList() {
		List<AppType> list = new ArrayList<AppType>();
		for (AppType type : getAppTypeList()) {
			if (type.getRecommend()) {
				list.add(type);
			}
		}
		return list;
	}

	public synchronized List<Application> getAppList(int typeId, int rankType, int listKind) {
		List<Application> list = new ArrayList<Application>();
		for (Application app : data.apps) {
			boolean ofType = typeId == -1 || app.getTypeId() == typeId;
			boolean recommendedOnly = rankType == 1 || listKind == 3;
			if (ofType && (!recommendedOnly || app.getRecommend())) {
				list.add(app);
			}
		}
		if (rankType == 2) {
			Collections.sort(list, new Comparator<Application>() {
				public int compare(Application a, Application b) {
					return b.getUpdateTime().compareTo(a.getUpdateTime());
				}
			});
		} else if (rankType == 3 || listKind == 5) {
			Collections.sort(list, new Comparator<Application>() {
				public int compare(Application a, Application b) {
					return b.getDownloadCount().compareTo(a.getDownloadCount());
				}
			});
		}
		return list;
	}

	public synchronized String getLayoutAddress() {
		return data.layoutAddress;
	}

	public synchronized List<RewardIntegralPlan> getRewardIntegralPlans() {
		return new ArrayList<RewardIntegralPlan>(data.plans);
	}

	public synchronized void addRecord(String name, String record) {
		if (!records.containsKey(name)) {
			records.put(name, new ArrayList<String>());
		}
		records.get(name).add(record);
	}

	/** The records kept for a user, oldest first. */
	public synchronized List<String> getRecords(String name) {
		List<String> list = records.get(name);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}
}
